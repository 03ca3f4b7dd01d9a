/*
 * Hosts one H5 page in a Crosswalk view, exposes HyBirdForActivity to it, and sends the results of
 * page requests such as photos, gallery picks and IM login back as JSON through invokeJavascript.
 * Each instance pushes itself onto HyBirdForActivity.mActivityStack in onCreate and removes itself
 * in onDestroy, and only the top of that stack opens tabs for switch-message broadcasts. The
 * resumed instance publishes mControl in the static webViewControl. A photo or picture request
 * keeps its callback and pageType in fields until the permission or activity result replies, so
 * one such request is pending at a time.
 */
package com.nornetec.android.srm;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.google.gson.Gson;
import com.nornetec.android.srm.model.HotelBossWebInfo;
import com.nornetec.android.srm.notification.NoticeActionReceiver;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.utils.DebugUtil;
import com.nornetec.android.srm.utils.QTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Shows one H5 page of the module and hosts the bridge (HyBirdForActivity) under the name
 * R.string.js_android. Pages under /srm_hy/ are served from the unpacked module in
 * filesDir/srm when the file is there. Replies reach the page through invokeJavascript, which
 * calls the page's global function named by the callback id with the reply JSON.
 */
public class WebActivity extends BaseActivity {
    /**
     * App-wide broadcast action that makes every open WebActivity reload its page.
     */
    public static final String ACTION_RETRY = "com.nornetec.android.srm.retry_receiver";
    /**
     * Request codes for the camera intent, the picker intent and the camera permission, told apart
     * in the two result callbacks.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_PICTURE = 102;
    private static final int REQUEST_CAMERA_PERMISSION = 103;

    /**
     * Lets the debug tools reload the page on top; null while no page is shown.
     */
    public interface WebViewControl {
        void freshWebView();

        String getUrl();
    }

    /**
     * Static, so it outlives any one page. onDestroy clears it only while it still holds this
     * instance's control, so a page resumed later keeps its own.
     */
    public static WebViewControl webViewControl;

    public UpdateHelper.UpdateChoiceListener listener;

    private XWalkView mWebView;
    private String mCurrentUrl;
    /**
     * When false, back at the first history entry sends the task to the background instead of
     * finishing.
     */
    private boolean isCanBack;
    private boolean isBoss;
    /**
     * Makes bossLogin go to the page once, on the first finished load, and not again on reloads.
     */
    private boolean bossLoginSent;
    /**
     * Callback and pageType of the pending photo or picture request, replaced by the next request.
     */
    private String mPendingCallback;
    private String mPendingPageType;
    /**
     * Output file for the camera, deleted once a camera or picker result comes back.
     */
    private File mPhotoFile;

    /**
     * Handed out through webViewControl, and both calls act on this activity.
     */
    private final WebViewControl mControl = new WebViewControl() {
        @Override
        public void freshWebView() {
            reload();
        }

        @Override
        public String getUrl() {
            return WebActivity.this.getUrl();
        }
    };

