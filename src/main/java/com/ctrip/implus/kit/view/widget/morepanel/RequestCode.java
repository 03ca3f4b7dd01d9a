/*
 * Base request codes for the panel's actions, each within the lower 8 bits that
 * BaseAction.makeRequestCode accepts.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

public class RequestCode {
    public static final int CHOOSE_LOCATION = 1;            //选择位置
    public static final int CHOOSE_LOCAL_PIC = 2;           //选择本地图片
    public static final int CHOOSE_LOCAL_FILE = 3;          //选择本地文件
    public static final int CHOOSE_CAMERA_PIC = 4;          //选择本地相机
}
