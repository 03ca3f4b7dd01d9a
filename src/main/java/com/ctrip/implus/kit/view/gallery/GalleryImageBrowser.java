/*
 * Launches the full-screen image browser. A caller gets an instance from with(activity), chains
 * setters that each write into one ImageBrowserConfig, and ends with show. show passes that config
 * to ImageBrowserActivity through its static field rather than through the Intent, then starts the
 * activity with an enter animation. show does nothing if the activity is no longer reachable or no
 * images were set.
 */
package com.ctrip.implus.kit.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ctrip.implus.kit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览管理类 用户使用该类可以方便简单的实现预览图片的需求
 */

public class GalleryImageBrowser {
	/**
	 * Held weakly so a lingering builder does not keep the activity alive; show checks get() for
	 * null before using it.
	 */
	private WeakReference<Activity> mActivity;

	private ImageBrowserConfig imageBrowserConfig;

	private GalleryImageBrowser(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
		imageBrowserConfig = new ImageBrowserConfig();
	}

	public static GalleryImageBrowser with(Activity activity) {
		return new GalleryImageBrowser(activity);
	}

	/**
	 * 设置图片列表
	 *
	 * @param imageList
	 */
	public GalleryImageBrowser setImageList(List<ImageItem> imageList) {
		// Copied into a new ArrayList, so later changes to the caller's list do not change what is
		// shown. The items themselves are shared, not copied.
		ArrayList<ImageItem> newImageList = new ArrayList<ImageItem>(imageList);
		imageBrowserConfig.setImageList(newImageList);
		return this;
	}

	/**
	 * 设置目前位置
	 *
	 * @param position
	 */
	public GalleryImageBrowser setCurrentPosition(int position) {
		imageBrowserConfig.setPosition(position);
		return this;
	}

	/**
	 * 设置长按事件回调
	 *
	 * @param onLongClickListener
	 */
	public GalleryImageBrowser setOnLongClickListener(ImageBrowserConfig.OnLongClickListener onLongClickListener) {
		imageBrowserConfig.setOnLongClickListener(onLongClickListener);
		return this;
	}


	/**
	 * 设置是否开启切换动画
	 *
	 * @param openTransformAnim
	 */
	public GalleryImageBrowser setOpenTransformAnim(boolean openTransformAnim) {
		imageBrowserConfig.setTransformAnim(openTransformAnim);
		return this;
	}

	/**
	 * 设置是否隐藏数字的indicator
	 *
	 * @param indicatorHide
	 */
	public GalleryImageBrowser setIndicatorHide(boolean indicatorHide) {
		imageBrowserConfig.setIndicatorHide(indicatorHide);
		return this;
	}

	/**
	 * 设置是否全屏
	 *
	 * @param fullScreenMode
	 */
	public GalleryImageBrowser setFullScreenMode(boolean fullScreenMode) {
		imageBrowserConfig.setFullScreenMode(fullScreenMode);
		return this;
	}

	/**
	 * 启动图片预览
	 *
	 * @param view
	 */
	public void show(View view) {
		// Needs a reachable activity and at least one image; otherwise the call is a silent no-op.
		if (mActivity != null && mActivity.get() != null && null != imageBrowserConfig.getImageList() && imageBrowserConfig.getImageList().size() > 0) {
			//如果没有imagelist或者imagelist为空,不显示该图片
			Activity activity = mActivity.get();
			// The whole config, including its listener objects, travels through this static field
			// instead of Intent extras. It must be set before startActivity because the activity
			// reads it in onCreate and nulls it in onDestroy.
			ImageBrowserActivity.imageBrowserConfig = this.imageBrowserConfig;
			Intent intent = new Intent(activity, ImageBrowserActivity.class);
			activity.startActivity(intent);
			// Plays the enter animation for the browser and no exit animation (0) for the calling
			// activity.
			activity.overridePendingTransition(R.anim.implus_browser_enter_anim, 0);
		}
	}
}
