// Stand-in for the JPush SDK (cn.jpush.android.api), which is not served: receives the result of
// JPushInterface.setAlias / setTags (code 0 = stored).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
