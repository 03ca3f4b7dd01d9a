/*
 * Holds a list of notice entries, each pairing a noticeType string with a url; unlike its siblings
 * it has no responseData wrapper.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;
import java.util.List;

public class NoticeConfigResult implements Serializable {
    public List<NoticeConfig> noticeConfigList;

    public static class NoticeConfig implements Serializable {
        public String noticeType;
        public String url;
    }
}
