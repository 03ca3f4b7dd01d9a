/*
 * Debug screen for editing the server, advert and boss base URLs and an H5 module version, then
 * restarting the app with them. On creation the fields are filled from saved preferences, with
 * string resources as the fallback, and the version field's hint shows the version from the stored
 * version record or, without one, the local version from QTools. Preset buttons only rewrite the
 * server and advert fields. Nothing is saved until the set button passes its checks; it then
 * writes the version and the three URLs, opens BootActivity and finishes the current activity.
 */
package com.nornetec.android.srm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.nornetec.android.srm.BootActivity;
import com.nornetec.android.srm.R;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

public class URLConfigDebugFragment extends AnimationFragment {

    private EditText mURLText;

    private EditText mAdvertText;

    private EditText mBossText;

    private EditText mVersionCode;

    /**
     * One listener serves all four buttons, branching on the clicked view's id; the presets leave
     * the boss field untouched.
     */
    private View.OnClickListener mURLSetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beta_btn:
                    mURLText.setText("https://srm-beta.example/");
                    mAdvertText.setText("http://ads-beta.example/");
                    break;
                case R.id.prod_btn:
                    mURLText.setText("https://srm.example/");
                    mAdvertText.setText("http://ads.example/");
                    break;
                case R.id.dev_btn:
                    mURLText.setText("https://srm-beta.example/");
                    mAdvertText.setText("http://ads-beta.example/");
                    break;
                case R.id.setBtn:
                    // An empty server field shows a toast and breaks out, so nothing is stored.
                    if (mURLText.getText().toString() == null
                            || mURLText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "服务器地址不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Checks run server, advert, boss in that order and only the first empty one
                    // is reported; an empty advert field reuses the server-address message and
                    // also saves nothing.
                    if (mAdvertText.getText().toString() == null
                            || mAdvertText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "服务器地址不能为空", Toast.LENGTH_SHORT).show();
                    } else if (mBossText.getText().toString() == null
                            || mBossText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Boss地址不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // The typed version is stored first, and all four writes happen before
                        // BootActivity is started.
                        saveModuleVersion();
                        SharepreferenceManager.setString(getActivity(), "serverUrl", mURLText.getText().toString());
                        SharepreferenceManager.setString(getActivity(), "advertUrl", mAdvertText.getText().toString());
                        SharepreferenceManager.setString(getActivity(), "bossUrl", mBossText.getText().toString());
                        Intent intent = new Intent(getActivity(), BootActivity.class);
                        startActivity(intent);
                        ActivityManager.clean();
                        getActivity().finish();
                        break;
                    }
            }
        }

    };

    public static URLConfigDebugFragment newInstance(@AnimationDirection int direction) {
        URLConfigDebugFragment fragment = new URLConfigDebugFragment();
        fragment.setDirection(direction);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before initData runs, since it writes into every EditText field.
        View view = inflater.inflate(R.layout.activity_server_url, null);
        view.findViewById(R.id.beta_btn).setOnClickListener(mURLSetListener);
        view.findViewById(R.id.prod_btn).setOnClickListener(mURLSetListener);
        view.findViewById(R.id.dev_btn).setOnClickListener(mURLSetListener);
        mURLText = (EditText) view.findViewById(R.id.url_edit_text);
        view.findViewById(R.id.setBtn).setOnClickListener(mURLSetListener);
        mVersionCode = (EditText) view.findViewById(R.id.etVersionCode);
        mAdvertText = (EditText) view.findViewById(R.id.advert_edit_text);
        mBossText = (EditText) view.findViewById(R.id.boss_text);
        initData();
        return view;
    }

    private void initData() {
        String url = SharepreferenceManager.getString(getActivity(), "serverUrl");
        // A null or empty saved value falls back to the resource default; for example, with no
        // saved serverUrl the field shows R.string.BASE_URL.
        if (url == null || url.equals("")) {
            url = getString(R.string.BASE_URL);
        }

        String advert_url = SharepreferenceManager.getString(getActivity(), "advertUrl");
        if (advert_url == null || advert_url.equals("")) {
            advert_url = getString(R.string.ADVERT_URL);
        }

        // The boss URL comes from QTools with no fallback here, so whatever it returns is shown as
        // is.
        String boss_url = QTools.getBossBaseUrl(getActivity());
        mURLText.setText(url);
        mAdvertText.setText(advert_url);
        mBossText.setText(boss_url);
        mVersionCode.setHint("当前H5版本号 : " + getModuleVersion());
    }

    private String getModuleVersion() {
        // Prefers the moduleVersion of the stored VERSION_INFO record and asks QTools for the
        // local version only when no record is stored.
        VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
        String moduleVersion;
        if (versionData != null) {
            moduleVersion = versionData.moduleVersion;
        } else {
            moduleVersion = QTools.getLocalModuleVersin(getActivity());
        }
        return moduleVersion;
    }

    private void saveModuleVersion() {
        String moduleVersion = mVersionCode.getText().toString();
        // An empty field leaves the version untouched, and with no stored record the typed value
        // is dropped, since only an existing record is updated and saved back.
        if (moduleVersion != null && !TextUtils.isEmpty(moduleVersion)) {
            VersionDataResult versionData = (VersionDataResult) DataStore.getData(Constant.VERSION_INFO, VersionDataResult.class);
            if (versionData != null) {
                versionData.moduleVersion = moduleVersion;
                DataStore.saveData(Constant.VERSION_INFO, versionData);
            }
        }
    }


}
