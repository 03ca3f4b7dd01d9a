/*
 * Runs one runtime-permission request in its own activity and reports back through a single static
 * listener. requestPermission stores the listener and starts the activity. onCreate then splits
 * the permissions into those to ask the system for and those already asked before that now get no
 * rationale, and it records each one in shared preferences. After the system result, or at once
 * when nothing can be asked, a non-cancelable dialog offers a settings screen chosen by device
 * manufacturer. The flow ends through requestEnd or the dialog's cancel button, which both call
 * the listener before finishing, and finish then clears the listener.
 */
package android.common.lib.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:运行时权限请求
 */
public final class PermissionActivity extends Activity {

    /**
     * Intent extra key carrying the String[] of permissions from requestPermission to onCreate.
     */
    private static final String KEY_INPUT_PERMISSIONS = "KEY_INPUT_PERMISSIONS";

    /**
     * 权限请求结束的回调接口
     */
    public interface RequestListener {
        /**
         * 权限请求结束后调用
         */
        void onRequestCallback();
    }

    /**
     * Request code for requestPermissions; onRequestPermissionsResult never checks it.
     */
    private static final int VALUE_INPUT_PERMISSION = 1;
    /**
     * Request code for the settings screen; onActivityResult acts only on this value.
     */
    private static final int VALUE_INPUT_SETTING = 2;

    /**
     * Static so the caller's listener can reach the newly started instance; only one request can
     * be pending, and a second requestPermission call before the first ends replaces the listener.
     */
    private static RequestListener sRequestListener;

    /**
     * 需要去设置页的权限
     */
    private List<String> needSettingsPermissions;

