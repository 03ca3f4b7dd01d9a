/*
 * Carries one setting string nested under responseData; any meaning of its values is left to
 * callers.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class NotificationSettingResult implements Serializable {
    public NotificationSetting responseData;

    public static class NotificationSetting implements Serializable {
        public String setting;
    }
}
