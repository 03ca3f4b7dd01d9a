/*
 * Hosts the photo picker. It copies the limit, column count and camera flag from the launching
 * intent into static fields, asks for storage permission and, once it is granted, shows a
 * PhotoSelectFragment of recent photos. Picking an album in AlbumFragment adds a
 * PhotoSelectFragment for that album over the hidden album list as a back-stack entry. Back swaps
 * the album list into the container when it is not already added; otherwise default back handling
 * pops the stack or leaves. Chosen photos live in the static selected list, which
 * PhotoSelectFragment shares; they become the result intent when that fragment reports send, and
 * finish clears the list.
 */
package com.ctrip.implus.kit.view.widget.photopicker.view;

import android.Manifest;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoModel;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity implements AlbumFragment.OnAlbumClickListener, PhotoSelectFragment.OnSendSelectedListener {

    private static final String STOARGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String COLUMN_NUM = "column";
    public static final String LIMIT = "limit";
    public static final String SHOW_CAMERA = "showCamera";
    public static final String ALBUM_NAME = "album_name";
    public static final String EXTRA_RESULT_PATHS = "photos";


    /**
     * Read directly by PhotoSelectFragment; when an extra is missing, they default to 0, 0 and
     * false.
     */
    public static int mLimitNum;
    public static int mColumnNum;
    public static boolean mShowCamera;

    /**
     * Photos checked in any PhotoSelectFragment. It is static so that choices survive switching
     * albums, and finish empties it.
     */
    public static ArrayList<PhotoModel> selected = new ArrayList<>();

    private TextView mTitleView;
    private TextView mTipView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Setting the status bar color needs API 21 or later, hence the version check.
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        setContentView(R.layout.implus_activity_image_picker);

        mTitleView = (TextView) FindViewUtils.findView(this, R.id.tv_title);
        mTipView = (TextView) FindViewUtils.findView(this, R.id.tv_limit_tip);
        mTitleView.setVisibility(View.VISIBLE);
        LinearLayout llMenuContent = (LinearLayout) FindViewUtils.findView(this, R.id.ll_menu_content);
        llMenuContent.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(ContextHolder.getContext());
        // Inflates the right-side text menu into the title bar container; the cancel view looked
        // up next comes from this layout.
        inflater.inflate(R.layout.implus_menu_right_text, llMenuContent);
        TextView cancel = (TextView) FindViewUtils.findView(this, R.id.tv_menu_right);
        cancel.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_cancel));
        //点击事件 先粗暴 finish
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller receives RESULT_CANCELED;
                // finish also empties selected.
                finish();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to a limit of 0, 0 columns and no camera.
            mLimitNum = intent.getIntExtra(LIMIT, 0);
            mColumnNum = intent.getIntExtra(COLUMN_NUM, 0);
            mShowCamera = intent.getBooleanExtra(SHOW_CAMERA, false);

        }

        // No fragment is added until the storage permission is granted.
        checkPermission();
    }


    private void checkPermission() {

        PermissionUtils.obtainRequest(this)
                .permission(STOARGE_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> data) {
                        // The toast and finish happen only when the storage permission itself is
                        // among those denied.
                        if (data != null && data.contains(STOARGE_PERMISSION)) {
                            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(PhotoPickerActivity.this, R.string.key_implus_permission_died));
                            finish();
                        }
                    }
                }).onGranted(new PermissionResult<List<String>>() {
            @Override
            public void onResult(List<String> data) {
                // The container check stops a second select fragment from being added when one is
                // already there, as after recreation with restored fragments.
                if (data != null && data.contains(STOARGE_PERMISSION)
                        && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                    addFragment(PhotoSelectFragment.newInstance(""), null);
                }
            }
        })
                .request();


    }

    /**
     * @param addedFragment
     * @param thisFragment  正在显示的此Fragment，将被 addedFragment 覆盖
     */
    private void addFragment(Fragment addedFragment, Fragment thisFragment) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // 开启Fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            // With a fragment to cover, the new one goes into that fragment's container as a
            // back-stack entry, so back pops it and shows the hidden one again; without one, it is
            // simply added to fragment_container.
            if (thisFragment != null) {
                transaction.hide(thisFragment);
                transaction.addToBackStack(addedFragment.getClass().getName());
                transaction.add(thisFragment.getId(), addedFragment, addedFragment.getClass().getName());
            } else {
                transaction.add(R.id.fragment_container, addedFragment, addedFragment.getClass().getName());
            }
            // commitAllowingStateLoss lets the commit run even after the activity's state is
            // saved, at the cost of the change possibly not being restored.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // A failed transaction is logged and ignored, so the screen stays as it was.
            L.e("error when add fragment, msg = " + e.getMessage());
            L.exception(e);
        }

    }


    /**
     * Returns true only when it committed a replace. If the fragment is already added, it does
     * nothing and returns false, which onBackPressed takes as the cue for default back handling.
     */
    private boolean replaceFragment(Fragment addedFragment) {
        boolean had = false;
        try {
            // Runs before the isAdded check, so the title switches to the album title and the tip
            // hides even when no replace follows.
            refreshTitle();
            if (!addedFragment.isAdded()) {
                FragmentManager fm = getSupportFragmentManager();
                // 开启Fragment事务
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, addedFragment, addedFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
                had = true;
            }
        } catch (IllegalStateException e) {
            L.e("error when replace fragment, msg = " + e.getMessage());
            L.exception(e);
        }

        return had;
    }


    private void refreshTitle() {
        mTitleView.setText(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_album));
        mTipView.setVisibility(View.GONE);

    }


    /**
     * 选择相册 ，替换文件list
     *
     * @param album 相册名称
     */
    @Override
    public void onAlbumClick(String album) {
        // Hides the shared album fragment and puts the chosen album's photos over it as a
        // back-stack entry.
        addFragment(PhotoSelectFragment.newInstance(album), AlbumFragment.newInstance());
    }


    /**
     * 点击发送按钮，回掉文件地址
     *
     * @param img_paths paths
     */
    @Override
    public void onSendSelected(ArrayList<String> img_paths) {
        // An empty list ends with RESULT_CANCELED and no data intent; otherwise the paths go back
        // under EXTRA_RESULT_PATHS with RESULT_OK.
        if (img_paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT_PATHS, img_paths);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Trace: from the first photo screen, back replaces it with the album list and returns
        // true. From an album's photos, the album list is already added (hidden), so the default
        // back pops the stack. From the album list alone, the default back leaves the activity.
        if (!replaceFragment(AlbumFragment.newInstance())) {
            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Emptied on every exit path, including cancel, send and back, so the next launch starts
        // with no selection.
        selected.clear();
    }

}
