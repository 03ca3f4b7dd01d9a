/*
 * Codes playback state as 0, 1 and 2. The two statusOfValue overloads parse an integer code or a
 * constant name.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息播放状态
 */
public enum MessagePlayStatus {

    //未播放
    UNPLAY(0),
    //已播放
    PLAY(1),
    //播放中
    PLAYING(2),

    ;

    int _type = 0;

    MessagePlayStatus(int value) {
        this._type = value;
    }

    public static MessagePlayStatus statusOfValue(int value) {
        switch (value) {
            case 0:
                return UNPLAY;
            case 1:
                return PLAY;
            case 2:
                return PLAYING;
            // Codes other than 0 to 2 read as UNPLAY, the same constant as code 0.
            default:
                return UNPLAY;
        }
    }

    /**
     * Matches the exact constant name, so "PLAY" works but "play" or null throws inside valueOf
     * and is returned as UNPLAY.
     */
    public static MessagePlayStatus statusOfValue(String name) {
        try {
            return MessagePlayStatus.valueOf(name);
        } catch (Exception e) {
            return UNPLAY;
        }
    }


    public int getValue() {
        return this._type;
    }


}
