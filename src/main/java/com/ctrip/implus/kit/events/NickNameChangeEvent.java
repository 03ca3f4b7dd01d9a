/*
 * Carries the new value in nickName plus changeType, a string telling which setting changed.
 */
package com.ctrip.implus.kit.events;

/**
 * 昵称、快捷回复等修改事件
 */
public class NickNameChangeEvent {

    public String nickName;

    public String changeType;

    public NickNameChangeEvent(String nickName, String changeType) {
        this.nickName = nickName;
        this.changeType = changeType;
    }
}
