/*
 * Carries the changed avatar's path as its only field.
 */
package com.ctrip.implus.kit.events;

/**
 * 头像修改事件
 */
public class AvatarChangeEvent {

    public String avatarPath;

    public AvatarChangeEvent(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
