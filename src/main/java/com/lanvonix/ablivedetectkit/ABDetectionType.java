/*
 * Lists the four liveness actions, each tied to a fixed integer code from 1 to 4.
 */
package com.lanvonix.ablivedetectkit;

import java.io.Serializable;

/**
 * 活体检测动作类型
 */
public enum ABDetectionType implements Serializable {

    //眨眼
    BLINK(1),
    //张嘴
    MOUTH(2),
    //摇头
    POS_YAW(3),
    //点头
    POS_PITCH(4);
    private int mInterVal = -1;

    ABDetectionType(int detection) {
        this.mInterVal = detection;
    }
}
