/*
 * Shows a retry screen over the web page when loading fails. The static isLive flag is set by
 * HyBirdForActivity.loadFail before starting it and again in onCreate, and cleared on retry and in
 * onDestroy, so only one copy opens at a time. The retry button broadcasts a retry action and
 * closes the screen; Back must be pressed twice within two seconds to end the process.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornetec.android.srm.utils.ActivityManager;

public class LoadingOrRetryActivity extends Activity {

    /**
     * True while this screen exists or is being started; HyBirdForActivity.loadFail checks it
     * before opening another.
     */
    public static boolean isLive = false;
    private Button mBtnRetry;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading_or_retry);
        isLive = true;

        mBtnRetry = (Button) findViewById(R.id.btnRetry);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.nornetec.android.srm.retry_receiver");
                sendBroadcast(intent);

                // Cleared before finish, so a failure reported right after the retry can open a
                // new screen even before onDestroy has run.
                isLive = false;
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        isLive = false;
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // exitTime starts at 0, so the first release always shows the toast; releases at t and
            // t+1500 ms exit, while t+2500 ms only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManager.clean();
                System.exit(0);
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }

        return flag;
    }
}