    /**
     * 请求权限
     * @param context - context
     * @param permission - permission 所需权限
     * @param callback - callback 回调
     */
    public static void requestPermission(
            Context context,
            String[] permission,
            RequestListener callback){
        sRequestListener = callback;
        Intent intent = new Intent(context,PermissionActivity.class);
        intent.putExtra(KEY_INPUT_PERMISSIONS, permission);
        // NEW_TASK lets this be started from a non-Activity context such as the application
        // context, which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * requestPermissions and shouldShowRequestPermissionRationale used below exist only from API
     * 23.
     */
    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permissions =
                getIntent().getStringArrayExtra(KEY_INPUT_PERMISSIONS);

        needSettingsPermissions = new ArrayList<>();

        // With no permissions or no listener there is nothing to report to, so the activity closes
        // at once; this also covers an instance recreated after finish has cleared the listener.
        if (permissions == null
                || permissions.length <= 0
                || sRequestListener == null) {
            finish();
            return;
        }
        // 要申请的权限
        List<String> needToRequestPermissions = new ArrayList<>();
        // Each permission lands in exactly one of the two lists: settings only when it was stored
        // by an earlier call and now has no rationale, otherwise the system request. Every
        // permission is then stored, so the next call treats it as asked before.
        for(String permission : permissions){
            // 判断是否已经申请过权限了
            if(SharedPreferencesUtils.contains(this, permission)){
                // 不需要展示权限解释，即用户勾选了不再提醒
                if(!shouldShowRequestPermissionRationale(permission)){
                    needSettingsPermissions.add(permission);
                }else{
                    needToRequestPermissions.add(permission);
                }
            }else{
                needToRequestPermissions.add(permission);
            }
            // 存储
            SharedPreferencesUtils.put(this, permission, permission);
        }

        // Because permissions is non-empty and each entry goes to one list, an empty request list
        // means every permission needs settings, so the system prompt is skipped.
        if(needToRequestPermissions.size() == 0){
            showSettingDialog(needSettingsPermissions);
        }else{
            String[] permissionStr = new String[needToRequestPermissions.size()];
            permissionStr = needToRequestPermissions.toArray(permissionStr);
            // The system's answer arrives in onRequestPermissionsResult.
            requestPermissions(permissionStr, VALUE_INPUT_PERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Grant results are ignored; the settings list was fixed in onCreate, and
        // PermissionRequest's listener re-checks the real grants itself. Example: camera to
        // request and location for settings shows the camera prompt first, then the dialog listing
        // location.
        if (needSettingsPermissions != null && needSettingsPermissions.size() > 0) {
            showSettingDialog(needSettingsPermissions);
        } else {
            requestEnd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen ends the flow whatever resultCode is.
        if (requestCode == VALUE_INPUT_SETTING) {
            requestEnd();
        }
    }

    /// 拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the activity closes only through requestEnd or the dialog's cancel
        // button, both of which notify the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求结束
     */
    private void requestEnd() {
        // The listener is called before finish because finish nulls it.
        if (sRequestListener != null) {
            sRequestListener.onRequestCallback();
        }
        this.finish();
    }

    @Override
    public void finish() {
        // Clearing the static listener keeps a later callback or a recreated instance from
        // reaching a finished request's listener.
        sRequestListener = null;
        super.finish();
    }

    /*
     * 显示跳转到权限设置页的dialog
     */
    public void showSettingDialog(final List<String> data){
        // Not cancelable, so only the two buttons dismiss it: the positive one opens settings with
        // VALUE_INPUT_SETTING so the return lands in onActivityResult, and the negative one
        // notifies the listener and finishes without opening settings.
        new AlertDialog.Builder(PermissionActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setTitle(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_prompt))
                .setMessage(getMessage(data))
                .setPositiveButton(
                        SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                enterSettingsActivity(VALUE_INPUT_SETTING);
                            }
                        })
                .setNegativeButton(
                        SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (sRequestListener != null) {
                                    sRequestListener.onRequestCallback();
                                }
                                PermissionActivity.this.finish();
                            }
                        }).show();

        
    }
    
    /*
     * 根据权限获取要弹出对话框的信息
     */
    public String getMessage(List<String> data){
    	// Starts with the localized heading, a colon and a newline; with empty data only that is
    	// returned. Each entry adds a localized label for storage write, camera, fine or coarse
    	// location, or audio recording, followed by the localized permission suffix and settings
    	// hint.
    	StringBuffer sb = new StringBuffer();
    	sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_app_need_permission));
    	sb.append(":");
    	sb.append("\n");
    	for(String str:data){
    		if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)){
    			if(sb.length() > 6){
    				sb.append("、");
    			}
    			sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_file_write_read));
    		}else if(Manifest.permission.CAMERA.equals(str)){
    			if(sb.length() > 6){
    				sb.append("、");
    			}
    			sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_camera));
    		}else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(str) 
    				|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(str)){
    			if(sb.length() > 6){
    				sb.append("、");
    			}
    			sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_location));
    		}else if(Manifest.permission.RECORD_AUDIO.equals(str) 
    				|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(str)){
    			if(sb.length() > 6){
    				sb.append("、");
    			}
    			sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_record));
    		}
    		sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_permission));
    		sb.append("; ");
    		sb.append("\n");
    		sb.append(SharkI18NManagerLib.getInstance().getI18NString(this,R.string.key_implus_open_permission_in_settings));
    	}
    	
    	return sb.toString();
    }

    /*
     * 调用各个手机厂商的权限设置
     */
    public void enterSettingsActivity(int requestCode){
        // Picks a settings intent by substring of the lower-cased manufacturer name and uses the
        // app details screen when none matches.
        String MARK = Build.MANUFACTURER.toLowerCase();
        Intent intent;
        if (MARK.contains("huawei")){
            intent = huaweiApi(this);
        }else if (MARK.contains("xiaomi")){
            intent = xiaomiApi(this);
        }else if (MARK.contains("oppo")){
            intent = oppoApi(this);
        }else if (MARK.contains("vivo")){
            intent = vivoApi(this);
        }else if (MARK.contains("meizu")){
            intent = meizuApi(this);
        }else{
            intent =  defaultApi(this);
        }
        // An explicit vendor component may be missing on the device; starting it then throws, and
        // the app details screen is started instead.
        try {
            startActivityForResult(intent, requestCode);
        }catch (Exception e){
            intent =  defaultApi(this);
            startActivityForResult(intent, requestCode);
        }
    }

    private Intent defaultApi(Context context) {
        // Opens this app's system details page through a package: URI built from the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        return intent;
    }

    private Intent huaweiApi(Context context) {
        Intent intent;
        // From API 23 the standard details page is used; older releases target a fixed
        // system-manager component and rely on enterSettingsActivity's fallback if it is absent.
        if (Build.VERSION.SDK_INT >= 23) {
            intent = defaultApi(context);
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
        }
        return intent;
    }

    private Intent xiaomiApi(Context context) {
        Intent intent;
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        // A missing property (empty string on getprop failure, null on no output) or a value
        // containing the digit 7 or 8 selects the vendor permission-editor action with the package
        // name as extra. For example V8 or V10.7 take the editor, while V12 gets the details page.
        if (TextUtils.isEmpty(miuiVersion) || miuiVersion.contains("7") || miuiVersion.contains("8")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else {
            intent = defaultApi(context);
        }
        return intent;
    }

    private Intent vivoApi(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        // Tries one vendor component and switches to a second only if no activity resolves; the
        // second is not checked here and relies on enterSettingsActivity's fallback.
        if (!hasActivity(context, intent))
        {
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        }
        return intent;
    }

    private Intent oppoApi(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        // Fixed component with the package name as extra; if it is absent, enterSettingsActivity
        // falls back to the details page.
        intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));

        return intent;
    }

    private Intent meizuApi(Context context) {
        Intent intent;
        // From API 24 the standard details page is used; older releases get the vendor action plus
        // an explicit component.
        if (Build.VERSION.SDK_INT >= 24) {
            intent = defaultApi(context);
        } else {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
        }
        return intent;
    }

    private static boolean hasActivity(Context context, Intent intent)
    {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities accepting the default category, as a
        // plain start would need; true when at least one matches.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try
        {
            // Reads a system property by running the getprop shell command and taking the first
            // line of its output.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        }
        catch (IOException ex)
        {
            // On an I/O failure the caller gets an empty string; the reader is still closed in
            // finally, and close errors are ignored.
            return "";
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Null when getprop prints nothing, so callers must accept null as well as empty.
        return line;
    }

}