    /**
     * reload posts to the UI thread, so the receiver can call it directly.
     */
    private final BroadcastReceiver mRetryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * Only the topmost WebActivity opens the tab, so one broadcast opens at most one page however
     * many are stacked.
     */
    private final BroadcastReceiver mSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!HyBirdForActivity.mActivityStack.isEmpty()
                    && HyBirdForActivity.mActivityStack.peek() == WebActivity.this) {
                openTab(intent.getStringExtra("json"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Pairs with the remove in onDestroy, and the stack's top decides which instance handles
        // switch-message broadcasts.
        HyBirdForActivity.mActivityStack.push(this);

        Intent intent = getIntent();
        // Defaults to true, so back finishes the page unless the caller says otherwise.
        isCanBack = intent.getBooleanExtra("isCanBack", true);
        isBoss = intent.getBooleanExtra("isBoss", false);
        setStatusBarColor(intent.getStringExtra("statusBarColor"));
        String showNaviBar = intent.getStringExtra("showNaviBar");
        // The flag arrives as a string, and only "yes" or "true" shows the bar.
        if ("yes".equals(showNaviBar) || "true".equals(showNaviBar)) {
            findViewById(R.id.llNaviBar).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvNaviTitle)).setText(intent.getStringExtra("naviBarTitle"));
            findViewById(R.id.tvNaviBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mWebView = (XWalkView) findViewById(R.id.xwvWeb);
        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                // Keeps the last URL that finished loading, for getUrl and the debug control.
                mCurrentUrl = url;
                DebugUtil.appendText(url, SrmApplication.DEBUG_LOADING_PATH);
                // In the boss flow, the HotelBossWebInfo extra is sent as responseData to the
                // page's bossLogin once the first load finishes. Sending it earlier would do
                // nothing, because invokeJavascript skips a function the page has not defined yet.
                if (isBoss && !bossLoginSent) {
                    bossLoginSent = true;
                    HotelBossWebInfo info = (HotelBossWebInfo) getIntent().getSerializableExtra("webInfo");
                    invokeJavascript("bossLogin", "{\"responseData\":" + new Gson().toJson(info) + "}");
                }
            }

            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                // Every request goes through loadLocalResource, and null lets Crosswalk fetch it
                // from the network.
                return loadLocalResource(url);
            }
        });
        // The bridge is attached before the first load, so the page's script can find it as soon
        // as it runs.
        mWebView.addJavascriptInterface(new HyBirdForActivity(this), getString(R.string.js_android));

        // The retry receiver is registered app-wide and the switch receiver locally, and onDestroy
        // unregisters both.
        registerReceiver(mRetryReceiver, new IntentFilter(ACTION_RETRY));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSwitchReceiver,
                new IntentFilter(NoticeActionReceiver.ACTION_SWITCH_MESSAGE));

        // Set before loading, so getUrl has a value before the first load finishes.
        mCurrentUrl = intent.getStringExtra("url");
        mWebView.load(mCurrentUrl, null);
        // An openTab extra starts a further WebActivity on top of this one, and nothing happens
        // when it is absent.
        openTab(intent.getStringExtra("openTab"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume claims the static control, so it follows whichever page is in front.
        webViewControl = mControl;
    }

    @Override
    protected void onDestroy() {
        HyBirdForActivity.mActivityStack.remove(this);
        if (webViewControl == mControl) {
            webViewControl = null;
        }
        unregisterReceiver(mRetryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSwitchReceiver);
        // The view is destroyed after the receivers that could call reload on it are gone.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order: the page history first, then finish if allowed, otherwise hide the task and keep
        // this activity alive.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (isCanBack) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    private void setStatusBarColor(String color) {
        // Window.setStatusBarColor exists from API 21, so older devices keep the theme colour, and
        // an empty extra changes nothing.
        if (TextUtils.isEmpty(color) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            // Accepts both "FF0000" and "#FF0000". An unparseable string makes Color.parseColor
            // throw, which is caught and leaves the colour unchanged.
            getWindow().setStatusBarColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A /srm_hy/ path of any host, answered from the unpacked module when the file exists.
     */
    private WebResourceResponse loadLocalResource(String url) {
        String path = Uri.parse(url).getPath();
        // Any other path, or a file that is not there, returns null so the request goes to the
        // network.
        if (path == null || !path.startsWith("/srm_hy/")) {
            return null;
        }
        File file = new File(QTools.getCachePath(this) + path);
        if (!file.isFile()) {
            return null;
        }
        // The MIME type comes from the file extension, e.g. index.html gives text/html, and an
        // unknown extension falls back to application/octet-stream.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        try {
            // Canonical paths resolve ".." and links, so a path such as /srm_hy/../x that ends
            // outside the srm_hy folder is not served from disk.
            String root = new File(QTools.getCachePath(this), "srm_hy").getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(root)) {
                return null;
            }
            // The charset is always reported as UTF-8, whatever the file type.
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8",
                    new FileInputStream(file));
        } catch (Exception e) {
            // Any failure to resolve or open the file falls back to the network.
            return null;
        }
    }

    /**
     * json: {"url":..., "param":..., "messageType":...} from a push notice; opens url (relative to
     * the base URL unless absolute) with param added as a query parameter.
     */
    private void openTab(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            String url = object.getString("url");
            // A url without a scheme is appended to QTools.getBaseUrl. url is required, and when
            // it is missing getString throws and the catch only logs.
            if (!url.contains("://")) {
                url = QTools.getBaseUrl(this) + url;
            }
            String param = object.optString("param");
            if (!TextUtils.isEmpty(param)) {
                // param is URL-encoded and added with ? or &, e.g. "a.html?x=1" with param "b c"
                // becomes "a.html?x=1&param=b+c".
                url += (url.contains("?") ? "&" : "?") + "param=" + URLEncoder.encode(param, "UTF-8");
            }
            // Opens a new page instead of loading into this one.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return mCurrentUrl;
    }

    public void reload() {
        // Posted to the UI thread so callers on any thread, such as a receiver or the bridge, can
        // use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    /**
     * url relative to the base URL unless it has its own scheme.
     */
    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same rule as openTab: a URL without a scheme is relative to the base URL. The
                // field is set on the UI thread together with the load.
                mCurrentUrl = url.contains("://") ? url : QTools.getBaseUrl(WebActivity.this) + url;
                mWebView.load(mCurrentUrl, null);
            }
        });
    }

    public void goBack() {
        // Follows the same rules as the back key.
        onBackPressed();
    }

    /**
     * Calls window[callback](json) in the page; nothing when callback is empty.
     */
    public void invokeJavascript(final String callback, final String json) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        DebugUtil.appendText(callback + " " + json, SrmApplication.DEBUG_INTERACTIVE_DATA);
        // The callback name is quoted as a JS string and looked up on window, so an undefined
        // function is skipped instead of throwing. json is pasted in as a literal, so it must be
        // valid JSON text.
        final String script = "(function(f,d){if(typeof window[f]==='function'){window[f](d);}})("
                + JSONObject.quote(callback) + "," + json + ")";
        // The script is built and logged on the caller's thread and run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTools.invokeJavaScript(mWebView, script);
            }
        });
    }

    public void startCamera(String callback) {
        // No pageType is given, so the reply carries none.
        takePhoto(callback, null);
    }

    /**
     * Takes a photo of the ID card; the reply carries pageType with the image.
     */
    public void scanIDCard(String pageType, String callback) {
        takePhoto(callback, pageType);
    }

    private void takePhoto(final String callback, final String pageType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before the permission request, because its result arrives in a separate
                // callback that needs these values.
                mPendingCallback = callback;
                mPendingPageType = pageType;
                if (ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(WebActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    openCamera();
                }
            }
        });
    }

    private void openCamera() {
        // A timestamped file in cacheDir. The camera app writes to it through the FileProvider
        // URI, whose authority must match this app's declared provider, using the write grant
        // added below.
        mPhotoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the page gets a fail reply at once instead of waiting.
            replyImage(null);
        }
    }

    public void choosePicture(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPendingCallback = callback;
                mPendingPageType = null;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Accepts any image type from any content picker.
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, REQUEST_PICTURE);
                } catch (ActivityNotFoundException e) {
                    replyImage(null);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // One permission was asked for, so only the first result counts. An empty array, as
            // from an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                replyImage(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes belong to other flows and are left to super.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICTURE) {
            return;
        }
        InputStream in = null;
        try {
            // A cancelled result, or a picker result with no data URI, leaves the stream null,
            // which replies "fail".
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_CAMERA) {
                    in = new FileInputStream(mPhotoFile);
                } else if (data != null && data.getData() != null) {
                    in = getContentResolver().openInputStream(data.getData());
                }
            }
            // replyImage closes the stream after decoding it.
            replyImage(in);
        } catch (Exception e) {
            replyImage(null);
        } finally {
            // The photo file is deleted after every camera or picker result, success or not. On
            // success the image has already been read into memory by then.
            if (mPhotoFile != null) {
                mPhotoFile.delete();
            }
        }
    }

    /**
     * {"responseData":{"result":"success","image":<JPEG, Base64>[,"pageType":...]}}, or result
     * "fail" with no image.
     */
    private void replyImage(InputStream in) {
        try {
            JSONObject data = new JSONObject();
            Bitmap bitmap = null;
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and height, a quarter of the pixels, e.g. a
                // 4000×3000 photo arrives as 2000×1500.
                options.inSampleSize = 2;
                // decodeStream returns null for data that is not an image, and that becomes result
                // "fail".
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 80 whatever the source format, then encoded as
                // Base64 with NO_WRAP so it contains no line breaks inside the JSON string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                data.put("result", "success");
                data.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            } else {
                data.put("result", "fail");
            }
            // Set only for scanIDCard requests.
            if (mPendingPageType != null) {
                data.put("pageType", mPendingPageType);
            }
            // Uses the stored callback, and invokeJavascript does nothing when that is empty.
            invokeJavascript(mPendingCallback, new JSONObject().put("responseData", data).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the user in to the IM kit (bticket as the token; the environment from the app's own
     * setting), connects, tells the page the result and opens the conversation list.
     */
    public void initIMPlus(String userId, String vendorRefId, String bticket, final String callback) {
        // Release builds use PRO and all others FAT. The same flag, negated, is passed as the
        // fifth ConfigInfo argument.
        IMPlusEnv env = QTools.isRelease() ? IMPlusEnv.PRO : IMPlusEnv.FAT;
        ConfigInfo config = new ConfigInfo(getString(R.string.im_app_id), QTools.getDeviceId(this),
                QTools.getAppVersion(this), env, !QTools.isRelease(), true, vendorRefId);
        // init runs before connect and startConversationWithBack, with bticket as the login token.
        IMPlusVendor.getInstance().init(this, new LoginInfo(userId, bticket, AccountType.B), config);
        IMPlusVendor.getInstance().connect(this, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object msg, String traceId) {
                // The reply is the status code's enum name, quoted into valid JSON, e.g.
                // {"responseData":{"result":"<name>"}}.
                invokeJavascript(callback, "{\"responseData\":{\"result\":" + JSONObject.quote(statusCode.name()) + "}}");
            }
        });
        // Opened right after connect is started, without waiting for its result.
        IMPlusVendor.getInstance().startConversationWithBack(this);
    }

    public long queryUnReadMsgNum(String userId, String bticket) {
        // Returns 0 until the IM kit is initialized. userId and bticket are not used.
        if (!IMPlusVendor.getInstance().isInitialized()) {
            return 0;
        }
        return IMPlusClient.getService(IMPlusConversationService.class).getUnReadMsgCount();
    }

    public void destoryIMPlus() {
        // Disconnects first, then destroys the IM kit instance.
        IMPlusVendor.getInstance().disConnect();
        IMPlusVendor.getInstance().destroy();
    }

    public void authenticationSuccessLanvonix() {
        // These fixed callback names must exist as global functions on the page, or the call is
        // skipped.
        invokeJavascript("authenticationSuccessLanvonix", "{\"responseData\":{\"result\":\"success\"}}");
    }

    public void authenticationFailLanvonix(String msg) {
        // msg is quoted with JSONObject.quote, so quotes or newlines cannot break the script, and
        // null becomes an empty string.
        invokeJavascript("authenticationFailLanvonix",
                "{\"responseData\":{\"result\":\"fail\",\"msg\":" + JSONObject.quote(msg == null ? "" : msg) + "}}");
    }
}
