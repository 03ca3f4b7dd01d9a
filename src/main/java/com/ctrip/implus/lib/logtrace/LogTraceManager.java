/*
 * Reaches an analytics agent only through reflection, so this code compiles and runs whether or
 * not the agent class is on the classpath. The constructor looks up the agent class and its shared
 * instance. init then uses the configured mode to decide whether to run the agent's own init here,
 * mark it ready without doing so, or leave it off. The static hasUBTInit flag gates logTrace,
 * logPage and processURL, and freeUBTEnv clears it again. Every reflective call swallows its
 * exceptions, so a missing agent or method turns each call into a no-op.
 */
package com.ctrip.implus.lib.logtrace;

import android.common.lib.logcat.L;
import android.content.Context;
import android.net.TrafficStats;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志埋点管理器，通过反射调用UBT
 *
 */
public class LogTraceManager {
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a half-built instance.
	 */
	private static volatile LogTraceManager instance = null;

	public static final String AppID = "5069";

	/**
	 * Shared by all callers and set by init, initAppEnvironment and freeUBTEnv; while it is false,
	 * every logging method returns without calling the agent.
	 */
	public static boolean hasUBTInit = false;
	
	private Class<?> clazz = null;
	private Object object;
	
	/**
	 * If the class is absent or getInstance fails, the exception is swallowed. clazz or object
	 * then stays null, which the later null checks and catch blocks absorb.
	 */
	private LogTraceManager() {
		try{
			clazz = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
			Method m = clazz.getMethod("getInstance");
			object = m.invoke(null);
		}catch(Exception e){
		}
	}
	
	public static LogTraceManager getInstance() {
		if(instance == null) {
			synchronized (LogTraceManager.class) {
				if(instance == null) {
					instance = new LogTraceManager();	
				}
			}
		}
		
		return instance;
	}
	
