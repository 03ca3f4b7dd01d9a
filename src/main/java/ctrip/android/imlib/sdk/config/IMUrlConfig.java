/*
 * Builds backend endpoint URLs from the envType in IMSDK.getSDKOptions() and a service code. Most
 * methods append an operation name to getBaseSOAUrl, which formats the FAT, UAT or production
 * gateway prefix with the configured IMSDKConfig service code. A few methods pass a fixed service
 * code to getBaseSOAUrlWithServiceCode instead. Upload and location URLs come from their own
 * per-environment switches. Nothing is cached: environment and service code are read on every
 * call, so a change applies to the next URL built, and several builders log their result at debug
 * level.
 */
package ctrip.android.imlib.sdk.config;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.db.util.IMLogger;

import java.util.Locale;

public class IMUrlConfig {
	
	private static IMLogger logger = IMLogger.getLogger(IMUrlConfig.class);

    public static String getGroupSettingInfoURL() {
        // With the default service code 11679 in UAT, this yields the UAT gateway prefix, then
        // 11679/json/, then getPartnerDetail.
        return getBaseSOAUrl() + "getPartnerDetail";
    }

    public static String getQuitGroupUrl() {
        return getBaseSOAUrl() + "quitGroup";
    }

    public static String getSendHttpMessageUrl() {
        return getBaseSOAUrl() + "sendMessage";
    }

    public static String getSetMyNickNameInGroupUrl() {
        return getBaseSOAUrl() + "updateGroupConfig";
    }

	public static String getMuteConversationStatusUrl() {
		return getBaseSOAUrl() + "updateMsgBlockConfig";
	}

