package com.ctrip.implus.lib.sdkenum;

/**
 * @Description 环境类型
 */
public enum IMPlusEnv {
    //fat 测试环境
    FAT,
    //uat 模拟生产环境
    UAT,
    //pro 正式环境
    PRO
}
