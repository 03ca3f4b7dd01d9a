/*
 * Downloads the file named by extra url into cacheDir/document, parses it on a new thread and
 * shows it on the UI thread. Subclasses supply parse, which runs in the background, and show,
 * which runs on the UI thread; whatever parse returns is the only thing passed between them. The
 * status line shows loading or the error text and is hidden once content is shown. The title is
 * extra naviBarTitle, or the URL's last path segment when that is empty.
 */
package com.nornetec.android.srm;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.android.srm.utils.XHelper;

import java.io.File;

/**
 * Base of ReadExcelActivity and ReadWordActivity: downloads the document that extra url names
 * into the cache, parses it off the main thread and shows the result in the content column.
 */
public abstract class ReadDocumentActivity extends BaseActivity {
    private TextView mStatus;
    private LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needLocation = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_document);
        mStatus = (TextView) findViewById(R.id.tvDocStatus);
        mContent = (LinearLayout) findViewById(R.id.llDocContent);

        final String url = getIntent().getStringExtra("url");
        // The last path segment gives both the default title and the cached file name. A URL with
        // no path gives null here, and new File(null) then throws.
        String name = Uri.parse(url).getLastPathSegment();
        String title = getIntent().getStringExtra("naviBarTitle");
        findViewById(R.id.llNaviBar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvNaviTitle)).setText(TextUtils.isEmpty(title) ? name : title);
        findViewById(R.id.tvNaviBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStatus.setText("正在加载文档...");
        File dir = new File(getCacheDir(), "document");
        dir.mkdirs();
        // new File(name).getName() keeps only the final name component, so the target stays
        // directly inside the document folder.
        XHelper.getFileByGet(url, new File(dir, new File(name).getName()).getPath(), new XHelper.XProgressCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                // Hands the downloaded file to a background thread for parsing.
                parseInBackground(file);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A download error is shown in the status line and the screen stays open.
                mStatus.setText("文档加载失败 " + throwable.getMessage());
            }
        });
    }

    private void parseInBackground(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object document = parse(file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing may end after the user has left, and skipping show then
                            // keeps views from being added to a finishing activity.
                            if (!isFinishing()) {
                                mStatus.setVisibility(View.GONE);
                                show(document, mContent);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any parse failure, checked or unchecked, is reported in the status line on
                    // the UI thread instead of ending the thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatus.setText("文档无法打开 " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs off the main thread.
     */
    protected abstract Object parse(File file) throws Exception;

    /**
     * Called on the UI thread with whatever parse returned, and only while the activity is not
     * finishing.
     */
    protected abstract void show(Object document, LinearLayout content);
}