	public static String getVoiceUploadUrl() {
        String uploadingUrl = "";
        // PRD, LPT and any other value share the https production endpoint, and only FAT and UAT
        // use plain http hosts. A null envType makes this switch throw NullPointerException.
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                uploadingUrl = "http://voice.upload.fat.example/voice/v1/api/";
                break;
            case UAT:
                uploadingUrl = "http://voice.upload.uat.example/voice/v1/api/";
                break;
            case PRD:
            case LPT:
            default:
                uploadingUrl = "https://upload.app.example/voice/v1/api/";
                break;
        }
        logger.d("voice upload url is : " + uploadingUrl);
        return uploadingUrl;
	}

	public static String getNewImageUploadUrl() {
		String uploadingUrl = "";
		// Same environment mapping as the voice upload URL, with the image path in place of the
		// voice path.
		switch (IMSDK.getSDKOptions().envType) {
		case FAT:
            uploadingUrl = "http://uploadimg.fat.example/image/v1/api/";
			break;
		case UAT:
			uploadingUrl = "http://uploadimg.uat.example/image/v1/api/";
			break;
		case PRD:
		case LPT:
		default:
			uploadingUrl = "https://upload.app.example/image/v1/api/";
			break;
		}
        logger.d("image upload url is : " + uploadingUrl);
        return uploadingUrl;
	}

	public static String getVideoUploadUrl() {
		String uploadingUrl = "";
		switch (IMSDK.getSDKOptions().envType) {
			case FAT:
				uploadingUrl = "http://video.upload.fat.example/video/v1/api/";
				break;
			case UAT:
				uploadingUrl = "http://video.upload.uat.example/video/v1/api/";
				break;
			// default sits with PRD, so an unrecognized type yields the production URL. Case order
			// does not change which label matches, and LPT still reaches its own host below,
			// unlike in the voice and image builders.
			case PRD:
			default:
				uploadingUrl = "https://upload.app.example/video/v1/api/";
				break;
			case LPT:
				uploadingUrl = "http://video.upload.lpt.example/video/v1/api/";
				break;
		}
		logger.d("video upload url is : " + uploadingUrl);
		return uploadingUrl;
	}

    /**
     * Reads IMSDKConfig.getServiceCode() fresh on every call, so no URL built earlier is affected
     * by a later setServiceCode.
     */
    private static String getBaseSOAUrl() {
        return getBaseSOAUrlWithServiceCode(IMSDKConfig.getServiceCode());
    }

    /**
     * Inserts serviceCode as a %d decimal formatted with the default locale. As in the upload
     * switches, PRD, LPT and unknown types share the https production gateway.
     */
    private static String getBaseSOAUrlWithServiceCode(int serviceCode) {
        String baseSOAUrl = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                // For example, serviceCode 11679 here gives the FAT gateway with the path
                // /restapi/soa2/11679/json/, and callers append the operation name.
                baseSOAUrl = String.format(Locale.getDefault(), "http://gateway.fat.example/restapi/soa2/%d/json/", serviceCode);
                break;
            case UAT:
                baseSOAUrl = String.format(Locale.getDefault(), "http://gateway.uat.example/restapi/soa2/%d/json/", serviceCode);
                break;
            case PRD:
            case LPT:
            default:
                baseSOAUrl = String.format(Locale.getDefault(), "https://m.app.example/restapi/soa2/%d/json/", serviceCode);
                break;
        }
        logger.d("base soa url is : " + baseSOAUrl);
        return baseSOAUrl;
    }


	public static String getConversationLatestMessagesUrlINBulk() {
		return getBaseSOAUrl() + "getLatestMessageInBulk";
	}

	public static String getGroupMessagesByGidSentUid() {
		return getBaseSOAUrl() + "getGroupMessagesByGidSentUid";
	}

	public static String getRemoveConversationUrl() {
		return getBaseSOAUrl() + "RemoveConversation";
	}

	public static String getAdviceOfReadUrl() {
		return getBaseSOAUrl() + "putAdviceOfReadByMsgId";
	}

	public static String getUserInfoUrl() {
		return getBaseSOAUrl() + "getPartnerInfo";
	}

	public static String getGroupMembersUrl() {
		return getBaseSOAUrl() + "getGroupMembersEn";
	}

	public static String getCreateThreadUrl() {
		return getBaseSOAUrl() + "createThread";
	}

	public static String getThreadInfoUrl() {
		return getBaseSOAUrl() + "getThread";
	}

	public static String getDeleteMessageUrl() {
		return getBaseSOAUrl() + "removeMessage";
	}

	public static String getLatestConversationsUrl() {
		return getBaseSOAUrl() + "getLatestConversation";
	}
	
	public static String getMessageCenterList() {
        // Passes its own fixed service code instead of the configured one, so only the environment
        // changes this URL, never setServiceCode.
        String messageCenterListUrl = getBaseSOAUrlWithServiceCode(10612) + "getMainMsgList";
        logger.d("messagecenter list url is : " + messageCenterListUrl);
		return messageCenterListUrl;
	}
	
	public static String deleteMessageCenterInfo() {
        // Uses the same fixed service code as getMessageCenterList and differs only in the
        // operation name.
        String deleteMsgUrl = getBaseSOAUrlWithServiceCode(10612) + "deleteMsgService";
        logger.d("deleteMessageCenterInfo url is : " + deleteMsgUrl);
		return deleteMsgUrl;
	}

	public static String getShowLocationUrlPrefix() {
		String showLocationUrlPrefix = "";
		// Returns a prefix only, and the caller must add whatever follows showlocation; FAT uses a
		// host of its own rather than the gateway host.
		switch (IMSDK.getSDKOptions().envType) {
		case FAT:
			showLocationUrlPrefix = "http://m.fat340.example/webapp/cchat/location/showlocation";
			break;
		case UAT:
			showLocationUrlPrefix = "http://m.uat.example/webapp/cchat/location/showlocation";
			break;
		case PRD:
		case LPT:
		default:
			showLocationUrlPrefix = "https://m.app.example/webapp/cchat/location/showlocation";
			break;
		}
        logger.d("getShowLocationUrlPrefix is : " + showLocationUrlPrefix);
		return showLocationUrlPrefix;
	}

    public static String getAllOPStatusURL() {
        return getBaseSOAUrl() + "getChatPartnerStatus";
    }

	public static String getCarTipUrl() {
		// Fixed service code, so this URL follows the environment but not setServiceCode.
		String tipUrl = getBaseSOAUrlWithServiceCode(11036) + "imWords";
		logger.d("getCarTipUrl is : " + tipUrl);
		return tipUrl;
	}

    public static String getContactUrl() {
        String contactUrl = getBaseSOAUrl() + "viewContacts";
        logger.d("getContactUrl is : " + contactUrl);
		return contactUrl;
	}

	public static String updateContactUrl() {
		String updateContactUrl = getBaseSOAUrl() + "updateContacts";
        logger.d("updateContactUrl is : " + updateContactUrl);
		return updateContactUrl;
	}

    public static String getNearbyPOIUrl() {
        return getBaseSOAUrlWithServiceCode(12378) + "searchNearbyPOI";
    }

    public static String getGoogleStaticMapUrl() {
        // Independent of envType: FAT and UAT get this same https production URL.
        return "https://m.app.example/restapi/soa2/12901/json/getSignatureUrl";
    }

    public static String getRecNickNameURL() {
        // Both nickname URLs share one fixed service code and differ only in the operation name.
        return getBaseSOAUrlWithServiceCode(13213) + "getRecommendNickName";
    }

    public static String getSubmitNickURL() {
        return getBaseSOAUrlWithServiceCode(13213) + "submitNickName";
    }

    public static String getRevokeMessageURL() {
        return getBaseSOAUrl() + "recallMessage";
    }

    public static String getIMLogOutURL() {
        // Also built from a fixed service code, so it stays apart from the configured one.
        return getBaseSOAUrlWithServiceCode(13229) + "logoutFromClient";
    }

}
