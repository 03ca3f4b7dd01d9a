/*
 * Sets up Bugly crash reporting and attaches user details to its reports. initBugly reads the
 * current process name from /proc and lets only the main process upload, or any process whose name
 * cannot be read. It then starts the SDK with debug mode off. initReportParams is called
 * separately with a ReportParams holder and sets the user id plus four custom key-value fields.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 关于Bugly初始化的帮助类
 */
public class BuglyHelper {

    private static final String QAPPID = "YOUR_BUGLY_APP_ID";

    public static void initBugly(Context cont){
        if (cont == null){
            return;
        }
        // The application context is used so the SDK does not keep a reference to an activity
        // passed in.
        Context ctx = cont.getApplicationContext();
        String packageName = ctx.getPackageName();
        // 获取当前运行进程名
        String processName = getProcessName(android.os.Process.myPid());

        // 只在主进程上报
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
        // The main process is named after the package, e.g. "com.app". A secondary process such as
        // "com.app:push" gets false and does not upload; a null name allows uploads.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        // 第三个参数为 SDK 调试模式开关, 调试模式的行为特性如下:
        // 输出详细的 Bugly SDK 的 Log;
        // 每一条 Crash 都会被立即上报;
        // 自定义日志将会在 Logcat 中输出。
        // 建议在测试阶段建议设置成 true , 发布时设置为 false 。
        CrashReport.initCrashReport(ctx, QAPPID, false, strategy);
    }

    /**
     * params must not be null; only context is checked before its getters are called.
     */
    public static void initReportParams(Context context,ReportParams params){
        if (context == null){
            return;
        }
        CrashReport.setUserId(params.getUserId());
        CrashReport.putUserData(context,"userName",params.getUserName());
        CrashReport.putUserData(context,"loginNo",params.getLoginNo());
        CrashReport.putUserData(context,"nickName",params.getNickName());
        CrashReport.putUserData(context,"displayName",params.getDisplayName());
    }

    /**
     * /proc/<pid>/cmdline holds the process name followed by NUL padding. trim strips characters
     * up to U+0020, NUL included, so the result compares cleanly with the package name.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Runs whether or not the read succeeded; a failure to close is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Plain holder for the five user fields that initReportParams sends to Bugly, filled through
     * the constructor or the setters.
     */
    public static class ReportParams{

        private String userId;
        private String userName;
        private String loginNo;
        private String nickName;
        private String displayName;

        public ReportParams(String userId, String userName, String loginNo, String nickName, String displayName) {
            this.userId = userId;
            this.userName = userName;
            this.loginNo = loginNo;
            this.nickName = nickName;
            this.displayName = displayName;
        }

        public ReportParams() {
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getLoginNo() {
            return loginNo;
        }

        public String getNickName() {
            return nickName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setLoginNo(String loginNo) {
            this.loginNo = loginNo;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

}
