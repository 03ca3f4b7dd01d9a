/*
 * Handles taps on notifications posted by NotificationHelper. It parses the stored "config"
 * preference into notice configurations, finds the first entry whose noticeType matches the push
 * extra's messageType, and builds a small JSON string with that entry's url, an optional param and
 * the message type. When the app is in the background, its activities are cleared and the boot
 * screen reopens with the JSON as "openTab". In the foreground, the JSON goes out as a local
 * broadcast under the switch action. Any parse or lookup failure is caught and only printed.
 */
package com.nornetec.android.srm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornetec.android.srm.SrmApplication;
import com.nornetec.android.srm.model.NoticeConfigResult;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeActionReceiver extends BroadcastReceiver {
    /**
     * NotificationHelper attaches this action to each notification's content intent, so a tap
     * lands here.
     */
    public static String ACTION_DEFAULT_MESSAGE = "com.nornetec.srm.default.message";

    /**
     * Action for switch to different tab of app
     */
    public static String ACTION_SWITCH_MESSAGE = "com.nornetec.srm.switch.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if (ACTION_DEFAULT_MESSAGE.equals(action)) {
                String configStr = SharepreferenceManager.getString(context, "config");

                Gson gson = new Gson();
                NoticeConfigResult noticeConfigs = gson.fromJson(configStr, NoticeConfigResult.class);

                // Without stored config, extras or a configuration list there is nothing to match,
                // so the tap is dropped.
                if (noticeConfigs == null || intent.getExtras() == null || noticeConfigs.noticeConfigList == null) {
                    return;
                }
                String extraString = intent.getExtras().getString("cn.jpush.android.EXTRA");
                // extra must contain the key messageType
                if (TextUtils.isEmpty(extraString) || !extraString.contains("messageType")) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(extraString);

                NoticeConfigResult.NoticeConfig openConfig = null;
                for (NoticeConfigResult.NoticeConfig config : noticeConfigs.noticeConfigList) {
                    // jsonObject.get returns the raw JSON value, so a match needs messageType to
                    // be a JSON string equal to noticeType; a numeric messageType comes back as a
                    // number and never matches.
                    if (config.noticeType.equals(jsonObject.get("messageType"))) {
                        openConfig = config;
                        break;
                    }
                }

                if (openConfig != null) {
                    String needParamValue = extraString.contains("\"param\":") ? jsonObject.getString("param") : null;

                    // For url "a/b", param "7" and messageType "X" this yields
                    // {"url":"a/b","param":"7","messageType":"X"}; with no param the param pair is
                    // left out.
                    String openTab = "{\"url\":" + "\"" + openConfig.url + (TextUtils.isEmpty(needParamValue) ? "" : "\",\"param\":" + "\"" + needParamValue)
                            + "\",\"messageType\":\"" + jsonObject.get("messageType") + "\"}";

                    if (SrmApplication.isAppGoBackGround) {
                        ActivityManager.clean();
                        Map<String, String> map = new HashMap<>();
                        map.put("openTab", openTab);
                        QTools.openBoot(context, map, Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        Intent intenbroadcast = new Intent(ACTION_SWITCH_MESSAGE);
                        intenbroadcast.putExtra("json", openTab);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        localBroadcastManager.sendBroadcast(intenbroadcast);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
