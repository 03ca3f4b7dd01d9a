/*
 * Opens the splash advert's URL in a Crosswalk view under a titled navigation bar. The back arrow
 * and a back press with no page history left both go through close, which returns RESULT_OK.
 */
package com.nornetec.android.srm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.xwalk.core.XWalkView;

/**
 * Shows the splash advert's page (extra url). Leaving it returns RESULT_OK to BootActivity, which
 * then goes on to the home page.
 */
public class AdvertWebActivity extends BaseActivity {
    private XWalkView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared ahead of super.onCreate, so it is already false when the base setup runs for
        // this screen.
        needLocation = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_web);
        findViewById(R.id.llNaviBar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvNaviTitle)).setText("活动详情");
        findViewById(R.id.tvNaviBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mWebView = (XWalkView) findViewById(R.id.xwvAdvert);
        mWebView.load(getIntent().getStringExtra("url"), null);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and leaves the screen only once that history is
        // used up.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the Crosswalk view before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
