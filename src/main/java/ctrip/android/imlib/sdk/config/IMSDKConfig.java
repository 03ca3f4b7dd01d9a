/*
 * Holds process-wide SDK settings in static fields: app version, app ID, service code, account
 * type and the three environment host names, plus fixed HTTP and XMPP identifiers. Class
 * initialization reads the installed version name from the package manager and builds the
 * chat-message action from the package name. The application context must therefore already be
 * available when this class is first touched. Setters overwrite the statics for every later read:
 * IMUrlConfig reads the service code each time it builds a URL, and IMHttpConfig reads the app ID
 * and HTTP version for its user agent.
 */
package ctrip.android.imlib.sdk.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.android.imlib.sdk.utils.BaseContextUtil;

public class IMSDKConfig {
	/**
	 * Replaced by the package's versionName in the static block, and stays "1.0" only when that
	 * lookup throws.
	 */
	private static String CTCHAT_APP_VERSION = "1.0";
	private static String CTCHAT_APP_ID = "99999999";

	private static final String CTCHAT_HTTP_SOURCEID = "8890";
	private static final String CTCHAT_HTTP_SYSTEMCODE = "32";
	private static final String CTCHAT_APP_PLATFORM = "ANDROID";

	// 用于 okhttp 的 user-agent
	private static final String CTCHAT_HTTP_CURRENT_VERSION = "713.000";

	private static final String CTCHAT_XMPP_ORIGINAL_VERSION = "1.0.0";
	private static final String CTCHAT_XMPP_CURRENT_VERSION = "1.3.0";

	private static final String MAIN_APP_ID = "99999999";

	/**
	 * Computed once at class load as the package name with ".im.message" appended, so it never
	 * follows later changes.
	 */
	public static final String ACTION_CHAT_MESSAGE = BaseContextUtil.getApplicationContext().getPackageName() + ".im.message";

	/**
	 * Read on each default SOA URL build, so setServiceCode affects every URL built after the
	 * call.
	 */
	private static int SERVICE_CODE = 11679;
	/**
	 * Only 0, 1 and 2 are matched by the three account-type checks below; any other value makes
	 * all of them return false.
	 */
	private static int ACCOUNT_TYPE = 0;


	private static String ENV_HOST_FAT_FOR_OPENIM = "im.fat.example";
	private static String ENV_HOST_UAT_FOR_OPENIM = "im.uat.example";
	private static String ENV_HOST_PRD_FOR_OPENIM = "im.app.example";


	static {
		// 初始化版本号
		PackageManager pm = BaseContextUtil.getApplicationContext().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(BaseContextUtil.getApplicationContext().getPackageName(), 0);
			CTCHAT_APP_VERSION = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On this failure the default version is kept and class initialization still
			// completes.
			e.printStackTrace();
		}
	}


	public static String getChatAppID() {
		return CTCHAT_APP_ID;
	}

	public static void setChatAppId(String ctchatAppId) {
		CTCHAT_APP_ID = ctchatAppId;
	}

	public static String getChatAppVersion() {
		return CTCHAT_APP_VERSION;
	}

	public static String getChatAppPlatform() {
		return CTCHAT_APP_PLATFORM;
	}

	public static boolean isMainApp() {
		// Case-insensitive match against the fixed main ID. The default app ID equals it, so this
		// is true until setChatAppId sets another ID, and a null ID makes this throw
		// NullPointerException.
		return CTCHAT_APP_ID.equalsIgnoreCase(MAIN_APP_ID);
	}

	public static String originalXmppVersion() {
		return CTCHAT_XMPP_ORIGINAL_VERSION;
	}

	public static String currentXmppVersion () {
		return CTCHAT_XMPP_CURRENT_VERSION;
	}

	public static String currentHttpVersion() {
		return CTCHAT_HTTP_CURRENT_VERSION;
	}

	public static String currentSystemCode() {
		return CTCHAT_HTTP_SYSTEMCODE;
	}

	public static String currentSourceID() {
		return CTCHAT_HTTP_SOURCEID;
	}

	public static int getServiceCode() {
		return SERVICE_CODE;
	}

	public static void setServiceCode(int serviceCode) {
		SERVICE_CODE = serviceCode;
	}

	public static int getAccountType() {
		return ACCOUNT_TYPE;
	}

	public static void setAccountType(int accountType) {
		ACCOUNT_TYPE = accountType;
	}

	public static String getEnvHostFatForOpenim() {
		return ENV_HOST_FAT_FOR_OPENIM;
	}

	public static void setEnvHostFatForOpenim(String envHostFatForOpenim) {
		ENV_HOST_FAT_FOR_OPENIM = envHostFatForOpenim;
	}

	public static String getEnvHostUatForOpenim() {
		return ENV_HOST_UAT_FOR_OPENIM;
	}

	public static void setEnvHostUatForOpenim(String envHostUatForOpenim) {
		ENV_HOST_UAT_FOR_OPENIM = envHostUatForOpenim;
	}

	public static String getEnvHostPrdForOpenim() {
		return ENV_HOST_PRD_FOR_OPENIM;
	}

	public static void setEnvHostPrdForOpenim(String envHostPrdForOpenim) {
		ENV_HOST_PRD_FOR_OPENIM = envHostPrdForOpenim;
	}

	public static boolean isOpenIMAccount() {
		return ACCOUNT_TYPE == 2;
	}

	public static boolean isCtripCustomerAccount() {
		return ACCOUNT_TYPE == 0;
	}

	public static boolean isCtripBizAccount() {
		return ACCOUNT_TYPE == 1;
	}
}
