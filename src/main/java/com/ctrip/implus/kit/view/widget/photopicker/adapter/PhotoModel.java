package com.ctrip.implus.kit.view.widget.photopicker.adapter;

import android.text.TextUtils;

/**
 * 图片条目: a local image by its path and whether it is checked. Two models are equal when their
 * paths are, so a picked photo is found again in a freshly loaded list. A model without path is
 * the camera cell.
 */
public class PhotoModel {

    private String originalPath;
    private boolean isChecked;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoModel)) {
            return false;
        }
        return TextUtils.equals(originalPath, ((PhotoModel) o).originalPath);
    }

    @Override
    public int hashCode() {
        return originalPath == null ? 0 : originalPath.hashCode();
    }
}
