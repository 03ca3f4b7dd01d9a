/*
 * Shows a name and password form and, on a tap, sends those values as a login request; a
 * successful reply opens BossHotelListActivity with the returned user fields as extras. The click
 * handler checks the input, loginBoss builds the request, and its anonymous callback either parses
 * the JSON reply or shows a failure toast. The fragment keeps no state beyond its three views.
 */
package com.nornetec.android.srm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornetec.android.srm.BossHotelListActivity;
import com.nornetec.android.srm.R;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.XHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试用的后台登录 fragment
 */
public class BackgroundLoginFragment extends AnimationFragment {

    /**
     * These fields are read on each tap and are assigned in onCreateView, so the click listener
     * can only run after that method has finished.
     */
    private EditText etName;
    private EditText etPassword;

    private Button btnLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the name field, the password field and the login button looked
        // up just below.
        View view = inflater.inflate(R.layout.fragment_debug_back_login, null);
        etName = (EditText) view.findViewById(R.id.etName);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String password = etPassword.getText().toString();
                // Both fields must hold text: TextUtils.isEmpty is true for "", so a blank field
                // stops here with a toast and no request is sent. Whitespace-only text still
                // passes.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginBoss(name, password);
            }
        });
        return view;
    }

    /**
     * Factory that passes the animation direction to setDirection before the fragment is returned
     * for attaching.
     */
    public static BackgroundLoginFragment newInstance(@AnimationDirection int direction) {
        BackgroundLoginFragment fragment = new BackgroundLoginFragment();
        fragment.setDirection(direction);
        return fragment;
    }

    private void loginBoss(String name, String password) {
        // 这里请求后台登录
        Map<String, String> params = new HashMap<>();
        // The typed values go out unchanged as loginNo and password, and source is always the
        // fixed value app.
        params.put("loginNo", name);
        params.put("password", password);
        params.put("source", "app");
        // The endpoint path is appended to whatever base URL QTools.getBossBaseUrl returns for the
        // current activity.
        String url = QTools.getBossBaseUrl(getActivity()) + "/v2/m/api/app/boss/login.do";
        XHelper.getStringByPost(url, new XHelper.XProgressCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty body, or any code other than the string "0000", falls through with
                    // no toast and no navigation, so the form stays on screen.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        String responseCode = jsonObject.optString("code");
                        if ("0000".equals(responseCode)) {

                            // optString returns an empty string for an absent key, so a missing
                            // field reaches the next activity as "" rather than null.
                            JSONObject loginContent = jsonObject.optJSONObject("data");
                            String userId = loginContent.optString("userId");
                            String userName = loginContent.optString("userName");
                            String loginNo = loginContent.optString("loginNo");
                            String nickName = loginContent.optString("nickName");
                            String displayName = loginContent.optString("displayName");
                            String userImgUrl = loginContent.optString("userImgUrl");
                            String token = loginContent.optString("token");

                            // Each extra is keyed by the same name as the JSON field it was read
                            // from.
                            Intent hotelListIntent = new Intent(getActivity(), BossHotelListActivity.class);
                            hotelListIntent.putExtra("userId", userId);
                            hotelListIntent.putExtra("userName", userName);
                            hotelListIntent.putExtra("loginNo", loginNo);
                            hotelListIntent.putExtra("nickName", nickName);
                            hotelListIntent.putExtra("displayName", displayName);
                            hotelListIntent.putExtra("userImgUrl", userImgUrl);
                            hotelListIntent.putExtra("token", token);
                            startActivity(hotelListIntent);
                        }
                    }
                } catch (JSONException e) {
                    // new JSONObject is the only call here that throws JSONException, so only a
                    // body that is not valid JSON reaches this toast, which shows the exception
                    // text.
                    Toast.makeText(getActivity(), "数据异常 " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // isOnCallback is not looked at. Every failure gets the same toast with the
                // throwable text.
                Toast.makeText(getActivity(), "登录失败 " + throwable.toString(), Toast.LENGTH_SHORT).show();
            }
        }, params);

    }
}
