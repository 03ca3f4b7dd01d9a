/*
 * Lets the user pick a place on a Baidu map and returns it as JSON. initObjects finds a starting
 * center from the cached coordinate, or asks for the fine-location permission and locates the
 * device first. internalInit then sets up the map and two POI lists: nearby places around the map
 * center, and keyword search results. Typing, map drags and list taps reach the lists through
 * mainHandler, which waits 100 ms after the last trigger before it refreshes. The needRefresh flag
 * lets a recenter done in code skip one reload. Sending builds a location object with coordinates,
 * name, country and a thumbnail URL, broadcasts it inside the app package, sets it as the activity
 * result and finishes; getLocationParams parses that result for the caller.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.model.LatLng;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.LocationServiceManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.MultiContentDialog;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.NetworkUtil;
import com.ctrip.implus.lib.utils.StringUtils;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChooseActivity extends CtripBaiduMapBaseActivity implements View.OnClickListener, View.OnTouchListener,
    TextWatcher {

    /**
     * Key under which processSendClick stores the bare location JSON in the result intent, and
     * from which getLocationParams reads it back.
     */
    private final static String EXTRA_LOCATION_RESULT = "location_result"; // 发送位置Extra

    /**
     * Requested by checkPermission; both the denied and the granted callback check whether their
     * returned list contains this same string.
     */
    private final static String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    // 分页查询Tag
    public static String KEY_WORD = ""; // 关键字
    /**
     * These static paging fields are shared by every instance and written only through
     * setServiceTag; internalInit resets them to an empty keyword, page 0, an empty token and
     * hasNextPage true before the first POI request.
     */
    public static int BAIDU_PAGE_NO = 0; // 请求页面数.百度
    public static String GOOGLE_TOKEN = ""; // 请求token.google
    public static boolean HAS_NEXT_PAGE = true ; // 是否有下一页

    private View back;
    private View send;
    private TextView poiResult;
    private TextView searchResult;
    private LoadingLayout loadingLayout;

    // Search
    private View titleView;
    private View cancel;
    private View searchLayout;
    private View searchTip;
    private EditText searchInput;
    private RecyclerView searchList;

    private RecyclerView poiList;

    /**
     * Starting center, and later the last center that triggered a POI reload; internalInit reads
     * its type without a null check, so it must be set before internalInit runs.
     */
    private CtripLatLng currentCenter; // 当前animateCenter
    /**
     * Passed as the city filter for keyword search; it stays null when neither the cache nor a
     * fresh location gives a city entity.
     */
    private String currentCity; // 当前定位城市

    private String poiRequestTag;
    private String searchRequestTag;

    /**
     * Message codes for mainHandler; removeMessages with the same code before each send folds
     * rapid triggers into one refresh that runs DEFAULT_DELAY after the last one.
     */
    private final int DELAY_REFRESH_SEARCH_LIST = 0;
    private final int DELAY_REFRESH_POI_LIST = 1;

    private final int DEFAULT_DELAY = 100; // 默认延迟刷新 100ms

    /**
     * Compared with CtripBaiduMapUtil.getDistance between the new and the current center; a move
     * whose distance comes out below 5 keeps the current POI list.
     */
    private final int MIN_REFRESH_DISTENCE = 5; // 最小刷新距离，小于该值百度POI列表不刷新 --- 取定值5

    private POIListAdapter poiListAdapter;
    private POIListAdapter searchListAdapter;

    /**
     * Set to false just before a list tap recenters the map, so the next onMapStatusChangeFinish
     * only resets it to true and does not reload the nearby list around the tapped point.
     */
    public boolean needRefresh = true; // POI列表是否需要刷新

    // 当前地图
    private MapType currentMap = MapType.Baidu; // 当前地图 -- 百度

    /**
     * Changed by nearby-list taps, search picks (through isSelectPOI) and map drags;
     * processSendClick copies the last value into its local map.
     */
    private String sendPositionType = "defaultposition"; //位置来源

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit cancels any pending search refresh. Non-empty text schedules refreshSearchList
     * after DEFAULT_DELAY, so typing "abc" quickly sends one request for "abc" rather than three.
     * Empty text clears the list at once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mainHandler.removeMessages(DELAY_REFRESH_SEARCH_LIST);
        if (s != null && s.length() > 0) {
            // An opaque white background shows while results are expected; clearSearchList
            // switches it back to the translucent black overlay.
            searchList.setBackgroundColor(0xffffffff);
            //获取search列表
            mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_SEARCH_LIST, DEFAULT_DELAY);
        } else {
            //清空列表
            clearSearchList();
        }
    }

    /**
     * Dispatches by view id. A click on the search result list itself (location_search_result)
     * closes search the same way the cancel button does.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_menu_right) {
            // 发送位置
            processSendClick(true);
        } else if (id == R.id.location_search) {
            // 处理搜索点击
            processSearchClick();
        } else if (id == R.id.location_search_cancel || id == R.id.location_search_result) {
            // 取消搜索
            processCancelClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the search overlay while the input is empty closes search and consumes the
        // touch. With text present it returns false, so the list still scrolls and its items get
        // their taps.
        if (v.getId() == R.id.location_search_result && (searchInput == null || searchInput.getText() == null || searchInput.getText().length() <= 0)) {
            processCancelClick();
            return true;
        }
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the title bar and send button, then checks the network. With no network it shows a
     * dialog whose button finishes the activity. Otherwise the cached coordinate is preferred,
     * then CoordinateUtil.currentLocation. Only when both are null does it ask for permission and
     * locate, which delays internalInit until a coordinate arrives.
     */
    @Override
    public void initObjects() {
        PageCode = "IM_SelectLocation";

        setContentView(R.layout.implus_activity_location_choose);
        back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_location));


        LinearLayout llMenuContent = (LinearLayout) FindViewUtils.findView(this, R.id.ll_menu_content);
        llMenuContent.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        // The send text view is inflated into the menu container here; the findViewById for
        // tv_menu_right on the next line depends on it existing.
        layoutInflater.inflate(R.layout.implus_menu_right_text, llMenuContent);
        send = findViewById(R.id.tv_menu_right);
        ((TextView) send).setText(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_send));
        send.setOnClickListener(this);
        loadingLayout = (LoadingLayout) FindViewUtils.findView(this, R.id.ll_location_loading);

        if (!NetworkUtil.isNetAvailable(this)) {
            // 显示网络异常
            showSingleDialog(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_net_bad_try), new DialogHandleEvent() {
                @Override
                public void callBack() {
                    LocationChooseActivity.this.finish();
                }
            }, null);
        } else {

            CTCoordinate2D coo = CTLocationUtil.getCachedCoordinate();
            if (coo != null) {
                currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(coo.latitude, coo.longitude);
            } else {
                currentCenter = CoordinateUtil.currentLocation;
            }
            CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
            // A city is taken only from the first entity, and only when the list is non-empty and
            // that first entry is non-null.
            if (ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0
                    && ctripCity.CityEntities.get(0) != null) {
                currentCity = ctripCity.CityEntities.get(0).CityName;
            }
            if (currentCenter == null) {
                checkPermission();
            } else {
                internalInit();
            }
        }
    }

    /**
     * Shows the loading overlay until either the coordinate callback or the failure callback hides
     * it. On success it sets currentCenter, runs internalInit, then moves the map to the fix.
     * onLocationCtripCity may also update currentCity for search.
     */
    private void startLocating() {
        refreshDialog(true);

        CTLocationManager.getInstance(ContextHolder.getContext()).startLocating(new CTLocationListener() {
            @Override
            public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                refreshDialog(false);
                super.onCoordinateSuccess(coordinate);
                currentCenter = LocationSuccessReceiver.getFormatCtripLatlng(coordinate.latitude, coordinate.longitude);
                internalInit();
                setUpMapView(); //地图视角移动到定位点
            }

            @Override
            public void onLocationCtripCity(CTCtripCity ctripCity) {
                super.onLocationCtripCity(ctripCity);
                if (ctripCity != null && ctripCity.CityEntities != null && ctripCity.CityEntities.size() > 0
                        && ctripCity.CityEntities.get(0) != null) {
                    currentCity = ctripCity.CityEntities.get(0).CityName;
                }
            }

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failedType) {
                super.onLocationFail(failedType);
                refreshDialog(false);
                L.e("onLocationFail, failedType=" + failedType);
                // Coordinate failure and disabled location always end with a dialog that finishes
                // the activity. A timeout does so only when no center exists yet. Any other
                // failure just hides the loading overlay.
                if (failedType == CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate
                        || failedType == CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled
                        || (failedType == CTLocation.CTLocationFailType.CTLocationFailTypeTimeout && currentCenter == null)) {
                    showSingleDialog(SharkI18NManager.getInstance().getI18NString(LocationChooseActivity.this, R.string.key_implus_need_location_to_set), new DialogHandleEvent() {
                        @Override
                        public void callBack() {
                            LocationChooseActivity.this.finish();
                        }
                    }, SharkI18NManager.getInstance().getI18NString(LocationChooseActivity.this, R.string.key_implus_location_cant_not));
                }
            }
        });
    }

    /**
     * When hasNextPage is false, the page and token are reset whatever was passed. For example,
     * setServiceTag("cafe", 3, "t", false) leaves KEY_WORD "cafe", BAIDU_PAGE_NO 0 and
     * GOOGLE_TOKEN "".
     */
    public static void setServiceTag(String keyWord, int baiduPageNo, String googleToken, boolean hasNextPage) {
        KEY_WORD = keyWord;
        HAS_NEXT_PAGE = hasNextPage;
        if(hasNextPage){
            BAIDU_PAGE_NO = baiduPageNo;
            GOOGLE_TOKEN = googleToken;
        } else {
            BAIDU_PAGE_NO = 0;
            GOOGLE_TOKEN = "";
        }

    }

    @Override
    public void initView() {

    }

    /**
     * Needs a non-null currentCenter. It sets Baidu map properties at zoom 16 on the center,
     * inflates the map, takes mMapView from the MapFragment, and creates the nearby and search
     * RecyclerViews and the search widgets. The handlers below dereference these fields, so they
     * only work after this has run.
     */
    private void internalInit() {
        Map<String, Object> map = new HashMap<>();
        // A COMMON-typed center selects the Baidu map; any other type leaves currentMap as it
        // already is.
        if (currentCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) {
            map.put("location", "domestic");
            currentMap = MapType.Baidu;
        } else {
            map.put("location", "abroad");
        }

        if (currentMap == MapType.Baidu) {
            mMapProperties = new CtripBaiduMapParamModel();
            mMapProperties.mNeedCompass = false;
            mMapProperties.mNeedMapPoi = true;
            mMapProperties.mNeedOverlookGestures = true;
            mMapProperties.mNeedRotateGestures = true;
            mMapProperties.mNeedScrollGestures = true;
            mMapProperties.mNeedZoomGestures = true;
            mMapProperties.mShowScale = false;
            mMapProperties.mShowZoomControls = false;
            mMapProperties.mZoom = 16;
            if (currentCenter != null) {
                mMapProperties.mTargetLatitude = currentCenter.latitude;
                mMapProperties.mTargetLongitude = currentCenter.longitude;
            }
        }

        setServiceTag("",0,"",true);

        // 显示地图
        if (currentMap == MapType.Baidu) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.map_stub_baidu);
            // findViewById returns null for the stub once it has been inflated, because inflate
            // replaces it in the hierarchy. This guard keeps a second internalInit call, such as
            // one after startLocating succeeds, from inflating again.
            if (viewStub != null) {
                viewStub.inflate();
            }
            // The map fragment exists only after the stub above has been inflated, so this lookup
            // must come after it.
            mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_baidu)).getMapView();
            // 显示pin
            findViewById(R.id.map_baidu_address).setVisibility(View.VISIBLE);
        }

        // 设置当前poi列表
        poiListAdapter = new POIListAdapter(this);
        poiList = (RecyclerView) findViewById(R.id.location_pois);
        poiList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        poiList.addItemDecoration(decoration);
        poiList.setAdapter(poiListAdapter);
        // A nearby-list tap highlights the POI and recenters the map without reloading the list,
        // since needRefresh is cleared first. The adapter's isSelectPOI flag picks the position
        // type.
        poiListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poi, boolean isSelectPOI) {
                if (poi != null) {
                    poiListAdapter.updateSelection(poi);
                    needRefresh = false;
                    if (currentMap == MapType.Baidu) {
                        setMapCenter(new CtripLatLng(poi.latitude, poi.longitude, poi.from));
                    }
                    sendPositionType = isSelectPOI ? "searchposition" : "selectposition";
                }
            }
        });

        // 设置search列表
        searchListAdapter = new POIListAdapter(this);
        searchList = (RecyclerView) findViewById(R.id.location_search_result);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewDecoration searchDecoration = new RecyclerViewDecoration();
        searchDecoration.setSize(1);
        searchDecoration.setColor(0xffdddddd);
        searchList.addItemDecoration(searchDecoration);
        searchList.setAdapter(searchListAdapter);
        // A search-result tap recenters the map and reloads the nearby list directly around the
        // picked point, passing its title and subtitle. It then leaves search mode, which also
        // clears the input.
        searchListAdapter.setPoiClickListener(new POIListAdapter.POIClickListener() {
            @Override
            public void onClick(POIInfo poi, boolean isSelectPOI) {
                if (poi != null) {
                    CtripLatLng selected = new CtripLatLng(poi.latitude, poi.longitude, poi.from);
                    if (currentMap == MapType.Baidu) {
                        needRefresh = false;
                        setMapCenter(selected);
                    }
                    refreshPoiList(selected, poi.title, poi.subTitle);
                    processCancelClick();
                }
            }
        });

        // 设置搜索相关对象
        titleView = findViewById(R.id.location_title);
        cancel = findViewById(R.id.location_search_cancel);
        searchLayout = findViewById(R.id.location_search);
        searchTip = findViewById(R.id.location_search_hint);
        searchInput = (EditText) findViewById(R.id.location_search_input);
        poiResult = (TextView) findViewById(R.id.poi_no_result);
        searchResult = (TextView) findViewById(R.id.search_no_result);

        cancel.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchList.setOnTouchListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setHint(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_search_location));
    }

    /**
     * Runs the delayed refreshes on the thread that created it. DELAY_REFRESH_POI_LIST passes no
     * selected point, so the nearby list is rebuilt around getMapRealCenter.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_REFRESH_SEARCH_LIST:
                    refreshSearchList();
                    break;
                case DELAY_REFRESH_POI_LIST:
                    refreshPoiList(null, "", "");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A pending POI refresh is always cancelled first. A consumed needRefresh flag stops here.
     * Otherwise, a distance of 3 to currentCenter keeps the list, while 12 moves currentCenter,
     * schedules a reload and marks the send type as a slide. A null on either side always reloads.
     */
    @Override
    public void onMapStatusChangeFinish() {
        super.onMapStatusChangeFinish();
        mainHandler.removeMessages(DELAY_REFRESH_POI_LIST);
        if (!needRefresh) {
            L.d("nativeLocation", "onMapStatusChangeFinish : there's no need to refresh");
            needRefresh = true;
        } else {
            // 判断误差距离
            CtripLatLng tempCenter = CtripBaiduMapUtil.convertBaiduToAmap(mBaiduMap.getMapStatus().target);
            if (currentCenter == null || tempCenter == null || !(CtripBaiduMapUtil.getDistance(tempCenter, currentCenter) < MIN_REFRESH_DISTENCE)) {
                currentCenter = tempCenter;
                mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_POI_LIST, DEFAULT_DELAY);
                sendPositionType = "slideposition";
            }
        }
    }

    /**
     * Applies the map properties, drops the locate marker at currentCenter and centers on it with
     * false as the second argument. It then asks for the first nearby list with no delay.
     */
    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        setAllProperties();
        addDefaultLocateMarker(currentCenter, null);
        setMapCenter(currentCenter, false);
        mainHandler.sendEmptyMessage(DELAY_REFRESH_POI_LIST);
    }

    /**
     * A selected point counts only when its latlng is non-null and its name non-empty; otherwise
     * name and address become null and the real map center is used. The list is cleared and a
     * loading tip shown before the request. If no center can be found, nothing changes.
     */
    public void refreshPoiList(final CtripLatLng selectPOILatlng, final String selectPOIName, final String selectPOIAddress) {

        final boolean isSelectPOI = selectPOILatlng != null && !TextUtils.isEmpty(selectPOIName);
        CtripLatLng temp = selectPOILatlng;
        String tempName = selectPOIName;
        String tempAddress = selectPOIAddress;
        if (!isSelectPOI) {
            temp = null;
            tempName = null;
            tempAddress = null;
        }


        // 添加真实的中心点
        CtripLatLng center = temp == null ? getMapRealCenter() : temp;
        if (center != null) {
            poiListAdapter.setData(null, -1, true, false);
            setRefreshTip(null, null, poiResult);
            ResultCallBack<List<POIInfo>> callback = new ResultCallBack<List<POIInfo>>() {
                @Override
                public void onResult(final StatusCode errorCode, final List<POIInfo> poiInfos, final String reason) {
                    // Posting to poiList applies the result on the UI thread whatever thread runs
                    // the callback. Index 0 is passed as the selection together with isSelectPOI.
                    poiList.post(new Runnable() {
                        @Override
                        public void run() {
                            poiListAdapter.setData(poiInfos, 0, true, isSelectPOI);
                            setRefreshTip(poiInfos, errorCode, poiResult);
                        }
                    });
                }
            };
            LocationServiceManager.getInstance().getNearbyPOI(center, "", "", tempName, tempAddress, callback);
        }
    }

    /**
     * Searches around the real map center using the current input as the keyword and currentCity
     * as the city. Clearing the list and showing the loading tip happen before the request.
     */
    private void refreshSearchList() {
        CtripLatLng center = getMapRealCenter();
        if (center != null) {
            searchListAdapter.setData(null, -1, true, false);
            setRefreshTip(null, null, searchResult);

            ResultCallBack<List<POIInfo>> callback = new ResultCallBack<List<POIInfo>>() {
                @Override
                public void onResult(final StatusCode errorCode, final List<POIInfo> poiInfos, final String reason) {
                    // If the user has erased the text by the time results arrive, they are dropped
                    // so a list already cleared by afterTextChanged is not filled again.
                    if (searchInput.getText().length() == 0) {
                        L.d("nativeLocation", "refreshSearchList result with input no text");
                    } else {
                        searchList.post(new Runnable() {
                            @Override
                            public void run() {
                                searchListAdapter.setData(poiInfos, -1, true, false);
                                setRefreshTip(poiInfos, errorCode, searchResult);
                            }
                        });
                    }
                }
            };
            LocationServiceManager.getInstance().getNearbyPOI(center, searchInput.getText().toString(), currentCity, "", "", callback);
        }
    }

    /**
     * Empties the adapter, hides the no-result tip and turns the list into a translucent black
     * overlay over the map.
     */
    private void clearSearchList() {
        searchListAdapter.clearData();
        searchResult.setVisibility(View.GONE);
        searchList.setBackgroundColor(0x50000000);
    }

    /**
     * Enters search mode: shows and focuses the input with the keyboard, hides the hint, and shows
     * the cancel button and the result list. The null checks cover calls made before internalInit
     * has assigned these views.
     */
    private void processSearchClick() {
        if (searchInput != null) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            InputMethodUtils.showSoftKeyboard(searchInput);
        }
        if (searchTip != null) {
            searchTip.setVisibility(View.GONE);
        }
        if (cancel != null) {
            cancel.setVisibility(View.VISIBLE);
        }
        if (searchLayout != null) {
            searchLayout.setBackgroundColor(0xfff6f6f6);
        }
        if (searchList != null) {
            searchList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setText(null) fires afterTextChanged with empty text, which cancels a pending search and
     * clears the results before the search views are hidden.
     */
    private void processCancelClick() {
        if (searchInput != null) {
            searchInput.setText(null);
            searchInput.setVisibility(View.GONE);
            InputMethodUtils.hideSoftKeyboard(searchInput);
        }
        if (searchTip != null) {
            searchTip.setVisibility(View.VISIBLE);
        }
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        if (searchLayout != null) {
            searchLayout.setBackgroundColor(0xfff6f6f6);
        }
        if (searchList != null) {
            searchList.setVisibility(View.GONE);
        }
    }

    /**
     * The send button passes true, which needs a selected nearby POI. If none is selected, a
     * confirm dialog's proceed calls back with false, which uses the bracketed location label as
     * both name and address. Coordinates always come from getMapRealCenter, not from the selected
     * POI.
     */
    private void processSendClick(boolean checkDetail) {
        try {
            final JSONObject location = new JSONObject();
            final JSONObject json = new JSONObject();
            final Map<String, Object> map = new HashMap<>();
            CtripLatLng mapCenter = getMapRealCenter();
            if (mapCenter == null) {
                L.d("nativeLocation", "processSendClick mapCenter is null");
                ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_invalid_location_info));
            } else if (checkDetail && (poiListAdapter == null || poiListAdapter.currentSelected == null)) {
                L.d("nativeLocation", "processSendClick currentSelected is null");
                //显示是否发送popup
                showDoubleDialog(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_selected_no_location_continue), new MultiContentDialog.MultiDialogCallback() {
                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onProceed() {
                        processSendClick(false);
                    }
                });
            } else {
                // lng-经度， lat-纬度
                location.put("lng", mapCenter.longitude);
                location.put("lat", mapCenter.latitude);
                if (checkDetail) {
                    location.put("poiname", poiListAdapter.currentSelected.title);
                    location.put("address", poiListAdapter.currentSelected.subTitle);
                } else {
                    String locationTag = "[" + SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_location) + "]";
                    location.put("poiname", locationTag);
                    location.put("address", locationTag);
                }
                // The country label is the foreign string for GPS-typed centers and the China
                // string otherwise.
                location.put("country", mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS ? SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_foreign) : SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_china));
                String type;
                // This coordtype string is used only in the Baidu thumbnail URL below: COMMON
                // gives gcj02ll and any other type bd09ll.
                if (mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON) {
                    type = "gcj02ll";
                } else {
                    type = "bd09ll";
                }

                // GPS centers fetch a Google static map thumbnail asynchronously under the loading
                // overlay. Sending then happens inside the callback, so the activity stays open
                // until it returns.
                if (mapCenter.mCTLatLngType == CtripLatLng.CTLatLngType.GPS) {
                    map.put("location", "abroad");
                    refreshDialog(true);
                    LocationServiceManager.getInstance().getGoogleStaticMap(mapCenter.latitude, mapCenter.longitude, new ResultCallBack<String>() {
                        @Override
                        public void onResult(StatusCode errorCode, String thumbUrl, String reason) {
                            // The callback runs whatever errorCode it gets. A null thumbUrl leaves
                            // thumburl out, since JSONObject.put with a null value removes the
                            // key.
                            refreshDialog(false);
                            try {
                                location.put("thumburl", thumbUrl);
                                json.put("location", location);
                            } catch (JSONException excep) {
                                excep.printStackTrace();
                            }
                            // The broadcast goes only to this app's package and wraps the location
                            // under a "location" key. The result intent carries the bare location
                            // object instead, which is the form getLocationParams parses.
                            Intent intent = new Intent();
                            intent.setAction("CHAT_ACTION_LOCATION_INFO");
                            intent.setPackage(ContextHolder.getContext().getPackageName());
                            intent.putExtra("location_info", json.toString());
                            ContextHolder.getContext().sendBroadcast(intent);
                            Intent data = new Intent();
                            data.putExtra(EXTRA_LOCATION_RESULT, location.toString());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                } else {
                    map.put("location", "domestic");
                    // The static image is centered and marked at "longitude,latitude" at zoom 16,
                    // using the coordtype chosen above.
                    location.put("thumburl", "https://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&width=400&height=240&coordtype="+type+"&center=" + mapCenter.longitude + "," + mapCenter.latitude + "&markers=" + mapCenter.longitude + "," + mapCenter.latitude + "&zoom=16&markerStyles=-1,http://pic.example/platform/h5/service/map_address3.png");
                    json.put("location", location);
                    Intent intent = new Intent();
                    intent.setAction("CHAT_ACTION_LOCATION_INFO");
                    intent.setPackage(ContextHolder.getContext().getPackageName());
                    intent.putExtra("location_info", json.toString());
                    ContextHolder.getContext().sendBroadcast(intent);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_LOCATION_RESULT, location.toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
                map.put("type", sendPositionType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 得到当前中心点实际位置
     */
    private CtripLatLng getMapRealCenter() {
        // Reads the Baidu map target and converts it with convertBaiduToAmap. A point inside the
        // domestic area and outside Taiwan returns the converted value; any other point returns
        // the raw Baidu target typed GPS. It returns null when the map is not Baidu, mBaiduMap is
        // unset or the conversion fails.
        LatLng mapCenter = null;
        CtripLatLng tempCenter = null;
        if (currentMap == MapType.Baidu && mBaiduMap != null) {
            mapCenter = mBaiduMap.getMapStatus().target;
            tempCenter = CtripBaiduMapUtil.convertBaiduToAmap(mapCenter);
        }

        if (mapCenter != null && tempCenter != null) {


            // The constructor gets longitude first, then latitude, in that order.
            CTCoordinate2D gps80 = new CTCoordinate2D(tempCenter.longitude, tempCenter.latitude);
            // 国内（不含台湾）
            if (CTLocationUtil.isDemosticLocation(gps80) && !CTLocationUtil.isTaiwanLocation(gps80)) {
                L.d("nativeLocation", "domestic ： " + tempCenter.longitude + "," + tempCenter.latitude);
            } else {
                tempCenter = new CtripLatLng(mapCenter.latitude, mapCenter.longitude, CtripLatLng.CTLatLngType.GPS);
                L.d("nativeLocation", "foreign ： " + mapCenter.longitude + "," + mapCenter.latitude);
            }


        } else {
            tempCenter = null;
        }
        return tempCenter;
    }

    /**
     * Back closes search while the input is visible instead of leaving the activity; every other
     * key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (searchInput != null && searchInput.getVisibility() == View.VISIBLE) {
                    processCancelClick();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Toggles the full-screen loading overlay. loadingLayout is assigned in initObjects, so this
     * must only run after that.
     */
    public void refreshDialog(boolean isShow) {
        if (isShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.hideLoading();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求权限
     */
    private void checkPermission() {
        // A denial that includes the location permission shows a toast and finishes. A grant that
        // includes it starts locating, and initialization then continues from the coordinate
        // callback.
        PermissionUtils.obtainRequest(this)
                .permission(LOCATION_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> data) {
                        if (data != null && data.contains(LOCATION_PERMISSION)) {
                            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(LocationChooseActivity.this, R.string.key_implus_permission_died));
                            LocationChooseActivity.this.finish();
                        }
                    }
                })
                .onGranted(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> data) {
                        if (data != null && data.contains(LOCATION_PERMISSION)) {
                            //授权成功，可以进行定位操作了。。。。
                            startLocating();
                        }
                    }
                })
                .request();
    }

    /**
     * A null errorCode means a request is in flight, so the tip shows loading. A null or empty
     * list shows "none found" on SUCCESS, or otherwise a failure text chosen by network state. A
     * non-empty list hides the tip.
     */
    private void setRefreshTip(List<POIInfo> poiInfos, ResultCallBack.StatusCode errorCode, TextView tip) {
        if (errorCode == null) {
            tip.setText(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_loading));
            tip.setVisibility(View.VISIBLE);
        } else if (poiInfos == null || poiInfos.size() == 0) {
            String failed;
            if (NetworkUtil.isNetAvailable(this)) {
                failed = SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_load_failed);
            } else {
                failed = SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_network_not_available);
            }
            tip.setText(errorCode == ResultCallBack.StatusCode.SUCCESS ? SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_search_none) : failed);
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    /**
     * 显示通用拦截提示Dialog
     */
    private void showSingleDialog(String msg, final DialogHandleEvent successCallBack, String title) {
        // Builds a one-button dialog that can be dismissed with back or by tapping outside. A
        // title is shown only when one is non-empty. successCallBack is attached to the button;
        // the callers here pass callbacks that finish the activity.
        DialogModel.DialogModelBuilder b = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
        b.setSingleText(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_know));
        b.setDialogContext(msg);
        b.setBackable(true).setSpaceable(true);
        if (StringUtils.isNotEmpty(title)) {
            b.setHasTitle(true);
            b.setDialogTitle(title);
        } else {
            b.setHasTitle(false);
        }

        DialogModel dialogModel = b.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();
        listenContainer.singleClickCallBack = successCallBack;
        DialogManager.showDialogFragment(getSupportFragmentManager(), dialogModel, listenContainer, null, null);
    }

    /**
     * 显示取消确认提示Dialog
     */
    private void showDoubleDialog(String msg, MultiContentDialog.MultiDialogCallback successCallBack) {
        // Delegates to MultiContentDialog: onProceed gets the confirm action and onCanceled the
        // cancel action.
        MultiContentDialog.showNetConfirmDialog(this, msg, successCallBack);
    }

    /**
     * Static helper for the caller's result handling. A null intent gives null; otherwise the JSON
     * string stored under EXTRA_LOCATION_RESULT is parsed into LocationParams.
     */
    public static LocationParams getLocationParams(Intent data) {
        if (data == null) return null;
        String locationInfo = data.getStringExtra(EXTRA_LOCATION_RESULT);
        return LocationParams.parseFormJsonStr(locationInfo);
    }
}
