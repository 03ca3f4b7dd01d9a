/*
 * A guidance screen that opens with a slide-up animation when started from an Activity. It shows a
 * white status bar on Lollipop and later, and on any finish() writes false under a
 * shared-preference key. The "know" button only calls finish.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

public class TranslateGuidanceActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, TranslateGuidanceActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
        // The custom transition can only be applied through an Activity, so other contexts get the
        // default animation.
        if(context instanceof  Activity){
            ((Activity) context).overridePendingTransition(R.anim.implus_push_up_in, R.anim.implus_push_down_out);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if(CompatUtils.isLollipopCompatible()){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this,true);
        }
        setContentView(R.layout.implus_activity_translate_guidance);
    }

    public void onClickKnow(View view){
        finish();
    }

    @Override
    public void finish() {
        // Every exit that goes through finish(), including onClickKnow and default back handling,
        // stores false under this key.
        SharedPreferencesUtils.put(this, "show_translate_tip_key",false);
        super.finish();
    }
}
