/*
 * Login and logout report through a callback, while the current login info, account and login
 * state are read directly.
 */
package ctrip.android.imlib.sdk.login;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;

public interface IMLoginService {

    void login(IMLoginInfo loginInfo, IMResultCallBack resultCallBack);

    void logout(IMResultCallBack resultCallBack);

    IMLoginInfo currentLoginInfo();

    String currentAccount();

    boolean isLogined();
}
