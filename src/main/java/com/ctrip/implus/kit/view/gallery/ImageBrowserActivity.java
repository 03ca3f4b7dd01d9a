/*
 * Shows the config's images in a swipeable pager. onCreate applies window settings, looks up
 * views, copies data from the static config and builds the pager, in that order. Tapping an
 * unzoomed photo, swiping down or pressing back all close the browser through finishBrowser.
 * WrapGestureView calls canSwipe, which reads the primary page that MyAdapter records and allows a
 * swipe only when that photo is unzoomed. While the user swipes, the black background fades with
 * the distance moved.
 */
package com.ctrip.implus.kit.view.gallery;

import android.annotation.TargetApi;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.utils.CompatUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends AppCompatActivity {

	/**
	 * Set by GalleryImageBrowser.show before launch, read in onCreate, and reset to null in
	 * onDestroy. Every launch shares this one slot.
	 */
	public static ImageBrowserConfig imageBrowserConfig;
	private ImageBrowserConfig.OnClickListener onClickListener;
	private ImageBrowserConfig.OnLongClickListener onLongClickListener;
	private ArrayList<ImageItem> imageUrlList;
	private ViewPagerFixed viewPager;
	private WrapGestureView gestureView;
	private RelativeLayout rl_black_bg;
	private RelativeLayout rl_indicator;
	private TextView numberIndicator;
	/**
	 * Index of the page on screen. It starts from the config's position, is updated in
	 * onPageSelected, and feeds the "n/total" indicator.
	 */
	private int currentPosition;
	private MyAdapter pagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setWindowFullScreen();
		setContentView(R.layout.implus_activity_image_browser);
		initViews();
		// initData needs the indicator views found by initViews, and initViewPager needs
		// imageUrlList and currentPosition from initData, so these three calls must stay in this
		// order.
		initData();
		initViewPager();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setWindowFullScreen() {
		// Full-screen mode, which the config enables by default, hides the status bar. Otherwise,
		// on Lollipop and later, the status bar turns white and light mode is switched on through
		// CtripStatusBarUtil.
		if (null != imageBrowserConfig && imageBrowserConfig.isFullScreenMode()) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (CompatUtils.isLollipopCompatible()) {
				Window window = getWindow();
				window.setStatusBarColor(getResources().getColor(R.color.implus_white));
				CtripStatusBarUtil.setStatusBarLightMode(this, true);
			}
		}
	}

	private void initViews() {
		rl_black_bg = (RelativeLayout) FindViewUtils.findView(this, R.id.rl_black_bg);
		gestureView = (WrapGestureView) FindViewUtils.findView(this, R.id.image_gallery);
		viewPager = (ViewPagerFixed) FindViewUtils.findView(this, R.id.view_pager);

		rl_indicator = (RelativeLayout) FindViewUtils.findView(this, R.id.rl_indicator);
		numberIndicator = (TextView) FindViewUtils.findView(this, R.id.numberIndicator);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// The indicator is 1-based: with five images, selecting position 2 shows "3/5".
				numberIndicator.setText(String.valueOf((currentPosition + 1) + "/" + imageUrlList.size()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		gestureView.setOnGestureListener(new WrapGestureView.OnCanSwipeListener() {
			@Override
			public boolean canSwipe() {
				View view = pagerAdapter.getPrimaryItem();
				PhotoView imageView = (PhotoView) FindViewUtils.findView(view, R.id.page_image);
				// A dismiss swipe is allowed only at exactly scale 1, so a zoomed photo pans
				// instead of closing.
				return imageView.getScale() == 1f;
			}
		});

		gestureView.setOnSwipeListener(new WrapGestureView.OnSwipeListener() {
			@Override
			public void downSwipe() {
				finishBrowser();
			}

			@Override
			public void onSwiping(float deltaY) {
				// Alpha falls linearly over 500 units of deltaY and is clamped to 0.3–1. For
				// example, deltaY 100 gives 0.8, deltaY 400 gives 0.2 (raised to 0.3), and a
				// negative deltaY gives more than 1 (lowered to 1).
				float mAlpha = 1 - deltaY / 500;
				if (mAlpha < 0.3)
					mAlpha = 0.3f;
				if (mAlpha > 1)
					mAlpha = 1f;
				rl_black_bg.setAlpha(mAlpha);
			}

			@Override
			public void overSwipe() {
				// Returns the background to fully opaque.
				rl_black_bg.setAlpha(1f);
			}
		});

	}

	private void initData() {
		if (null != imageBrowserConfig) {
			// Uses the config's list directly; it was already copied once in setImageList.
			this.imageUrlList = imageBrowserConfig.getImageList();
			currentPosition = imageBrowserConfig.getPosition();
			onClickListener = imageBrowserConfig.getOnClickListener();
			onLongClickListener = imageBrowserConfig.getOnLongClickListener();
		} else {
			// Without a config, one empty ImageItem gives the pager a single page, whose null URLs
			// are passed to the loader.
			imageUrlList = new ArrayList<ImageItem>();
			imageUrlList.add(new ImageItem());
			L.d("ImageBrowserActivity", "imageBrowserConfig is null!");
		}

		// The indicator appears only when there is more than one image and indicatorHide is false.
		// Since the config defaults indicatorHide to true, the caller must turn the indicator on
		// explicitly.
		if (imageUrlList.size() > 1 && !imageBrowserConfig.isIndicatorHide()) {
			rl_indicator.setVisibility(View.VISIBLE);
			numberIndicator.setText(String.valueOf((currentPosition + 1) + "/" + imageUrlList.size()));
		}
	}


	private void initViewPager() {
		pagerAdapter = new MyAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Set after setAdapter so the starting index is applied against the adapter's count.
		viewPager.setCurrentItem(currentPosition);
		viewPager.setPivotX(0);
		viewPager.setPivotY(0);

		//设置缓存个数为1
		viewPager.setOffscreenPageLimit(1);

		//如果是需要动画的，才添加动画
		if (imageBrowserConfig != null && imageBrowserConfig.isTransformAnim()) {
			// The page transformer is added only when the config asks for transform animation,
			// which is off by default.
			viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		}
	}


	@Override
	public void onBackPressed() {
		finishBrowser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static slot stops the finished browser's config and listeners from being
		// held by the class.
		ImageBrowserActivity.imageBrowserConfig = null;
	}

	/**
	 * Inflates one page per ImageItem and records which page is primary, so canSwipe can reach the
	 * PhotoView on screen.
	 */
	private class MyAdapter extends PagerAdapter {
		private LayoutInflater layoutInflater;
		private View mCurrentView;

		public MyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// ViewPager calls this with the current page's object. Because instantiateItem returns
			// the page View itself, the object can be cast to View.
			mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the inflated view as the key object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageItem imageItem;
			final View inflate = layoutInflater.inflate(R.layout.implus_page_item_image_pure, container, false);
			final PhotoView imageView = (PhotoView) FindViewUtils.findView(inflate, R.id.page_image);
			final ProgressBar progress_view = (ProgressBar) FindViewUtils.findView(inflate, R.id.page_loading);

			imageItem = imageUrlList.get(position);
			final String largeUrl = imageUrlList.get(position).largeUrl;

			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (onClickListener != null) {
						// The tap callback runs first; the browser then closes only if the photo
						// is unzoomed.
						onClickListener.onClick((ImageBrowserActivity) ImageBrowserActivity.this, imageView, position, largeUrl);
					}

					float scale = imageView.getScale();
					if (scale == 1.0f) {
						finishBrowser();
					}
				}
			});

			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (onLongClickListener != null) {
						onLongClickListener.onLongClick((ImageBrowserActivity) ImageBrowserActivity.this, imageView, position, largeUrl);
					}
					// Returns true to consume the long press even when no listener is set.
					return true;
				}
			});
			// smallUrl wins when it is non-empty and loads without a progress spinner. Only when
			// smallUrl is empty is largeUrl loaded, with the spinner shown on start and hidden on
			// failure or completion. The click listeners always receive largeUrl.
			if (!TextUtils.isEmpty(imageItem.smallUrl)) {
				IMImageLoaderUtil.loadImage(imageItem.smallUrl, imageView, R.drawable.implus_image_default, null);
			} else {
				IMImageLoaderUtil.loadImage(imageItem.largeUrl, imageView, R.drawable.implus_image_default, new BitmapLoaderListener() {
					@Override
					public void onLoadingStarted(String s, ImageView imageView) {
						progress_view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, ImageView imageView, Throwable throwable) {
						progress_view.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String s, ImageView imageView, Bitmap bitmap) {
						progress_view.setVisibility(View.GONE);
					}
				});
			}

			// The page must be added to the container before it is returned, or it never appears
			// on screen.
			container.addView(inflate, 0);
			return inflate;
		}
	}

	private void finishBrowser() {
		// Clears the full-screen flag and hides the background before finishing, then plays only
		// the exit animation for the browser, with no enter animation for the screen behind it.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rl_black_bg.setAlpha(0);
		finish();
		this.overridePendingTransition(0, R.anim.implus_browser_exit_anim);
	}
}
