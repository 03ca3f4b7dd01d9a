package ctrip.android.imlib.sdk.login;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Who logs in to IM: the account (uid), its token (also the XMPP password), the ticket used to
 * log out on the server, and the display name and avatar.
 */
public class IMLoginInfo {

    private String account;
    private String token;
    private String ticket;
    private String nickName;
    private String avatar;

    public IMLoginInfo(String account, String token, String ticket) {
        this.account = account;
        this.token = token;
        this.ticket = ticket;
    }

    public boolean valid() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getTicket() {
        return ticket;
    }

    /** The account as it names the user's database file: lower case. */
    public String getUidForDB() {
        return account == null ? null : account.toLowerCase(Locale.ENGLISH);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
