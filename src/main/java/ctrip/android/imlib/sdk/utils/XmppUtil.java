package ctrip.android.imlib.sdk.utils;

import android.content.Context;

import ctrip.android.imlib.sdk.config.IMXmppConfig;
import ctrip.android.imlib.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.sdk.model.IMGroupMember;

public class XmppUtil {

    public static String buildJid(String username) {
        return username + "@" + IMXmppConfig.getXmppDomain();
    }
    /**
     * 有域名xxxx@xmpp,去除域名
     * @param jid
     */
    public static String parseBareName(String jid) {
        if (jid == null)
            return null;

        // An index of zero or less covers both a missing '@' and a leading '@', so "@x" comes back
        // whole and "alice@xmpp" gives "alice".
        int atIndex = jid.lastIndexOf("@");
        if (atIndex <= 0) {
            return jid;
        } else {
            return jid.substring(0, atIndex);
        }
    }

    /**
     * 无域名则补全域名，有域名则去除/之后的部分
     * @param jid
     */
    public static String parseBareJid(String jid) {
        if (jid == null)
            return null;

        int atIndex = jid.lastIndexOf("@");
        if (atIndex <= 0) {
            // A name without a domain, such as "alice", gets "@" plus the configured domain, and
            // any '/' part is kept.
            return jid + "@" + IMXmppConfig.getXmppDomain();
        } else {
            int index = jid.lastIndexOf("/");
            if (index <= 0) {
                return jid;
            } else {
                // "alice@xmpp/phone" becomes "alice@xmpp".
                return jid.substring(0, index);
            }
        }
    }
    public static String getGroupId(String gid){
        return gid + "@muc." + IMXmppConfig.getXmppHost();
    }
    public static String parseGroupId(String gstring){
        return parseBareName(gstring);
    }
    public static String parseGroupChatSender(String gstring){
        if(gstring==null)
            return null;

        int index = gstring.lastIndexOf("/");
        if(index>0){
            return gstring.substring(index+1,gstring.length());
        }
        return gstring;
    }
    public static String getGroupMessageSenderId(String groupid, String sender){
        return getGroupId(groupid)+"/"+sender;
    }

    public static String getNickNameUserGroupNoUid(Context ctx, String uid, String gid ) {
        // Returns an empty string when no member with this uid is stored for the group.
        String nickname = "";
        IMGroupMember m = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, uid);
        if(m != null){
            nickname = m.getNick();
        }
        return nickname;
    }

}
