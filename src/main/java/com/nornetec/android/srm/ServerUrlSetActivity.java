/*
 * Lets the user choose or type the server base URL, saves it under "serverUrl" and restarts from
 * BootActivity. On opening, the field shows the saved address, or the BASE_URL resource when none
 * is saved. For addresses on the two known hosts it also posts to a version endpoint, and if the
 * reply's code is "0000" with a non-empty data.domainUrl, that domain is put in. The preset
 * buttons only fill the field; only the set button saves.
 */
package com.nornetec.android.srm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.android.srm.utils.XHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrlSetActivity extends BaseActivity {

    private EditText UrlText;
    /**
     * Static and rebuilt on each initData, with "SRM" as its only key; it holds the address last
     * put into the field automatically, so a user's edit can be detected.
     */
    private static HashMap<String,String> urlDomainMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_url);
        // 联调、测试、生产
        findViewById(R.id.beta_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.prod_btn).setOnClickListener(new UrlSetClickListener());
        findViewById(R.id.dev_btn).setOnClickListener(new UrlSetClickListener());

        UrlText = (EditText) findViewById(R.id.url_edit_text);
        findViewById(R.id.setBtn).setOnClickListener(new UrlSetClickListener());

        initData();
    }

    private void initData(){
        String url  =  SharepreferenceManager.getString(this, "serverUrl");
        if (url == null || url.equals("")) {
            url = getString(R.string.BASE_URL);
        }
        urlDomainMap = new HashMap<String,String>();
        urlDomainMap.put("SRM",url);
        if (url.contains("hotelhost") || url.contains("partner.example")){
            url = url + "/v2/m/api/version/getHttpRootDomain";
            // Sent empty; the request carries no extra headers.
            Map<String, String> header = new HashMap<String, String>();
            XHelper.getStringByPost(url, new XHelper.XProgressCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        if ("0000".equals(jsonObject.optString("code"))) {
                            String domainUrl=jsonObject.optJSONObject("data").optString("domainUrl");
                            if (domainUrl != null && !domainUrl.equals("")){
                                // Only the untouched initial address is replaced; a user's own entry stays.
                                if (UrlText.getText().toString().equals(urlDomainMap.get("SRM"))) {
                                    UrlText.setText(domainUrl);
                                }
                                // The map takes the server domain even when the field is left
                                // alone, so later comparisons use the new value.
                                urlDomainMap.put("SRM",domainUrl);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

            }, header);
        }
        UrlText.setText(urlDomainMap.get("SRM"));

    }

    private class UrlSetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 联调
                case R.id.beta_btn:
                    UrlText.setText("https://srmweb.beta.partner.example/");
                    break;
                // 生产
                case R.id.prod_btn:
                    UrlText.setText("https://srm.hotelhost.example/");
                    break;
                // 测试
                case R.id.dev_btn:
                    UrlText.setText("https://srmweb.beta.partner.example/");
                    break;
                case R.id.setBtn:
                    // An empty field shows a toast and saves nothing; a non-empty one is stored,
                    // BootActivity is started, ActivityManager.clean is called and this screen
                    // finishes.
                    if (UrlText.getText().toString() != null && !UrlText.getText().toString().equals("")) {
                        SharepreferenceManager.setString(ServerUrlSetActivity.this, "serverUrl", UrlText.getText().toString());
                        Intent i = new Intent(ServerUrlSetActivity.this, BootActivity.class);
                        startActivity(i);
                        ActivityManager.clean();
                        finish();
                    }else {
                        Toast.makeText(ServerUrlSetActivity.this, "服务器地址不能为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
