/*
 * Adapts the Baidu LocationClient to CTBaseLocationClient. Start and stop requests are posted to a
 * main-looper Handler, which builds, configures and starts the SDK client or tears it down.
 * onReceiveLocation reports either the first usable fix or the first failure of each locating
 * session, guarded by mResultNotified, and schedules a stop five seconds later. Later fixes keep
 * refreshing the cached coordinate, city and address while accuracy improves, and the client stops
 * once two successive accuracies differ by less than five. Monitor events record requests,
 * successes, failures, unusable accuracy and SDK diagnostics.
 */
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;

public class CTBDLocationClient extends CTBaseLocationClient {

    private static final int MSG_STOP_LOCATION = 2;
    private static final int MSG_START_LOCATION = 3;

    private LocationClient mLocationClient;
    private String  coorType = "gcj02";
    /**
     * Ensures listeners hear at most one success or failure per startLocating call.
     */
    private boolean mResultNotified = false;
    /**
     * -1 means no earlier fix; only a positive value enables the refinement comparison, and it is
     * not reset by startLocating, so it carries over into later sessions.
     */
    private double mLastLocationAccuracy = -1;
    /**
     * Compared against coordinate.accuracy, so it uses the same units as that value.
     */
    private static final double LOCATION_ACCURACY_DISTANCE = 5;

    public CTBDLocationClient(Context context) {
        super(context, "baidu_net");
    }

    @Override
    public void startLocating() {
        // The reset lets the new session notify again, and removing the pending delayed stop keeps
        // an earlier session's timer from shutting this one down.
        mResultNotified = false;
        mLocationHandler.removeMessages(MSG_STOP_LOCATION);
        mLocationHandler.sendEmptyMessage(MSG_START_LOCATION);
    }


    @Override
    public void stopLocating() {
        super.stopLocating();
        // Drops any queued start so the client is not recreated after stopping; the stop itself
        // runs at once on the calling thread rather than through the handler.
        mLocationHandler.removeMessages(MSG_START_LOCATION);
        stopLocationManager();
    }

