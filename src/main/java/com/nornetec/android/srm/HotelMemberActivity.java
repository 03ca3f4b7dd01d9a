/*
 * Lists the accounts of one hotel and lets the user switch into one of them. On start it posts the
 * hotel id, hotel name and a boss token from the launching intent to queryHotelAccount.do. When
 * the reply code is "0000" it fills the list from the "data" array; parse or network errors show a
 * toast. Tapping a row posts that member's guid to goBoss.do, and a "0000" reply with a data
 * object yields a token. The stored login state is then wiped, the activity stack cleared and the
 * web login page opened with the member's details.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nornetec.android.srm.adapter.HotelMemberAdapter;
import com.nornetec.android.srm.model.HotelBossWebInfo;
import com.nornetec.android.srm.model.HotelInfo;
import com.nornetec.android.srm.model.HotelMemberInfo;
import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.android.srm.utils.XHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelMemberActivity extends Activity {
    private ListView listView;
    /**
     * Backing data for the adapter. Rows are appended in the query callback and read by position
     * on item click, so row order matches list order.
     */
    private ArrayList<HotelMemberInfo> list;
    private HotelMemberAdapter adapter;
    private HotelInfo info;
    private String hotelNo;
    private String hotelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_member);

        // The caller must pass a HotelInfo under "hotelInfo"; its number and name are sent as
        // request parameters.
        info = (HotelInfo) getIntent().getSerializableExtra("hotelInfo");
        hotelNo = info.hotelNo;
        hotelName = info.hotelName;

        list = new ArrayList<>();

        adapter = new HotelMemberAdapter(this, list);
        // listView is already set here because setContentView above runs onContentChanged, which
        // looks it up.
        listView.setAdapter(adapter);

        Map<String, String> map = new HashMap<>();
        map.put("hotelId", hotelNo);
        map.put("hotelName", hotelName);
        map.put("token", getIntent().getStringExtra("bossToken"));

        XHelper.getStringByPost(QTools.getBossBaseUrl(this) + "/v2/m/api/app/boss/queryHotelAccount.do", new XHelper.XProgressCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // An empty reply, or a reply code other than "0000", leaves the list empty with no
                // message.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        String code = obj.optString("code");
                        if ("0000".equals(code)) {
                            JSONArray data = obj.optJSONArray("data");
                            // A missing or non-array "data" gives null, which ends the loop at
                            // once.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject member_json = data.optJSONObject(i);

                                HotelMemberInfo memberInfo = new HotelMemberInfo();
                                memberInfo.userGuid = member_json.optString("userGuid");
                                memberInfo.loginAccount = member_json.optString("loginAccount");
                                memberInfo.name = member_json.optString("name");
                                memberInfo.nickName = member_json.optString("nickname");

                                list.add(memberInfo);
                            }
                            // Called once after all rows are appended, so the list redraws a
                            // single time.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(HotelMemberActivity.this, "数据异常 " + e.toString(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(HotelMemberActivity.this, "数据异常 " + throwable.toString(), Toast.LENGTH_SHORT).show();
            }
        }, map);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The admin user id comes from the "userId" intent extra; the selected row's guid
                // is sent as the account to switch into.
                Map params = new HashMap();
                params.put("adminUserId", getIntent().getStringExtra("userId"));
                params.put("mockUserId", list.get(position).userGuid);
                params.put("token", getIntent().getStringExtra("bossToken"));

                XHelper.getStringByPost(QTools.getBossBaseUrl(HotelMemberActivity.this) + "/v2/m/api/app/boss/goBoss.do", new XHelper.XProgressCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject obj = new JSONObject(s);
                                String code = obj.optString("code");
                                if ("0000".equals(code)) {
                                    JSONObject dataObj = obj.optJSONObject("data");
                                    // A success code without a data object is treated as a failed
                                    // switch.
                                    if (dataObj == null) {
                                        Toast.makeText(HotelMemberActivity.this, "跳转失败 ", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String token = dataObj.optString("token");
                                    // position is the final parameter captured by this callback,
                                    // so it still points at the tapped row when the reply arrives.
                                    HotelMemberInfo info = list.get(position);
                                    HotelBossWebInfo webInfo = new HotelBossWebInfo();
                                    webInfo.loginNo = info.loginAccount;
                                    webInfo.token = token;
                                    webInfo.userId = info.userGuid;
                                    webInfo.userName = info.name;
                                    webInfo.displayName = "aaa";
                                    startBossWeb(webInfo);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(HotelMemberActivity.this, "跳转失败 " + e.toString(), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Toast.makeText(HotelMemberActivity.this, "跳转失败 " + throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                }, params);
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs during setContentView, before the rest of onCreate, so listView exists by the time
        // the adapter is attached.
        listView = (ListView) findViewById(R.id.lvHotelAccount);
    }

    private void startBossWeb(HotelBossWebInfo info) {
        // Turns push off and blanks the same three preference keys that the web bridge's logout
        // clears, ending the current session before the chosen account's page opens.
        JpushUtils.getInstance(this).setCanPush(false);
        SharepreferenceManager.setString(this, "userInfo", "");
        SharepreferenceManager.setString(this, "jpush_alias_key", "");
        SharepreferenceManager.setBoolean(this, "is_logined", false);

        // The stack is cleared and this screen finished before WebActivity starts, so the login
        // page opens without the earlier screens. The member details travel with it in the webInfo
        // extra, alongside the isBoss flag.
        ActivityManager.clean();
        finish();
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://web.example/srm_hy/html/login.html");
        intent.putExtra("isBoss", true);
        intent.putExtra("webInfo", info);
        startActivity(intent);
    }
}
