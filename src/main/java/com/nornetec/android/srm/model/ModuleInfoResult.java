/*
 * Nests the hasModule value, module version, and update title and content, all as strings, under
 * responseData.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class ModuleInfoResult implements Serializable {
    public ModuleInfo responseData;

    public static class ModuleInfo implements Serializable {
        public String hasModule;
        public String moduleVersion;
        public String updateContent;
        public String updateTitle;
    }
}
