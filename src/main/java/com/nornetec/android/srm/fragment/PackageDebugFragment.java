/*
 * Debug screen that builds a package download URL and hands it to UpdateActivity. Typing a version
 * shows mBaseURL + version + ".zip" in the preview, while typing in the URL field replaces the
 * preview with the raw text, so whichever field changed last sets the URL. The download button
 * copies the preview text into a VersionDataResult and starts UpdateActivity in a new, cleared
 * task.
 */
package com.nornetec.android.srm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetec.android.srm.R;
import com.nornetec.android.srm.update.UpdateActivity;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.QTools;

public class PackageDebugFragment extends AnimationFragment {
    private EditText mInputVersionView;
    private TextView mPreviewURLView;
    private EditText mInputURLView;
    private Button mDownloadPackage;

    /**
     * Read from the download_url_base string resource in onCreateView; the version watcher puts it
     * in front of each typed version.
     */
    private String mBaseURL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_package, null);
        mPreviewURLView = (TextView) view.findViewById(R.id.tvPreviewURL);
        mInputVersionView = (EditText) view.findViewById(R.id.etInputVersion);
        mInputURLView = (EditText) view.findViewById(R.id.etInputURL);
        mDownloadPackage = (Button) view.findViewById(R.id.btnDownloadPackage);
        // The watchers and the click listener are field initializers, so they already exist when
        // they are attached here.
        mInputURLView.addTextChangedListener(mInputURLViewWatcher);
        mInputVersionView.addTextChangedListener(mInputVersionViewWatcher);
        mDownloadPackage.setOnClickListener(mDownloadClickListener);
        // mBaseURL is set after the watcher is attached, but the watchers only fire on later
        // edits, so it is loaded before its first use.
        mBaseURL = getActivity().getResources().getString(R.string.download_url_base);
        return view;
    }

    public static PackageDebugFragment newInstance(@AnimationDirection int direction) {
        PackageDebugFragment fragment = new PackageDebugFragment();
        fragment.setDirection(direction);
        return fragment;
    }

    private TextWatcher mInputVersionViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The preview is rebuilt from the whole current text on every edit. With base B and input
        // 2.1 it becomes B2.1.zip, and clearing the field leaves the base followed by .zip.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringBuilder builder = new StringBuilder();
            builder.append(mBaseURL)
                    .append(s)
                    .append(".zip");
            mPreviewURLView.setText(builder);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mInputURLViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the typed URL word for word, overwriting any URL built from the version field.
            mPreviewURLView.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The VersionDataResult from QTools has its url replaced with the preview text, and
            // its other fields are sent as returned.
            VersionDataResult data = QTools.getVersionDataResult();
            data.url = mPreviewURLView.getText().toString();
            Intent intent = new Intent();
            intent.putExtra(Constant.VERSION_INFO, data);
            intent.setClass(getActivity(), UpdateActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task before UpdateActivity
            // starts, so pressing back does not return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        }
    };
}
