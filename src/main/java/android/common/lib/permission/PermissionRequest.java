/*
 * Builds and runs a permission request. permission, rationale, onGranted and onDenied set the
 * state, then request starts the flow, so permission must be called first. request finds the
 * denied permissions and lets the rationale handle those the system wants explained. execute hands
 * only the denied ones to PermissionActivity, with this object as its listener. When the activity
 * ends, onRequestCallback re-checks the full original list and calls onGranted with all of it, or
 * onDenied with those still missing.
 */
package android.common.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述:权限请求
 */
public class PermissionRequest implements PermissionActivity.RequestListener,IRequest{

    private String[] mPermissions;
    private String[] mDeniedPermissions;
    private Context mContext;

    private PermissionResult<List<String>> mGranted;
    private PermissionResult<List<String>> mDenied;
    private PermissionChecker mPermissionChecker;
    /**
     * The default rationale shows nothing and goes straight to the system request; a custom one
     * must call execute or cancel on the request for any callback to follow.
     */
    private IRationale<List<String>> mRationale = new IRationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> data, IRequest request) {
            request.execute();
        }
    };

    public PermissionRequest(Context context){
        mContext = context;
        mPermissionChecker = new PermissionChecker(context);
    }

    public PermissionRequest permission(String...permission){
        mPermissions = permission;
        return this;
    }

    public PermissionRequest rationale(IRationale<List<String>> rationale){
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(PermissionResult<List<String>> granted){
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(PermissionResult<List<String>> denied){
        mDenied = denied;
        return this;
    }

    public void request(){
        List<String> deniedPermissions = getDeniedPermissions(mPermissions);

        // Kept as a field because execute, possibly called later by the rationale, sends this
        // subset.
        mDeniedPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);

        if(mDeniedPermissions.length > 0){
            List<String> rationalePermissions = getRationalePermissions(mDeniedPermissions);
            // Example: with camera and location both denied and only camera warranting rationale,
            // the rationale sees [camera], while execute still requests both.
            if(rationalePermissions.size() > 0){
                mRationale.showRationale(mContext,rationalePermissions,this);
            }else{
                execute();
            }
        }else{
            // Nothing denied: dispatchCallback re-checks and reports success without starting the
            // activity.
            dispatchCallback();
        }
    }

    @Override
    public void execute() {
        PermissionActivity.requestPermission(mContext,mDeniedPermissions,this);
    }

    @Override
    public void cancel() {
        // For a rationale that declines: the current state is reported without asking, reaching
        // onDenied if any permission is still denied.
        dispatchCallback();
    }

    private List<String> getDeniedPermissions(String...permissions){
        List<String> denieds = new ArrayList<>(1);
        for(String permission: permissions){
            if(!mPermissionChecker.hasPermission(permission)){
                denieds.add(permission);
            }
        }
        return denieds;
    }

    private List<String> getRationalePermissions(String...permissions){
        List<String> rationalePermissions = new ArrayList<>(1);
        for(String permission:permissions){
            if(isShowRationalePermission(permission)){
                rationalePermissions.add(permission);
            }
        }
        return rationalePermissions;
    }

    public boolean isShowRationalePermission(String permission){
        boolean isShow = false;
        // Below API 23 there is no rationale, so the result is false.
        if (Build.VERSION.SDK_INT < 23) {
            return isShow;
        }else if(mContext instanceof Activity){
            Activity act = (Activity) mContext;
            return act.shouldShowRequestPermissionRationale(permission);
        }else{
            // 非Activity时通过反射调用 PackageManager 的 shouldShowRequestPermissionRationale 方法
            PackageManager packageManager = mContext.getPackageManager();
            // Without an Activity, the method is looked up reflectively on the PackageManager; any
            // exception, including its absence, leaves the result false.
            Class packageManagerClass = packageManager.getClass();
            try {
                Method method =
                        packageManagerClass.getMethod("shouldShowRequestPermissionRationale", String.class);
                if (!method.isAccessible()){
                    method.setAccessible(true);
                }
                isShow = (boolean)method.invoke(packageManager, permission);
            } catch (Exception e) {
            }
            return isShow;
        }

    }

    private void dispatchCallback() {
        // Re-checks all originally requested permissions rather than the denied subset, so the
        // outcome reflects the current state.
        List<String> deniedPermissions = getDeniedPermissions(mPermissions);
        if (deniedPermissions.isEmpty()) {
            callbackSucceed();
        } else {
            callbackFailed(deniedPermissions);
        }
    }

    private void callbackSucceed() {
        if (mGranted != null){
            // onGranted receives the full original list; if it throws, onDenied gets that same
            // list instead, and the exception is not rethrown.
            List<String> permissionList = Arrays.asList(mPermissions);
            try {
                mGranted.onResult(permissionList);
            }catch (Exception e){
                if(mDenied != null){
                    mDenied.onResult(permissionList);
                }
            }
        }
    }

    private void callbackFailed(List<String> permissions) {
        if (mDenied != null){
            mDenied.onResult(permissions);
        }
    }

    @Override
    public void onRequestCallback() {
        // Called by PermissionActivity when its flow ends; it reports the same way as
        // dispatchCallback.
        List<String> deniedPermissions = getDeniedPermissions(mPermissions);
        if (deniedPermissions.isEmpty()) {
            callbackSucceed();
        } else {
            callbackFailed(deniedPermissions);
        }

    }

}
