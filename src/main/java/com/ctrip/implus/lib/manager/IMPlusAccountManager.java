/*
 * Holds the signed-in account as a lazily created singleton: the user id, stored lower-cased, its
 * token and the account type, which starts as C. release puts these back to an empty id, an empty
 * token and type C, so the same instance can serve the next login.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.utils.StringUtils;

public class IMPlusAccountManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile IMPlusAccountManager mInstance;

    public static IMPlusAccountManager getInstance() {
        if (mInstance == null) {
            synchronized (IMPlusAccountManager.class) {
                if (mInstance == null) {
                    mInstance = new IMPlusAccountManager();
                }
            }
        }
        return mInstance;
    }

    private IMPlusAccountManager() {
    }

    private String uid;
    private String token;

    private AccountType accountType = AccountType.C; //默认C账号

    public String getUid() {
        return uid;
    }

    /**
     * 设置用户账号
     *
     * @param uid
     */
    public void setUid(String uid) {
        // Lower-casing on the way in means every reader of getUid sees one spelling, whatever case
        // the caller passed.
        this.uid = StringUtils.toLowerCase(uid);
    }

    public String getToken() {
        return token;
    }

    /**
     * 设置用户token
     *
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void release() {
        this.uid = "";
        this.token = "";
        this.accountType = AccountType.C;
    }
}
