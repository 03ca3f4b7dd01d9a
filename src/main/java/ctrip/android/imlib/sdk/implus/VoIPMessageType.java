/*
 * Lists the outcomes of a voice call message. Each constant carries the text shown to the caller
 * and to the receiver, whether redial and call duration apply, a numeric status code held as a
 * string, and optional custom texts for each side. getTypeFromCode and getCustomType turn a stored
 * status code back into a constant, falling back to UNKNOWN. getText and getCustomText pick the
 * caller or receiver side by isSelf.
 */
package ctrip.android.imlib.sdk.implus;

import android.text.TextUtils;

public enum VoIPMessageType
{

    /**
     * 在还没响铃时，呼叫方中断
     */
    CANCEL("已取消", "对方已取消", true, false, "101", "", ""),

    /**
     * 已经接通，被动一方中断
     */
    INTERRUPT("通话中断", "通话中断", true, true, "102", "", ""),

    /**
     * 已经接通，主动一方挂断
     */
    FINISH("通话时长", "通话时长", true, true, "103", "", ""),

    /**
     * Code 104 shows the same caller and receiver texts as CANCEL but adds a receiver custom text,
     * which is why getCustomType also resolves it.
     */
    RECEIVER_LOGOUT("已取消", "对方已取消", true, false, "104", "", "对方曾尝试与你语音通话，但没有成功接通"),

    /**
     * 呼叫时返回忙线状态
     */
    RECEIVER_BUSY("对方忙线中", "对方已取消", true, false, "105", "", ""),

    /**
     * 被叫方拒绝接听
     */
    RECEIVER_REJECT("对方已拒绝", "已拒绝", true, false, "106", "", ""),

    /**
     * 被叫方未响应
     */
    RECEIVER_NO_ECHO("对方未接听", "对方已取消", true, false, "107", "", "对方曾尝试与你语音通话，但没有成功接通"),

    /**
     * The only constant whose caller custom text is non-empty, so getCustomText(true) returns ""
     * for every other constant.
     */
    INTERRUPT_BY_OTHER_APP("通话中断", "通话中断", true, true, "108", "通话被其他应用中断", "对方通话被其他应用中断"),

    /**
     * Empty texts, no redial and code "201"; both lookups return it for unparsable codes and for
     * codes they do not list.
     */
    UNKNOWN("", "", false, false, "201", "", "");

    String callerText;
    String receiverText;
    boolean canRedial; // 是否可以再拨
    boolean showDuration;// 是否显示通话时长
    String statusCode;// 消息状态标识
    String callerCustomText;//自定义消息展示字段
    String receiverCustomText;//自定义消息展示字段


    /**
     * The arguments must follow the order used by every constant above: caller text, receiver
     * text, redial flag, duration flag, status code, caller custom text, receiver custom text.
     */
    VoIPMessageType(String callerText, String receiverText, boolean canRedial, boolean showDuration, String statusCode, String callerCustomText, String receiverCustomText)
    {
        this.callerText = callerText;
        this.receiverText = receiverText;
        this.canRedial = canRedial;
        this.showDuration = showDuration;
        this.statusCode = statusCode;
        this.callerCustomText = callerCustomText;
        this.receiverCustomText = receiverCustomText;
    }

    /**
     * 获取文案
     */
    public String getText(boolean isSelf, String duration)
    {
        // isSelf true picks the caller text. For example, FINISH with getText(true, "05:12")
        // yields the caller text, a space, then "05:12". For a constant whose showDuration is
        // false, or when the duration is empty or null, the duration is ignored.
        String text = isSelf ? callerText : receiverText;
        if (showDuration && !TextUtils.isEmpty(duration))
        {
            text += " " + duration;
        }
        return text;
    }

    /**
     * 获取文案
     */
    public String getCustomText(boolean isSelf)
    {
        // Returns "" for constants that define no custom text on the requested side.
        String text = isSelf ? callerCustomText : receiverCustomText;
        return text;
    }

    /**
     * 是否可再拨
     */
    public boolean canRedial()
    {
        return canRedial;
    }

    /**
     * 获取消息状态标识
     */
    public String getStatusCode()
    {
        return statusCode;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, so such
     * codes become 201 and map to UNKNOWN. Numeric codes outside 101–108 also fall to UNKNOWN
     * through default.
     */
    public static VoIPMessageType getTypeFromCode(String statusCode)
    {
        int code;
        try {
            code = Integer.parseInt(statusCode);
        }catch (NumberFormatException e) {
            code = 201;
            e.printStackTrace();
        }
        switch (code) {
            case 101:
                return VoIPMessageType.CANCEL;
            case 102:
                return VoIPMessageType.INTERRUPT;
            case 103:
                return VoIPMessageType.FINISH;
            case 104:
                return VoIPMessageType.RECEIVER_LOGOUT;
            case 105:
                return VoIPMessageType.RECEIVER_BUSY;
            case 106:
                return VoIPMessageType.RECEIVER_REJECT;
            case 107:
                return VoIPMessageType.RECEIVER_NO_ECHO;
            case 108:
                return VoIPMessageType.INTERRUPT_BY_OTHER_APP;
            case 201:
                return VoIPMessageType.UNKNOWN;
            default:
                return VoIPMessageType.UNKNOWN;
        }
    }

    /**
     * Resolves only 104, 107 and 108, the constants with a non-empty receiver custom text. Every
     * other code, including the valid 101–103, 105 and 106, yields UNKNOWN.
     */
    public static VoIPMessageType getCustomType(String statusCode)
    {
        int code;
        try {
            code = Integer.parseInt(statusCode);
        }catch (NumberFormatException e) {
            code = 201;
            e.printStackTrace();
        }
        switch (code) {
            case 104:
                return VoIPMessageType.RECEIVER_LOGOUT;
            case 107:
                return VoIPMessageType.RECEIVER_NO_ECHO;
            case 108:
                return VoIPMessageType.INTERRUPT_BY_OTHER_APP;
            case 201:
                return VoIPMessageType.UNKNOWN;
            default:
                return VoIPMessageType.UNKNOWN;
        }
    }


}
