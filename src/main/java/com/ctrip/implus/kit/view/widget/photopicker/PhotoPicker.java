/*
 * Builder that collects picker options and launches PhotoPickerActivity for a result, plus a
 * static helper that reads the chosen file paths from the returned intent. Call form(...) before
 * start, or start does nothing. The source activity and fragment are held through weak references,
 * so if the activity is gone by the time start runs, the launch is skipped silently. The options
 * travel as intent extras under the activity's LIMIT, COLUMN_NUM and SHOW_CAMERA keys.
 */
package com.ctrip.implus.kit.view.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ctrip.implus.kit.view.widget.photopicker.view.PhotoPickerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 包外获取选择照片
 * <p>
 * <p>
 * PhotoPicker.builder()
 * .form(this)
 * .start(requestCode);
 */
public class PhotoPicker {
    private int gridColumnCount = 4;// the count of photos shown in a row
    /**
     * No method here changes it, so start always sends false.
     */
    private boolean showCamera = false;
    /**
     * Sent as the LIMIT extra, which the picker passes to its grid adapter and shows in its limit
     * tip.
     */
    private int photoCount = 3;
    private WeakReference<Activity> mActivity;
    private WeakReference<Fragment> mFragment;

    private PhotoPicker() {
    }

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    /**
     * this picker activity form activity
     *
     * @param activity context param
     * @return this PhotoPicker
     */
    public PhotoPicker form(Activity activity) {
        mActivity = new WeakReference<>(activity);
        // An empty fragment reference clears any fragment set earlier, so start launches from the
        // activity.
        mFragment = new WeakReference<Fragment>(null);
        return this;
    }

    /**
     * this picker activity form fragment
     *
     * @param fragment context param
     * @return this PhotoPicker
     */
    public PhotoPicker form(Fragment fragment) {
        mFragment = new WeakReference<>(fragment);
        // Also keeps the fragment's activity, which start needs to build the intent; if the
        // fragment is not attached, this is null and start does nothing.
        mActivity = new WeakReference<>(fragment.getActivity());
        return this;
    }

    public PhotoPicker setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    public PhotoPicker setGridColumnCount(int gridColumnCount) {
        this.gridColumnCount = gridColumnCount;
        return this;
    }

    public void start(int requestCode) {
        if (mActivity != null && mActivity.get() != null) {
            Activity activity = mActivity.get();
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(PhotoPickerActivity.LIMIT, photoCount);
            intent.putExtra(PhotoPickerActivity.COLUMN_NUM, gridColumnCount);
            intent.putExtra(PhotoPickerActivity.SHOW_CAMERA, showCamera);
            // With a fragment source, the result goes back to that fragment's onActivityResult;
            // otherwise it goes to the activity.
            Fragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * The picker attaches this list only when it finishes with RESULT_OK and at least one path.
     */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_PATHS);
    }
}
