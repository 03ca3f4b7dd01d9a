/*
 * Holds the uid and token for a login, plus an optional account type. All three fields are set
 * only through the constructors.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.sdkenum.AccountType;

/**
 * 用户登录信息
 */
public class LoginInfo {
private String uid;
private String token;
private AccountType accountType;

public LoginInfo(String uid, String token) {
    this.uid = uid;
    this.token = token;
}


public LoginInfo(String uid, String token, AccountType accountType) {
    this.uid = uid;
    this.token = token;
    this.accountType = accountType;
}

public String getUid() {
    return uid;
}

public String getToken() {
    return token;
}

public AccountType getAccountType() {
    // A missing account type is filled in as AccountType.C on first read and stored, so later
    // reads and toString show C. Before any read, toString prints null for it.
    if (null == accountType) {
        accountType = AccountType.C;
    }
    return accountType;
}

@Override
public String toString() {
    return "LoginInfo{" +
            "uid='" + uid + '\'' +
            ", token='" + token + '\'' +
            ", accountType=" + accountType +
            '}';
}
}
