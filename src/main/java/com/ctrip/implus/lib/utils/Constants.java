/*
 * Shared constants: session-mode names, expand/collapse flags, preference keys, and integer codes
 * for the kinds of chat message. It also holds a list of allowed action codes. None of the values
 * are computed; each is a fixed literal.
 */
package com.ctrip.implus.lib.utils;

public class Constants {
    /**
     * The three session-mode values are upper-case strings, so any comparison against them is
     * case-sensitive.
     */
    public static final String SESSION_MODE_INSERVICE = "INSERVICE";
    public static final String SESSION_MODE_INQUEUE = "INQUEUE";
    public static final String SESSION_MODE_ROBOT = "ROBOT";
    public static final String EXPAND = "expand";
    public static final String COLLAPSE = "collapse";
    public static final String TAG_NETWORK_CONFIRM = "NotWifiConfirm";
    public static final String KEY_SPEAKER_MODE = "play_speaker";
    public static final String KEY_SHOW_TRANSLATE_TIP = "show_translate_tip_key";
    public static final String KEY_SHOW_TRANSLATE_TIP_DIALOG = "show_translate_tip_dialog_key";

    /**
     * Content message types are numbered contiguously from 0 to 10, so a code in that range is an
     * ordinary chat message.
     */
    public static final int IM_MSGTYPE_TEXT = 0;
    public static final int IM_MSGTYPE_IMAGE = 1;
    public static final int IM_MSGTYPE_CARD = 2;
    public static final int IM_MSGTYPE_VIDEO = 3;
    public static final int IM_MSGTYPE_AUDIO = 4;
    public static final int IM_MSGTYPE_FILE = 5;
    public static final int IM_MSGTYPE_LOCATION = 6;
    public static final int IM_MSGTYPE_CUSTOM = 7;
    public static final int IM_MSGTYPE_EMOJI = 8;
    public static final int IM_MSGTYPE_REMIND = 9;
    public static final int IM_MSGTYPE_TEMPLET = 10;

    /**
     * -1 marks an unrecognised type. Control and system message codes start at 1001 and so never
     * overlap the 0 to 10 content range.
     */
    public static final int IM_MSGTYPE_UNKNOW = -1;
    public static final int IM_MSGTYPE_MUC_INVITE = 1001;
    public static final int IM_MSGTYPE_MUC_QUIT = 1002;
    public static final int IM_MSGTYPE_MUC_KICK = 1003;
    public static final int IM_MSGTYPE_MUC_CONFIG = 1004;
    public static final int IM_MSGTYPE_MUC_USERCONFIG = 1005;
    public static final int IM_MSGTYPE_MUC_DISMISS = 1006;
    public static final int IM_MSGTYPE_CUSTOMSYS = 1007;
    public static final int IM_MSGTYPE_OFFSITE_LOGIN = 1008;
    public static final int IM_MSGTYPE_REVOKE = 1009;
    public static final int IM_MSGTYPE_MAM_READ = 1021;
    public static final int IM_MSGTYPE_MUC_READ = 1022;
    public static final int IM_MSGTYPE_MAM_RECEIPTS = 1023;

    /**
     * The entries are not sorted (NBZ28 comes before NBZ27, and NBZ37 to NBZ39 sit near the end),
     * so a lookup has to scan the whole array rather than binary-search it.
     */
    public static String[] AllowActionCodes = new String[]{
            "NBZ11","NBZ12","NBZ13","NBZ14","NBZ16","NBZ17","NBZ18","NBZ20","NBZ22","NBZ23",
            "NBZ24","NBZ28","NBZ27","NBZ29","NBZ30","NBZ31","NBZ32","NBZ33","NBZ34","NBZ35",
            "NBZ36","NBZ42","NBZ43","NBZ44","NHT09","NHT01","NHT02","NHT03","NHT04","NHT05",
            "NHT06","NHT07","NHT08","CBZ10","NBZ37","NBZ38","NBZ39","NBZ99"
    };

}