    /**
     * Bound to the main looper, so SDK client creation and teardown requested through messages
     * happen on the main thread.
     */
    protected Handler mLocationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.d("CTBDLocationClient handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_START_LOCATION:
                    startLocationManager();
                    break;
                case MSG_STOP_LOCATION:
                    stopLocationManager();
                    break;
            }
        }
    };

    private void startLocationManager() {
        LocationLogUtil.d("CTBDLocationClient startLocationManager");
        // The first start creates, configures and starts the client; while it still exists, later
        // starts only request another fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClient.registerLocationListener(this);
            initLocation();
            mLocationClient.start();
        } else {
            mLocationClient.requestLocation();
        }
        // No result exists yet, so the request is logged with type 0 and an empty ID.
        logBDLocationStatus("o_bd_location_request", 0, "");
    }

    private void stopLocationManager() {
        LocationLogUtil.d("CTBDLocationClient stopLocationManager");
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            // Clearing the reference makes the next start build a fresh client.
            mLocationClient = null;
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType(coorType);//设置返回的定位结果坐标系
        // A 1000 ms span makes the SDK call back repeatedly, and the accuracy-refinement logic
        // below depends on those repeated fixes.
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setOpenGps(true);//设置是否使用gps
        option.setIsNeedAddress(false);
        option.setIsNeedLocationPoiList(false);
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
        option.SetIgnoreCacheException(true);
        mLocationClient.setLocOption(option);
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LocationLogUtil.d("CTBDLocationManager receiveLocation");
        if (bdLocation == null) {
            return;
        }
        // 将百度返回的LocID、错误代码、位置描述记入日志
        String locationID = bdLocation.getLocationID();
        int bdLocType = bdLocation.getLocType();
        LocationLogUtil.d("BDNetLocate onReceiveLocation, locType : " + bdLocType + ", radius : " +
                bdLocation.getRadius() + ", locationDes : " + bdLocation.getLocationDescribe() + ", locationID : " + locationID);


        if (bdLocType == BDLocation.TypeNetWorkLocation || bdLocType == BDLocation.TypeGpsLocation || bdLocType == BDLocation.TypeOffLineLocation) {
            // 百度返回的定位成功类型
            if (!CTLocationUtil.isLocationAccuracyUsable(bdLocation.getRadius(), mContext)) { // 只有满足一定精度才能算定位成功
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("accuracy", String.valueOf(bdLocation.getRadius()));
                LocationLogUtil.logMonitor("o_location_unusable_accuracy", 0, params);
                // Returns without setting mResultNotified or mLastLocationAccuracy, so a later,
                // more accurate fix can still count as the first success.
                return;
            }

            CTCoordinate2D coordinate = CTLocationUtil.getCoordinateFromLocation(bdLocation);

            if (!mResultNotified) {
                mResultNotified = true;
                // The five-second delayed stop leaves a window for further, better fixes after
                // listeners are notified.
                mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5 * 1000);
                CTLocationUtil.setCachedCoordinate(coordinate);
                notifyCoordinateSuccess(coordinate);
                logBDLocationStatus("o_bd_location_success", bdLocType, locationID);
            }

            // mResultNotified is already true here, so this runs on every usable fix once a
            // previous accuracy exists, including the first fix of a new session.
            if (mLastLocationAccuracy > 0 && mResultNotified) {

                // Example: last 30, new 20 gives better 10; the cached coordinate is replaced and
                // the city and address are re-resolved and cached when returned.
                if (coordinate.accuracy > 0 && coordinate.accuracy < mLastLocationAccuracy) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("old", String.valueOf(mLastLocationAccuracy));
                    params.put("new", String.valueOf(coordinate.accuracy));
                    params.put("better", String.valueOf(mLastLocationAccuracy - coordinate.accuracy));
                    LocationLogUtil.logMonitor("o_location_better_accuracy", 0, params);
                    //更新cachedcoordinate
                    CTLocationUtil.setCachedCoordinate(coordinate);

                    //更新cachedGeoAddress ctripcity geoAddressData
                    CTLocationUtil.getCtripCityFromCoordinate(coordinate, true, true, new CTLocationUtil.LocationRequestCallback() {
                        @Override
                        public void onFinish(CTGeoAddress geoAddress,
                                             CTCtripCity ctripCity) {
                            if (ctripCity != null) {
                                CTLocationUtil.setCachedCtripCity(ctripCity);
                            }
                            if (geoAddress != null) {
                                CTLocationUtil.setCachedGeoAddress(geoAddress);
                            }
                        }
                    });
                }

                // Stops once fixes settle, whether they are better or worse: last 20, new 18 gives
                // 2 < 5 and stops; last 30, new 20 gives 10 and continues.
                if (Math.abs(coordinate.accuracy - mLastLocationAccuracy) < LOCATION_ACCURACY_DISTANCE) {
                    //不继续获取定位结果了
                    stopLocationManager();
                }
            }
            mLastLocationAccuracy = coordinate.accuracy;
        } else {

            // Failure is reported only if nothing was reported yet this session, so errors after a
            // success are ignored.
            if (!mResultNotified) {
                mResultNotified = true;
                mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5 * 1000);

                logBDLocationStatus("o_bd_location_fail", bdLocType, locationID);

                // Codes 502 through 699 (both bounds exclusive) are treated as key errors,
                // TypeCriteriaException as location being disabled, and every other code as a
                // coordinate failure.
                if (bdLocType > 501 && bdLocType < 700) {
                    notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError);
                } else if (bdLocType == BDLocation.TypeCriteriaException) {
                    notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
                } else {
                    notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
                }

            }
        }
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMsg) {
        LocationLogUtil.d("BDNetLocate onLocDiagnosticMessage, locType : " + locType + ", diagnosticType : " +
                diagnosticType + ", diagnosticMsg : " + diagnosticMsg);
        // 定位SDK诊断定位问题给出诊断结果
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bdLocType", String.valueOf(locType));
        params.put("bdDiagnosticType", String.valueOf(diagnosticType));
        params.put("bdDiagnosticMsg", diagnosticMsg);
        LocationLogUtil.logMonitor("o_bd_location_diagnosis", 0, params);
    }

    private void logBDLocationStatus(String code, int bdLocType, String locationID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bdLocType", String.valueOf(bdLocType));
        params.put("bdLocID", locationID);
        LocationLogUtil.logMonitor(code, 0, params);

    }
}
