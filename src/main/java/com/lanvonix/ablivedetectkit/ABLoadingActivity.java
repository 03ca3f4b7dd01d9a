/*
 * Shows a loading layout with its entry and exit animations turned off, and keeps it up until a
 * local broadcast with the action "endabloading" arrives, which finishes it. The receiver is
 * registered in onCreate and removed in onDestroy. Any code in the same process can therefore
 * close the loading page by sending that action through LocalBroadcastManager, without holding a
 * reference to the activity.
 */
package com.lanvonix.ablivedetectkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 类描述：活体过程中loading界面的Activity
 * 注册该Activity的broadcast，以便外部可以控制结束当前的loading页面
 */
public class ABLoadingActivity extends FragmentActivity {


    EndLoadingReceiver endLoadingReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.ab_activity_loading_layout);

        new Intent();
        IntentFilter intentFilter = new IntentFilter("endabloading");
        endLoadingReceiver = new EndLoadingReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(endLoadingReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (endLoadingReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(endLoadingReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations after finishing turns off the exit transition, matching
        // the entry transition turned off in onCreate.
        overridePendingTransition(0, 0);
    }

    class EndLoadingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ABLoadingActivity.this.finish();
        }
    }
}
