/*
 * Search screen listing hotels for a boss account. Each edit of the input posts a query with the
 * token and userId from the launching intent, and the reply replaces the list shown by the
 * adapter. Tapping a row opens HotelMemberActivity with the chosen HotelInfo, the userId and the
 * token passed on as bossToken.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nornetec.android.srm.adapter.HotelResultAdapter;
import com.nornetec.android.srm.model.HotelInfo;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.XHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossHotelListActivity extends Activity {

  private ImageView ivBack;
  private ImageView ivClear;
  private EditText etInput;
  private ListView lvResult;
  private ArrayList<HotelInfo> result;
  private HotelResultAdapter adapter;
  /**
   * Always the first page of up to 30 results; neither value changes in this class.
   */
  private int pageNum = 0;
  private int pageSize = 30;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setContentView triggers onContentChanged, which binds the views, so lvResult, etInput and
    // the rest are set before the lines below use them.
    setContentView(R.layout.activity_boss_hotel_list);

    result = new ArrayList<>();
    adapter = new HotelResultAdapter(this, result);
    lvResult.setAdapter(adapter);
    lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(BossHotelListActivity.this, HotelMemberActivity.class);
        // result is the adapter's backing list, so position indexes the row currently shown.
        intent.putExtra("hotelInfo", result.get(position));
        intent.putExtra("userId", getIntent().getStringExtra("userId"));
        intent.putExtra("bossToken", getIntent().getStringExtra("token"));
        BossHotelListActivity.this.startActivity(intent);
      }
    });
    etInput.addTextChangedListener(textWatcher);
    ivClear.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clearing fires afterTextChanged with empty text.
        etInput.setText("");
      }
    });
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  private TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      // No request for empty input; the list keeps its last results.
      if (TextUtils.isEmpty(s)) {
      } else {
        // Raw map because the values mix strings, a boolean and ints.
        Map map = new HashMap<>();
        map.put("token", getIntent().getStringExtra("token"));
        final String query = s.toString();
        map.put("hotelName", query);
        map.put("ignoreTest", false);
        map.put("currentUid", getIntent().getStringExtra("userId"));
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        XHelper.getStringByPost(QTools.getBossBaseUrl(BossHotelListActivity.this) + "/v2/m/api/app/boss/queryHotels.do",
            new XHelper.XProgressCallBack<String>() {
              @Override public void onSuccess(String s) {
                // Replies can arrive out of order; one whose query no longer matches the current
                // text is dropped, so only the latest search fills the list.
                if (!query.equals(etInput.getText().toString())) {
                  return;
                }
                if (!TextUtils.isEmpty(s)) {
                  // Cleared before parsing, so a code other than "0000" or an unparsable body
                  // leaves the list empty.
                  result.clear();
                  try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    if ("0000".equals(code)) {
                      JSONArray array = obj.optJSONArray("data");
                      // A missing data array is treated as no hotels.
                      for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject hotel_json = array.optJSONObject(i);
                        HotelInfo info = new HotelInfo();
                        info.hotelNo = hotel_json.optString("hotelNo");
                        info.hotelName = hotel_json.optString("hotelName");
                        result.add(info);
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  adapter.notifyDataSetChanged();
                } else {
                  result.clear();
                  adapter.notifyDataSetChanged();
                }
              }

              @Override public void onError(Throwable throwable, boolean b) {

              }
            }, map);
      }
    }
  };

  /**
   * Called by setContentView in onCreate; the view fields are null before that.
   */
  @Override public void onContentChanged() {
    super.onContentChanged();
    ivBack = (ImageView) findViewById(R.id.ivBack);
    ivClear = (ImageView) findViewById(R.id.ivClear);
    etInput = (EditText) findViewById(R.id.etHotel);
    lvResult = (ListView) findViewById(R.id.lvHotelResult);
  }
}