	public void init() {
		// Runs only while the flag is false, so repeated calls after a successful setup do
		// nothing.
		if(!hasUBTInit){
			UBTModeType type = IMPlusSettingManager.getInstance().getUbtModeType();
			L.d("enter logtrace init method; ubtModeType = " + type);
			switch(type){
			case NOUSEUBT:
				hasUBTInit = false;
				break;
			case USEUBT_APP:
				// In this mode the agent is not initialized here; the flag is simply set so that
				// logging calls go through.
				hasUBTInit = true;
				break;
			case USEUBT_SDK:
			{
				Context context = ContextHolder.getContext();
				initAppEnvironment(context);
			}
			break;
			default:
				break;
			}
		}
	}
	private  static long getReceivedBytes(){
		// TrafficStats returns UNSUPPORTED when per-uid counts are not available, and that is
		// mapped to 0 so the metric never carries the sentinel.
		long receivedBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(android.os.Process.myUid()));
		return receivedBytes;
	}
	private static long getSentBytes(){
		long sentBytes= TrafficStats.getUidTxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getUidTxBytes(android.os.Process.myUid()));
		return sentBytes;
	}

	/**
	 * Calls initDeltaMetric with the current received and sent byte counts under fixed metric
	 * names, without tags. It runs right before logNativeDataFlow, which sends the same names
	 * through sendDeltaMetric.
	 */
	private void initNativeDataFlow(){
		long receivedBytes= getReceivedBytes();
		long sentBytes= getSentBytes();
		try{
			Method method=clazz.getMethod("initDeltaMetric", String.class, long.class, Map.class);
			method.invoke(object,"fx.ubt.mobile.pv."+"receivedBytes",receivedBytes,null);

			Method method1=clazz.getMethod("initDeltaMetric", String.class, long.class, Map.class);
			method1.invoke(object,"fx.ubt.mobile.pv."+"sentBytes",sentBytes,null);
		}catch (Exception e){

		}
	}
	/**
	 * Returns the agent's page view id, or 0 when the agent is missing, the call fails or the
	 * result is not an Integer.
	 */
	public int createPageviewIdentify(){
		int result=0;
		try{
			Method method=clazz.getMethod("createPageviewIdentify");
			Object object1=method.invoke(object);
			if(object1!=null&&object1 instanceof  Integer){
				result=(int)object1;
			}
		}catch (Exception e){

		}
		return result;
	}
	private void logNativeDataFlow(){
		long receivedBytes= getReceivedBytes();
		long sentBytes= getSentBytes();
		try{
			Method method=clazz.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
			method.invoke(object,"fx.ubt.mobile.pv."+"receivedBytes",receivedBytes,null);

			Method method1=clazz.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
			method1.invoke(object,"fx.ubt.mobile.pv."+"sentBytes",sentBytes,null);
		}catch (Exception e){

		}
	}
	/**
	 * Same as logNativeDataFlow, but attaches the caller's tag map to both metrics.
	 */
	public void logHybridDataFlowWithTags(HashMap<String,String> map){
		long receivedBytes= getReceivedBytes();
		long sentBytes= getSentBytes();
		try{
			Method method=clazz.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
			method.invoke(object,"fx.ubt.mobile.pv."+"receivedBytes",receivedBytes,map);

			Method method1=clazz.getMethod("sendDeltaMetric", String.class, long.class, Map.class);
			method1.invoke(object,"fx.ubt.mobile.pv."+"sentBytes",sentBytes,map);
		}catch (Exception e){

		}
	}


	private void initAppEnvironment(Context c){
		String clientID = IMPlusSettingManager.getInstance().getClientId();

		String currentProcessName = PackageManagerUtil.getCurProcessName(c);
		boolean isMainProcess = currentProcessName.equals(c.getPackageName());
		
		try{
			// Any environment other than IMPlusEnv.PRO selects "DEV"; the string is turned into a
			// constant of the agent's Environment enum through Enum.valueOf.
			String env = "PRD";
			if (IMPlusEnvUtils.getEnvType() != IMPlusEnv.PRO) {
				env = "DEV";
			}
			Class envClazz = Class.forName("com.ctrip.ubt.mobile.Environment");
			Object envEnum = Enum.valueOf(envClazz, env);
			
			Class[] types = null;
			if (clazz != null) {
				// Takes the parameter types of the first declared method named "init", so the
				// exact signature need not be hard-coded here. The later getMethod call with these
				// types finds it only if that method is public.
				Method[] methods = clazz.getDeclaredMethods();
				
				for (Method m : methods) {
					if ("init".equals(m.getName()) ) {
						types = m.getParameterTypes();					
						break;
					}
				}
			}

			if (clazz != null) {
				// Global vars carrying the account UID are set before init is invoked.
				Map<String, Object> paras = new HashMap<>();
				paras.put("UID", IMPlusAccountManager.getInstance().getUid());
				setEnvironmentWithParams(paras);
			}

			// The flag becomes true only after init is invoked without throwing; the metrics are
			// then set up and sent in that order.
			if (types != null) {
				Method m = clazz.getMethod("init", types);
				m.invoke(object, c, AppID, clientID, isMainProcess, envEnum);

				hasUBTInit = true;
				initNativeDataFlow();
				logNativeDataFlow();
			}

		}catch(Exception e){
		}
	}
	
	/**
	 * Only acts when the flag is set and the mode is USEUBT_SDK. Clearing the flag afterwards lets
	 * a later init call set the agent up again.
	 */
	public void freeUBTEnv() {
		if(hasUBTInit) {
			if(IMPlusSettingManager.getInstance().getUbtModeType() == UBTModeType.USEUBT_SDK) {
				try{					
					Method m = clazz.getMethod("appTerminated");
					m.invoke(object);

					hasUBTInit = false;
				}catch(Exception e){
				}
			}
		}		
	}

	private void setEnvironmentWithParams(Map<String,Object> paraList){
		try{					
			if (clazz != null) {
				Method m = clazz.getMethod("setGlobalVars",Map.class);
				m.invoke(object, paraList);
			}
		}catch(Exception e){
		}
	}


	public void logTrace(String key, Object value){
		logTrace(key, value, null);
	}
	
	/**
	 * Passes the key, value and optional tags to the agent's trace method. Nothing is sent unless
	 * the flag is set and both the class and the instance were found.
	 */
	public void logTrace(String key, Object value, Map<String, String> tags){
		L.d("enter logtrace method; hasUBTInit = " + hasUBTInit + ", class = " + clazz + ", object = " + object);
		if(hasUBTInit){

			if( clazz != null && object != null){
				try{					
					Method m = clazz.getMethod("trace", String.class, Object.class, Map.class);
					m.invoke(object, key, value, tags);
				}catch(Exception e){
				}
			}
		}		
	}

	/**
	 * Starts a page view named by key with the given properties, under the same guards as
	 * logTrace.
	 */
	public void logPage(String key, Map<String, Object> properties){
		L.d("enter logtrace method; hasUBTInit = " + hasUBTInit + ", class = " + clazz + ", object = " + object);
		if(hasUBTInit){

			if( clazz != null && object != null){
				try{
					Method m = clazz.getMethod("startPageView", String.class, Map.class);
					m.invoke(object, key, properties);
				}catch(Exception e){
				}
			}
		}
	}

	public void processURL(String key){
		if(hasUBTInit){

			if( clazz != null && object != null){
				try{
					Method m = clazz.getMethod("processURL", String.class);
					m.invoke(object, key);
				}catch(Exception e){
				}
			}
		}
	}
}
