/*
 * Starts app-wide services, unpacks the bundled web resources and hosts two overlay windows for
 * debugging. onCreate runs the full setup only in the process whose name is the package name;
 * other processes get only xUtils and Bugly. initJsFile unpacks assets/hy.zip into files/srm on
 * first start, or when QTools.compareVersion flags the saved module version, and records the
 * versions through DataStore. The log overlay and the refresh-button overlay share one
 * WindowManager, and each has its own display flag so that a second create call is ignored. Text
 * reaches the log overlay through appendJSDebugString, which posts to a Handler that only exists
 * while the overlay is shown.
 */
package com.nornetec.android.srm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.IntDef;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nornetec.android.srm.listener.ActivityLifecycleListener;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.BuglyHelper;
import com.nornetec.android.srm.utils.CompressFile;
import com.nornetec.android.srm.utils.ConfigUtils;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.CrashHandler;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.DebugUtil;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.LocationHelper;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.android.srm.utils.XHelper;
import com.nornetec.android.srm.view.FreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.xutils.x;
import org.xwalk.core.XWalkPreferences;

public class SrmApplication extends MultiDexApplication {

	/**
	 * Set at the start of onCreate; getContext throws until then.
	 */
	private static Context mContext;

	public static boolean hasNewModuleWithApp = false;

	public static boolean isAppGoBackGround = true;

	/**
	 * Built in onCreate for the main process, or lazily by getmLocationHelper in any process that
	 * asks for it later.
	 */
	private static LocationHelper mLocationHelper  = null;

	/***********************************************************************************
	 * 悬浮窗
	 **********************************************************************************/
	private WindowManager mWindowManager;				// 悬浮窗管理器
	private WindowManager.LayoutParams mParams;			// 悬浮窗布局属性
	private LinearLayout mFloatLayout;					// 悬浮窗根布局文件
	private boolean isFloatViewDisplay;					// 悬浮窗是否显示

	public static final int DEBUG_INTERACTIVE_DATA = 0;
	public static final int DEBUG_LOADING_PATH = 1;
	public static final int DEBUG_CONSOLE_LOG = 2;

	/**
	 * Used as msg.what; appendMsgToDebugHander builds a bare Message whose what defaults to 0, so
	 * it matches this value.
	 */
	private static int DEBUG_MSG = 0;

	private boolean isInteractiveAvailable;
	private boolean isConsoleLogAvailable;
	private boolean isLoadingPathAvailable;

	@IntDef({DEBUG_INTERACTIVE_DATA, DEBUG_LOADING_PATH, DEBUG_CONSOLE_LOG})
	public @interface JsDebugStyle {};

	private TextView mExit;
	private TextView mJSDebugView;

	private Handler mDebugHander;
	private TextView mJSDebugTitle;
	private ScrollView mJSDebugViewScroller;

	/**
	 * Log panel widths in pixels; each height is width / 4 * 3 in integer math, e.g. 800 gives 600
	 * and 1080 gives 810. styleKey 2 selects the 800 size on first display.
	 */
	private int[] styleArray = new int[]{200, 400, 800, 1080};
	private int styleKey = 2;

