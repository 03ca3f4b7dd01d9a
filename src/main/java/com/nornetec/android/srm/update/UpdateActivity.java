/*
 * Screen that runs a module update in the foreground, or, with showFlag set, only shows the
 * finished state. Its background is an image file named in DataStore under the module version,
 * falling back to a bundled drawable, and it is scaled to fill the image view once laid out. The
 * download writes hy.zip to the store path and shows progress in the bar and text. On success
 * UpdateHelper unpacks the package, the version data is saved with the installed app version, and
 * a done button reopens the boot screen. On failure a retry button repeats the download.
 */
package com.nornetec.android.srm.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetec.android.srm.R;
import com.nornetec.android.srm.SrmApplication;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.DebugUtil;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.XHelper;

import java.io.File;

public class UpdateActivity extends AppCompatActivity {
    private TextView updateProgressText;
    private ProgressBar updateProgressBar;
    private Button errorBtn;
    private Button doneBtn;

    /**
     * True when the screen is started only to show the completed state; then no download runs and
     * data may be absent.
     */
    private boolean justShow = false;
    private ImageView imageView;
    private Drawable drawable = null;

    private VersionDataResult data;

    /**
     * Set when no stored image could be decoded; a successful update then also marks
     * HAS_NEW_FUNCTION.
     */
    private boolean useDefualtImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        justShow = getIntent().getBooleanExtra("showFlag", false);

        setContentView(R.layout.activity_update_layout);

        data = getIntent().getParcelableExtra(Constant.VERSION_INFO);

        initView();

        if (!justShow) {
            beginDownload();
        } else {
            updateProgressBar.setVisibility(View.INVISIBLE);
            updateProgressText.setVisibility(View.INVISIBLE);

            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setEnabled(true);
        }
    }

    private void initView() {

        updateProgressText = (TextView) findViewById(R.id.update_progress_title);
        updateProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        errorBtn = (Button) findViewById(R.id.errorBtn);
        doneBtn = (Button) findViewById(R.id.doneBtn);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.UPDATE_VERSION.set(true);

                if (!justShow) {
                    ActivityManager.cleanOther(UpdateActivity.this);
                    QTools.openBoot(UpdateActivity.this);
                    finish();
                } else {
                    ActivityManager.cleanOther(UpdateActivity.this);
                    QTools.openBoot(UpdateActivity.this);
                    finish();
                }

                // Clears all UpdateHelper flags, including ignoreUpdate, after the screen is
                // finished.
                UpdateHelper.resetData();
            }
        });

        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorBtn.setVisibility(View.INVISIBLE);
                errorBtn.setEnabled(false);

                // Retries with the same data and target file; the button stays hidden until the
                // next error.
                beginDownload();
            }
        });

        // The image name is looked up under the incoming module version, or under the installed
        // module version when no data was passed.
        String imageName = null;
        if (data != null) {
            imageName = DataStore.getString(data.moduleVersion, null);
        } else {
            imageName = DataStore.getString(QTools.getModuleVersion(), null);
        }

        if (!TextUtils.isEmpty(imageName)) {
            // The name is appended to the store path without a separator.
            File file = new File(QTools.getStorePath(UpdateActivity.this) + imageName);
            if (file.exists()) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution.
                op.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), op);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(getResources(), bitmap);
                }
            }
        }

        if (drawable == null) {
            useDefualtImage = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.drawable.default_bg, null);
            } else {
                drawable = getResources().getDrawable(R.drawable.default_bg);
            }
        }

        imageView = (ImageView) findViewById(R.id.update_img);

        // 根据图片宽高 / imageview宽高 进行缩放图片 保证展现效果
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the scaling runs only on the first draw, after the view has
                // its size.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                int dW = drawable.getIntrinsicWidth();
                int dH = drawable.getIntrinsicHeight();


                int screenW = imageView.getWidth();
                int screenH = imageView.getHeight();

                float scale;
                float dx = 0, dy = 0;
                // Scales by the axis that fills the view with no gaps. A 1000x500 image in a
                // 500x1000 view has ratio 2 > 0.5, so scale = 1000/500 = 2, and the 2000x1000
                // result fills the height with the extra width past the right edge. A 500x1000
                // image in a 1000x1000 view takes the width branch: scale = 1000/500 = 2, giving
                // 1000x2000, and dx = max(0, (1000 - 1000) / 2) = 0.
                if ((float) dW / dH > (float) screenW / screenH) {
                    scale = (float) screenH / dH;
                } else {
                    scale = (float) screenW / dW;
                    dx = Math.max(0, (screenW - dW * scale) / 2);
                }


                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);

                imageView.setImageMatrix(matrix);
                imageView.setImageDrawable(drawable);
                return true;
            }
        });

    }


    private void beginDownload() {
        // Relies on data from the start intent for the URL; the file goes to the same hy.zip path
        // that UpdateHelper.upDateLocalModule reads.
        DebugUtil.appendText("Download URL By XUtils ：" + data.url, SrmApplication.DEBUG_LOADING_PATH);
        XHelper.getFileByGet(data.url, QTools.getStorePath(UpdateActivity.this) + "/hy.zip", new XHelper.XProgressCallBack<File>() {
            @Override
            public void onLoading(long max, long now, boolean isUploading) {
                // Computed in long before the cast, so large byte counts do not overflow: 500000
                // of 2000000 bytes gives 50000000 / 2000000 = 50%.
                updateProgressBar.setProgress((int) (now * 100 / max));
                updateProgressText.setText("完成更新" + (int) (now * 100 / max) + "%");
            }

            @Override
            public void onSuccess(File file) {
                updateProgressBar.setProgress(100);
                updateProgressText.setText("正在升级组件");

                UpdateHelper updateHelper = new UpdateHelper(UpdateActivity.this);
                // A false result from copying or unpacking is shown as a download failure, with
                // the retry button.
                boolean done = updateHelper.upDateLocalModule();
                if (!done) {
                    updateProgressText.setText("下载失败");
                    errorBtn.setVisibility(View.VISIBLE);
                    errorBtn.setEnabled(true);
                } else {
                    try {
                        PackageManager manager = UpdateActivity.this.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(UpdateActivity.this.getPackageName(), 0);
                        // The saved version data carries the installed app versionName; if the
                        // package lookup throws, nothing is saved and the update still counts as
                        // done.
                        data.appVersion = "" + info.versionName;

                        DataStore.saveData(Constant.VERSION_INFO, data);
                    } catch (Exception e) {
                    }

                    updateProgressText.setText("更新完毕");

                    doneBtn.setVisibility(View.VISIBLE);
                    doneBtn.setEnabled(true);

                    if (useDefualtImage) {
                        DataStore.saveString(Constant.HAS_NEW_FUNCTION, "1");
                    }
                }
            }

            @Override
            public void onStarted() {
                super.onStarted();
                // Resets the bar whenever a download, including a retry, starts.
                updateProgressBar.setProgress(0);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                updateProgressText.setText("下载失败");
                errorBtn.setVisibility(View.VISIBLE);
                errorBtn.setEnabled(true);
            }

        });
    }
}