	/************************************************************************************
	 * FreshRight
	 ***********************************************************************************/
	private WindowManager.LayoutParams params;          // 悬浮窗布局属性
	private FrameLayout mFreshLayout;                   // 悬浮窗根布局文件
	private boolean isFreshViewDisplay;                 // 悬浮窗是否显示
	private FreshView mFreshView;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		x.Ext.init(this);
		BuglyHelper.initBugly(this);
		// getProcessName can return null; calling equals on the literal turns that into false, so
		// an unknown process skips this block.
		if("com.nornetec.android.srm".equals(getProcessName(this, Process.myPid()))){
			XHelper.init(this);
			DebugUtil.init(this);
			initJsFile();
			JPushInterface.init(this);
			String alians = SharepreferenceManager.getString(this, "jpush_alias_key");
			if(!TextUtils.isEmpty(alians)) {
				JpushUtils.getInstance(this).setAlias(alians);
			}
			mLocationHelper = new LocationHelper(this);
			mLocationHelper.registerListener();
			ConfigUtils.getInstance(getApplicationContext()).getConfig();
			CrashHandler.getInstance().init(this);
			//指定Aniamtion效果
			XWalkPreferences.setValue("animatable-xwalk-view", true);
			//能否是用Javascript打开窗口
			XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);
			//是否支持多窗口
			XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, true);
			// Remote debugging of the XWalk view is switched on only when the installed build
			// carries FLAG_DEBUGGABLE.
			XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
					(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
		}
	}

	/**
	 * Scans the running app processes for the given pid and returns its name, or null if the list
	 * is null or no entry matches.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public static int getConfigCount = 0;

	public static Context getContext(){
		if(mContext == null){
			throw new RuntimeException("WTF! you must extends SrmApplication !!! ");
		}
		return mContext;
	}
	/**
	 * Paths and flags work out like this. On the first start after install, any existing files/srm
	 * directory is deleted before the check below, so it is re-extracted. If files/srm is then
	 * missing, the assets are unpacked, the tab config is stored and the current module and app
	 * versions are saved.
	 */
	private void initJsFile(){
		String resPath = mContext.getApplicationContext().getFilesDir().getAbsolutePath()+"/srm";
		boolean isFirstStart = SharepreferenceManager.getBoolean(getContext(), "is_first_start", true);
		if(isFirstStart) {
			File file = new File(resPath);
			if (file.exists()) {
				QTools.deleteFile(file);
			}
			SharepreferenceManager.setBoolean(getContext(), "is_first_start", false);
		}
		File files = new File(resPath);
		if(!files.exists()){
			 updateRes(files,resPath);
				readTabConfig();
				VersionDataResult result = new VersionDataResult();
				result.moduleVersion = QTools.getLocalModuleVersin(mContext);
				result.appVersion = QTools.getAppVersion(getContext());
				DataStore.saveData(Constant.VERSION_INFO, result);
		}else{
			// If no version data is saved, nothing is re-extracted even when the directory already
			// exists.
			VersionDataResult version = (VersionDataResult)DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
			if(version != null){
				String localVersion = QTools.getLocalModuleVersin(mContext);
				// An empty saved moduleVersion also skips the comparison. When compareVersion
				// returns true, the resources are unpacked over the old ones, the saved versions
				// are refreshed and hasNewModuleWithApp is raised.
				if(!TextUtils.isEmpty(version.moduleVersion)){
					String serverVersion = version.moduleVersion;
					if(QTools.compareVersion(localVersion,serverVersion)){
						updateRes(files,resPath);
						readTabConfig();
						version.moduleVersion = QTools.getLocalModuleVersin(mContext);
						version.appVersion = QTools.getAppVersion(getContext());
						DataStore.saveData(Constant.VERSION_INFO, version);
						hasNewModuleWithApp = true;
					}
				}
			}
		}
	}

	/**
	 * Copies assets/hy.zip into the directory, then unzips it into path. Any exception is printed
	 * and swallowed and the directory removed, so callers carry on and a later start extracts again.
	 */
	private void updateRes(File files,String path){
		// The directory must exist before the zip copy can be opened inside it.
		files.mkdirs();
		try {
			File zipFile = new File(files.getPath()+"/hy.zip");
			// Both streams are closed before the unzip, also when the copy throws.
			try (InputStream inputStream = mContext.getAssets().open("hy.zip");
				 FileOutputStream fos = new FileOutputStream(zipFile)) {
				byte[] buffer = new byte[1024*7];
				int length = 0;
				while((length = inputStream.read(buffer)) > 0){
					fos.write(buffer, 0, length);
				}
			}
			// The trailing slash makes the unzip target the directory itself.
			CompressFile.unzip(zipFile.getPath(), path+"/");
		} catch (Exception e) {
			e.printStackTrace();
			QTools.deleteFile(files);
		}
	}

	/**
	 * Joins every line of srm/srm_hy/preLoad.config without separators, so "a" and "b" on two
	 * lines are stored as "ab" under the "tab_config" preference. A missing file leaves any
	 * earlier value in place.
	 */
	private void readTabConfig(){
		String resPath = mContext.getApplicationContext().getFilesDir().getAbsolutePath()+"/srm/srm_hy/";
		File configFile = new File(resPath,"preLoad.config");
		if(configFile == null || ! configFile.exists()){
			return;
		}
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			 fis = new FileInputStream(configFile);
			 isr = new InputStreamReader(fis);
			 br = new BufferedReader(isr);
			String buffer = null;
			StringBuffer sb = new StringBuffer();
			while((buffer = br.readLine()) != null){
				sb.append(buffer);
			}
			SharepreferenceManager.setString(getApplicationContext(), "tab_config", sb.toString());
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isr != null){
				try {
					isr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(br != null){
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Creates and registers a helper on first use when onCreate did not, for example outside the
	 * main process.
	 */
	public static LocationHelper getmLocationHelper(){
		if(mLocationHelper == null){
			mLocationHelper = new LocationHelper(getContext());
			mLocationHelper.registerListener();
		}
		return mLocationHelper;
	}

	/**
	 * The display flag is set first, so a repeated call while the panel is shown adds no second
	 * window. The window is a half-transparent, non-focusable toast-type overlay anchored to the
	 * bottom of the screen, sized from styleArray[styleKey].
	 */
	public void createFloatView(){
		if(!isFloatViewDisplay) {
			isFloatViewDisplay = true;
			mParams = new WindowManager.LayoutParams();
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}
			mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			mParams.format = PixelFormat.RGBA_8888;
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mParams.gravity = Gravity.BOTTOM;
			mParams.alpha = 0.5f;
			mParams.width = styleArray[styleKey];
			mParams.height = styleArray[styleKey] / 4 * 3;
			mParams.windowAnimations = android.R.style.Animation_Translucent;
			mFloatLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.float_layout, null);
			mWindowManager.addView(mFloatLayout, mParams);
			mExit = (TextView) mFloatLayout.findViewById(R.id.tvExit);
			mJSDebugView = (TextView) mFloatLayout.findViewById(R.id.tvJSDebugDis);
			mJSDebugTitle = (TextView) mFloatLayout.findViewById(R.id.tvDebugTitle);
			TextView jsDebugStyle = (TextView) mFloatLayout.findViewById(R.id.tvStyle);
			mJSDebugViewScroller = (ScrollView) mFloatLayout.findViewById(R.id.svDebugScroller);
			LinearLayout mFloatView = (LinearLayout) mFloatLayout.findViewById(R.id.llFloatTopBar);
			mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Only the top bar drags the panel; the window position is changed in place through
			// mParams.
			mFloatView.setOnTouchListener(new View.OnTouchListener() {
				private float lastX;
				private float lastY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastX = event.getRawX();
							lastY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							float nowX = event.getRawX();
							float nowY = event.getRawY();
							float disX = nowX - lastX;
							float disY = nowY - lastY;
							// With BOTTOM gravity, y counts upward from the bottom edge, so a
							// downward finger move (positive disY) must lower y.
							mParams.x += disX;
							mParams.y -= disY;
							mWindowManager.updateViewLayout(mFloatLayout, mParams);
							lastX = nowX;
							lastY = nowY;
							break;
					}
					// Returning true consumes the whole gesture, so the bar gets no click from it.
					return true;
				}
			});
			mExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					destroyFloatView();
				}
			});
			jsDebugStyle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cycles the size index as 2 → 3 → 0 → 1 → 2. At index 0 (200×150) the title,
					// log and exit views are hidden, leaving the style control as a small handle
					// to grow the panel again.
					styleKey = (++styleKey == styleArray.length) ? 0 : styleKey;
					mParams.width = styleArray[styleKey];
					mParams.height = styleArray[styleKey] / 4 * 3;
					mWindowManager.updateViewLayout(mFloatLayout, mParams);
					if(mJSDebugTitle != null){
						if(styleKey == 0){
							mJSDebugTitle.setVisibility(View.GONE);
							mJSDebugView.setVisibility(View.GONE);
							mExit.setVisibility(View.GONE);
						}else{
							mJSDebugTitle.setVisibility(View.VISIBLE);
							mJSDebugView.setVisibility(View.VISIBLE);
							mExit.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// The no-argument Handler binds to the looper of the thread calling createFloatView.
			// Text posted from any thread is therefore applied on that thread.
			mDebugHander = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == DEBUG_MSG && msg.getData() != null){
						String text = msg.getData().getString("debug_text");
						if(text != null && !TextUtils.isEmpty(text)){
							// Newest entry goes on top, and the scroller returns to the top so it
							// stays in view.
							mJSDebugView.setText( text + "\n" + mJSDebugView.getText().toString());
							mJSDebugViewScroller.smoothScrollTo(0, 0);
						}
					}
				}
			};
		}
	}

	/**
	 * Drops every view reference and the Handler, so later appends are ignored until the panel is
	 * created again. styleKey is kept, so the next panel opens at the last chosen size.
	 */
	public void destroyFloatView(){
		if(mFloatLayout != null){
		        mFloatLayout.setOnTouchListener(null);
				mExit.setOnClickListener(null);
				mWindowManager.removeView(mFloatLayout);
				mFloatLayout = null;
				mParams = null;
				mJSDebugView = null;
				mExit = null;
				mDebugHander = null;
				mJSDebugTitle = null;
				mJSDebugViewScroller = null;
				isFloatViewDisplay = false;
		}
	}

	public boolean getFloatViewDisplay(){
		return isFloatViewDisplay;
	}

	public void setConsoleLogAvailable(boolean isAvailable){
		isConsoleLogAvailable = isAvailable;
	}

	public void setInteractiveAvailable(boolean isAvailable){
		isInteractiveAvailable = isAvailable;
	}

	public void setLoadingPathAvailable(boolean isAvailable){
		isLoadingPathAvailable = isAvailable;
	}

	public boolean getInteractiveAvailable(){
		return isInteractiveAvailable;
	}

	public boolean getLoadingPathAvailable(){
		return isLoadingPathAvailable;
	}

	public boolean getConsoleLogAvailable(){
		return isConsoleLogAvailable;
	}

	/**
	 * Text is dropped unless the panel is shown and the matching category was turned on by its
	 * setter. All three category flags start false.
	 */
	public void appendJSDebugString(String content, @JsDebugStyle int debugStyle){
		if(isFloatViewDisplay && mJSDebugView != null){
			switch(debugStyle){
				case DEBUG_INTERACTIVE_DATA:
					if(isInteractiveAvailable)
						appendMsgToDebugHander("交互数据 : " + content);
					break;
				case DEBUG_LOADING_PATH:
					if(isLoadingPathAvailable)
						appendMsgToDebugHander("LoadingPath : " + content);
					break;
				case DEBUG_CONSOLE_LOG:
					if(isConsoleLogAvailable)
						appendMsgToDebugHander("H5日志 : " + content);
					break;
				default:break;
			}
		}
	}

	public void setExitInvisible(){
		if(mExit != null) mExit.setVisibility(View.GONE);
	}

	public void setExitVisible(){
		if(mExit != null) mExit.setVisibility(View.VISIBLE);
	}

	/**
	 * The Bundle key must match the "debug_text" key read in the Handler; a null Handler means the
	 * panel is closed and the text is discarded.
	 */
	private void appendMsgToDebugHander(String content){
		if(mDebugHander != null) {
			Message msg = new Message();
			msg.setData(new Bundle());
			msg.getData().putString("debug_text",content);
			mDebugHander.sendMessage(msg);
		}
	}

	/**
	 * Same overlay setup as the log panel, but as a fixed 150×150 button anchored to the right
	 * edge.
	 */
	public void createFreshView(){
		if(!isFreshViewDisplay) {
			isFreshViewDisplay = true;
			params = new WindowManager.LayoutParams();
			if (mWindowManager == null) {
				mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.RIGHT;
			params.alpha = 0.5f;
			params.width = 150;
			params.height = 150;
			params.windowAnimations = android.R.style.Animation_Translucent;
			mFreshLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.fresh_layout, null);
			mWindowManager.addView(mFreshLayout, params);
			mFreshView = (FreshView) mFreshLayout.findViewById(R.id.fvFresh);
			mFreshLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mFreshView.setOnTouchListener(new View.OnTouchListener() {
				private float lastX;
				private float lastY;
				private float downX;
				private float downY;
				private boolean dragged;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastX = event.getRawX();
							lastY = event.getRawY();
							downX = lastX;
							downY = lastY;
							dragged = false;
							break;
						// After a drag, the up event is rewritten to CANCEL, so the view's own
						// handling does not treat the gesture as a click.
						case MotionEvent.ACTION_UP:
							if (dragged) {
								event.setAction(MotionEvent.ACTION_CANCEL);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							float nowX = event.getRawX();
							float nowY = event.getRawY();
							// Movement beyond the system touch slop from the down point marks the
							// gesture as a drag; smaller jitter still ends as a tap.
							int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
							if (Math.abs(nowX - downX) > slop || Math.abs(nowY - downY) > slop) {
								dragged = true;
							}
							float disX = nowX - lastX;
							float disY = nowY - lastY;
							// With RIGHT gravity, x counts leftward from the right edge, so moving
							// the finger right must decrease x.
							params.x -= disX;
							params.y += disY;
							mWindowManager.updateViewLayout(mFreshLayout, params);
							lastX = nowX;
							lastY = nowY;
							break;
					}
					// Returning false passes each event on to the view's own handling, which
					// produces the click on a plain tap.
					return false;
				}
			});
			// Reloads the current web view through the static WebActivity.webViewControl and
			// toasts its URL, or toasts a failure if no web view is registered.
			mFreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(WebActivity.webViewControl != null){
						WebActivity.webViewControl.freshWebView();
						Toast.makeText(SrmApplication.this,"刷新URL : " + WebActivity.webViewControl.getUrl(),Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SrmApplication.this,"刷新失败，确认Web页是否存在",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Clears the display flag and removes the window; createFreshView can then add a new one.
	 */
	public void destroyFreshView(){
		if(mFreshLayout != null){
			isFreshViewDisplay = false;
			mFreshLayout.setOnTouchListener(null);
			mFreshView.setOnClickListener(null);
			mWindowManager.removeView(mFreshLayout);
			mFreshLayout = null;
			mFreshView = null;
			params = null;
		}
	}

	public boolean getFreshViewDisplay(){
		return isFreshViewDisplay;
	}
}
