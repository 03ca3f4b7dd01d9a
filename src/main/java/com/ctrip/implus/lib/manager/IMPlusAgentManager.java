/*
 * Tracks the agent's presence state locally and wraps the server calls for agent profile, status,
 * avatar upload, working schedule, timezone list, quick-reply groups and contents, and greeting
 * and leave texts. Most remote methods check their input first and fail the callback at once on
 * bad input. Otherwise they build a parameter map, attach an anonymous ResultCallBack that turns
 * the server status into SUCCESS or FAILED, and call makeRequest. Some success paths also write to
 * the AgentRecord and ContactRecord local stores, and getAgentInfo reads AgentRecord before asking
 * the server. The state and the listener list are shared singleton state: initialize resets both,
 * release empties the list, and changes to the list are guarded by the class lock.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;
import android.util.Base64;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.AgentStatusInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;
import com.ctrip.implus.lib.network.model.VenAgent;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.network.request.AddCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.CreateRootCategory;
import com.ctrip.implus.lib.network.request.DeleteCategoryRequest;
import com.ctrip.implus.lib.network.request.DeleteCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.GetAgentInfoRequest;
import com.ctrip.implus.lib.network.request.GetAgentStatusRequest;
import com.ctrip.implus.lib.network.request.GetAgentWorkingSchedule;
import com.ctrip.implus.lib.network.request.GetCategoriesRequest;
import com.ctrip.implus.lib.network.request.GetCustomerScriptsRequest;
import com.ctrip.implus.lib.network.request.GetTimeZoneListRequest;
import com.ctrip.implus.lib.network.request.GetVendorAgentOptionRequest;
import com.ctrip.implus.lib.network.request.GetWordsAbovesRequest;
import com.ctrip.implus.lib.network.request.SaveWordsAbovesRequest;
import com.ctrip.implus.lib.network.request.SetAgentStateRequest;
import com.ctrip.implus.lib.network.request.UpdateAgentInfoRequest;
import com.ctrip.implus.lib.network.request.UpdateAgentWorkingSchedule;
import com.ctrip.implus.lib.network.request.UpdateCategoryRequest;
import com.ctrip.implus.lib.network.request.UpdateCategorySortNo;
import com.ctrip.implus.lib.network.request.UpdateCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.UpdateCustomerScriptSort;
import com.ctrip.implus.lib.network.request.UploadImage;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the public agent service and as a manager with an initialize/release lifecycle,
 * so one object holds the presence state and all agent-related requests.
 */
public class IMPlusAgentManager implements IMPlusAgentService, IMPlusManager {

    /**
     * Created eagerly when the class loads, so instance() needs no locking and returns the same
     * object for the whole process.
     */
    private static IMPlusAgentManager mInstance = new IMPlusAgentManager();
    /**
     * Last known presence state. It is written only by initialize and updateAgentState and read
     * without locking by getAgentState. It is null until initialize has run once.
     */
    private AgentState mAgentState;
    /**
     * Created lazily by addAgentStateChangedListener and set back to null by initialize. Every
     * mutation and the notification loop take the IMPlusAgentManager class monitor.
     */
    private List<OnAgentStateChangedListener> onAgentStateChangedListeners;

    /**
     * Callers should run initialize before relying on getAgentState, because the state field
     * starts as null rather than UNKNOW.
     */
    public static IMPlusAgentManager instance() {
        return mInstance;
    }

    @Override
    public void initialize() {
        // Starting from UNKNOW means the first update to BUSY, LEAVE, IDLE, NO_DISTURB or an
        // offline state counts as a change, because UNKNOW matches none of the same-group checks
        // in isAgentStateChanged.
        mAgentState = AgentState.UNKNOW;
        // The list reference is dropped rather than cleared. Listeners registered before
        // initialize are lost, and the next add creates a fresh list.
        onAgentStateChangedListeners = null;
    }

    @Override
    public void addAgentStateChangedListener(OnAgentStateChangedListener listener) {
        // Null listeners are ignored silently, so the list never gains a null entry through this
        // method.
        if (listener != null) {
            // The class object is the single monitor shared by add, remove, release and the
            // notification loop, so a registration cannot change the list while listeners are
            // being iterated.
            synchronized (IMPlusAgentManager.class) {
                if (onAgentStateChangedListeners == null) {
                    onAgentStateChangedListeners = new ArrayList<>();
                }
                // Duplicates are rejected through contains, which uses equals. A listener
                // registered twice is stored once and gets one onChanged call per change.
                if (!onAgentStateChangedListeners.contains(listener)) {
                    onAgentStateChangedListeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeAgentStateChangedListener(OnAgentStateChangedListener listener) {
        if (listener != null) {
            synchronized (IMPlusAgentManager.class) {
                // This is a no-op when the list was never created or is already empty. remove uses
                // equals and drops the first match, which is the only match given the duplicate
                // check in add.
                if (onAgentStateChangedListeners != null && onAgentStateChangedListeners.size() > 0) {
                    onAgentStateChangedListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public AgentState getAgentState() {
        // Read without the lock. It returns whatever updateAgentState stored last, including
        // states that did not trigger a notification, such as NO_DISTURB after IDLE.
        return mAgentState;
    }

    /**
     * 设置当前的客服状态，使用多次设置
     *
     * @param isNeedNotify 是否需要通知
     */
    public void updateAgentState(AgentState agentState, boolean isNeedNotify) {
        // isFirst ends up false exactly when the stored state before this call is UNKNOW, and true
        // otherwise. It is passed unchanged to every listener.
        boolean isFirst = true;
        if (mAgentState == AgentState.UNKNOW) {
            isFirst = false;
        }
        // Identical values are ignored entirely, with no store and no notification. For example, a
        // BUSY update while already BUSY returns here.
        if (mAgentState != agentState) {
            // This must be computed before mAgentState is overwritten, because isAgentStateChanged
            // compares against the old stored value. The new state is stored even when isChanged
            // is false. For example, IDLE to NO_DISTURB saves NO_DISTURB but notifies no one.
            boolean isChanged = isAgentStateChanged(agentState);
            //保存新的状态
            mAgentState = agentState;
            // The null and size checks are made outside the lock, and the list is read again
            // inside it. The loop itself runs inside it, so add and remove cannot modify the list
            // during iteration. Listeners run on the caller's thread while the class lock is held.
            if (isChanged && isNeedNotify && onAgentStateChangedListeners != null && onAgentStateChangedListeners.size() > 0) {
                synchronized (IMPlusAgentManager.class) {
                    // The field is copied into a local so the null check and the loop work on the
                    // same list reference, even if initialize replaces the field with null
                    // meanwhile, since initialize does not take the lock.
                    List<OnAgentStateChangedListener> listeners = onAgentStateChangedListeners;
                    if (listeners != null) {
                        for (OnAgentStateChangedListener listener : listeners) {
                            // Null entries are skipped. Each listener receives the new state, not
                            // the old one.
                            if (listener != null) {
                                listener.onChanged(agentState, isFirst);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否需要改变
     */
    private boolean isAgentStateChanged(AgentState agentState) {
        // States are compared by group, not by exact value, so moving within a group is not a
        // change. Traces: stored OFF_WORK and new OFFLINE gives false, stored IDLE and new BUSY
        // gives true, stored UNKNOW and new LEAVE gives true.
        boolean isChanged = true;
        // A switch on a null enum throws NullPointerException, so updateAgentState must not be
        // given null while a non-null state is stored.
        switch (agentState) {
            case BUSY:
                if (mAgentState == AgentState.BUSY) {
                    //状态相同，直接返回
                    isChanged = false;
                }
                break;
            case LEAVE:
                if (mAgentState == AgentState.LEAVE) {
                    //状态相同，直接返回
                    isChanged = false;
                }
                break;
            // IDLE and NO_DISTURB share a case. Switching between them is stored by the caller but
            // never announced to listeners.
            case IDLE:
            case NO_DISTURB:
                if (mAgentState == AgentState.IDLE || mAgentState == AgentState.NO_DISTURB) {
                    //状态相同，直接返回
                    isChanged = false;
                }
                break;
            // LOGOUT, OFF_WORK and OFFLINE form one group. Any of them following another of them
            // yields false, so listeners hear only the first entry into this group.
            case LOGOUT:
            case OFF_WORK:
            case OFFLINE:
                if (mAgentState == AgentState.LOGOUT || mAgentState == AgentState.OFF_WORK || mAgentState == AgentState.OFFLINE) {
                    //状态相同，直接返回
                    isChanged = false;
                }
                break;
            // UNKNOW and any constant not listed above never produce a notification. The caller
            // still stores the value.
            case UNKNOW:
            default:
                //其他未处理的状态，直接返回不处理
                isChanged = false;
                break;
        }
        return isChanged;
    }

    /**
     * 设置当前的客服状态
     *
     * @param agentState 客服状态
     * @param callBack   回调
     */
    @Override
    public void setAgentState(final AgentState agentState, final ResultCallBack callBack) {
        // There is no input check here. agentState.getType() is called before the request is
        // built, so a null state throws on the calling thread.
        final SetAgentStateRequest request = new SetAgentStateRequest();
        Map<String, Object> requestParams = new HashMap<>();
        // Only the enum's numeric or string type value returned by getType goes to the server
        // under agentStatus, not the enum name.
        requestParams.put("agentStatus", agentState.getType());
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                // Every response is logged through LogTraceUtils before the outcome is examined,
                // including failures.
                LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                if (status == StatusCode.SUCCESS) {
                    // Local state changes only after the server confirms, so a failed request
                    // leaves getAgentState as it was. Passing false means listeners are not
                    // notified about changes made through this method.
                    updateAgentState(agentState, false);
                    if (callBack != null) {
                        // The caller learns only success or failure. Any data or error message
                        // from the server is dropped on both branches.
                        callBack.onResult(StatusCode.SUCCESS, null, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * 获取客服信息，本地没有时从服务端获取
     *
     * @param callback 获取回调
     */
    @Override
    public void getAgentInfo(final ResultCallBack<AgentInfo> callback) {

        // The database lookup runs off the calling thread. On a cache hit the callback runs on
        // this background thread, so UI callers must post back to the main thread themselves.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                AgentRecord agentRecord = AgentRecord.getInstance();
                // The cache is keyed by the uid of the currently logged-in account. After an
                // account switch this finds nothing until that account's info is fetched.
                AgentInfo agentInfo = agentRecord.queryAgent(IMPlusAccountManager.getInstance().getUid());
                if (agentInfo == null) {
                    // On a miss, requestAgentInfo fetches from the server and stores the result,
                    // so the next getAgentInfo for the same uid is served locally.
                    requestAgentInfo(callback);
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, agentInfo, null);
                    }
                }
            }
        });
    }

    /**
     * 从服务端获取客服信息
     *
     * @param callback 获取回调
     */
    @Override
    public void requestAgentInfo(final ResultCallBack<AgentInfo> callback) {
        final GetAgentInfoRequest request = new GetAgentInfoRequest();
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                // The response is accepted only as a VenAgent. The instanceof test also rules out
                // null, so anything else, including a successful status with another payload type,
                // reports FAILED.
                if (status == StatusCode.SUCCESS && data != null && data instanceof VenAgent) {
                    VenAgent venAgent = (VenAgent) data;
                    // The network model is converted to AgentInfo once, and that single object is
                    // both cached and handed to the caller.
                    AgentInfo agentInfo = venAgent.toBusinessModel();
                    AgentRecord agentRecord = AgentRecord.getInstance();
                    // This insert is what lets later getAgentInfo calls skip the network.
                    agentRecord.insertAgent(agentInfo);

                    //更新客服联系人信息
                    Contact contact = new Contact();
                    // The contact row uses the uid held in the converted AgentInfo, plus its
                    // nickname and avatar, so contact lists show the agent with the same profile
                    // as the agent record.
                    contact.setContactId(agentInfo.getCtripUid());
                    contact.setNick(agentInfo.getNickName());
                    contact.setAvatar(agentInfo.getAvatar());
                    ContactRecord.getInstance().insertContact(contact);

                    if (callback != null) {
                        // The caller receives the converted AgentInfo, not the raw VenAgent
                        // returned by the request.
                        callback.onResult(StatusCode.SUCCESS, agentInfo, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * 获取客服config信息
     *
     * @param callback 获取回调
     */
    @Override
    public void requestConfigInfo(final ResultCallBack<ConfigOptionInfo> callback) {
        final GetVendorAgentOptionRequest request = new GetVendorAgentOptionRequest();
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                // The server object is passed through unchanged when it is a ConfigOptionInfo. Any
                // failure or other payload type yields FAILED with null data.
                if (status == StatusCode.SUCCESS && data != null && data instanceof ConfigOptionInfo) {
                    ConfigOptionInfo configOptionInfo = (ConfigOptionInfo) data;
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, configOptionInfo, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void requestAgentsState(List<String> agentUids, final ResultCallBack<List<Contact>> callback) {
        // A null or empty uid list fails at once with a message and sends no request.
        if (agentUids == null || agentUids.size() == 0) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "agentUid is null");
            }
        } else {
            final GetAgentStatusRequest request = new GetAgentStatusRequest();
            Map<String, Object> params = new HashMap<>();
            if (agentUids != null && agentUids.size() > 0) {
                // Uids rejected by StringUtils.isNotEmpty are left out. If every uid is rejected,
                // an empty JSON array is still sent.
                JSONArray uidArray = new JSONArray();
                for (String uid : agentUids) {
                    if (StringUtils.isNotEmpty(uid)) {
                        uidArray.put(uid);
                    }
                }
                // The value is stored as a JSONArray object rather than a Java list, so the
                // request layer serialises it as a JSON array.
                params.put("agentUids", uidArray);
            }
            request.setRequestParams(params);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                    // The payload must be a List. Its elements are cast to AgentStatusInfo without
                    // a per-element type check.
                    if (status == StatusCode.SUCCESS && data != null && data instanceof List) {
                        List<AgentStatusInfo> agentStatusInfos = (List<AgentStatusInfo>) data;
                        // When the server returns an empty list, the success callback receives
                        // an empty list.
                        if (agentStatusInfos != null) {
                            List<Contact> contacts = new ArrayList<>();
                            for (AgentStatusInfo agentStatusInfo : agentStatusInfos) {
                                // Null elements are skipped, so the returned contact list can be
                                // shorter than the server list.
                                if (agentStatusInfo != null) {
                                    Contact contact = agentStatusInfo.toBusinessModel();
                                    // Each status is persisted as a contact before the callback
                                    // fires, so the local contact store already holds the latest
                                    // state when the caller reads it.
                                    ContactRecord.getInstance().insertContact(contact);
                                    contacts.add(contact);
                                }
                            }
                            if (callback != null) {
                                callback.onResult(StatusCode.SUCCESS, contacts, null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 修改客服信息
     *
     * @param nickName  昵称
     * @param avatarUrl 头像地址
     * @param callback  回调
     */
    @Override
    public void updateAgentInfo(final String nickName, final String avatarUrl, final ResultCallBack callback) {
        // The call fails only when both values are empty. Either one alone is enough to send a
        // request.
        if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(avatarUrl)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
        } else {
            final UpdateAgentInfoRequest request = new UpdateAgentInfoRequest();
            Map<String, Object> params = new HashMap<>();
            // Only non-empty fields are put into the map, so the request carries just the fields
            // being changed.
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickName", nickName);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                params.put("avatarUrl", avatarUrl);
            }
            request.setRequestParams(params);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                    // The local agent and contact records are refreshed on success whether or not
                    // a callback was supplied.
                    if (status == StatusCode.SUCCESS) {
                        if (StringUtils.isNotEmpty(nickName) || StringUtils.isNotEmpty(avatarUrl)) {
                            // The agent record and the contact record are both keyed by the
                            // current account uid, which keeps the two stores in step with the
                            // profile on the server.
                            AgentRecord.getInstance().updateAgentNickAndAvatar(IMPlusAccountManager.getInstance().getUid(), nickName, avatarUrl);
                            ContactRecord.getInstance().updateTitleAndAvatar(nickName, avatarUrl, IMPlusAccountManager.getInstance().getUid());
                        }
                    }
                    // Unlike most methods here, the server's data and error message are forwarded
                    // to the caller on both outcomes.
                    if (callback != null) {
                        if (status == StatusCode.SUCCESS) {
                            callback.onResult(StatusCode.SUCCESS, data, errorMsg);
                        } else {
                            callback.onResult(StatusCode.FAILED, data, errorMsg);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    @Override
    public void uploadAvatar(String path, final ResultCallBack<String> callback) {
        // An empty path fails before any file access, with the same message text used by other
        // methods in this class.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
        } else {
            // The whole file is read into memory. A null result means opening or reading threw,
            // and the failure is reported as a parse error without contacting the server.
            byte[] imageBytes = getImageBytes(path);
            if (imageBytes == null) {
                if (callback != null) {
                    callback.onResult(StatusCode.FAILED, null, "parse image failed");
                }
            } else {
                final UploadImage request = new UploadImage();
                Map<String, Object> params = new HashMap<>();
                // Thumbnail size 120 by 120 and a byte limit of 200 * 1024 = 204800 are sent with
                // every upload. How the server applies them is decided by the server.
                params.put("ThumbWidth", 120);
                params.put("ThumbHeight", 120);
                params.put("MaxBytes", 200 * 1024);
                // Base64 with NO_WRAP produces one line with no line breaks, so it fits in a
                // single JSON string value. Every 3 input bytes become 4 characters, so a 150 KiB
                // image becomes about 200 KiB of text.
                params.put("FileBytes", Base64.encodeToString(imageBytes, Base64.NO_WRAP));
                request.setRequestParams(params);
                request.setCallBack(new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode status, Object data, String errorMsg) {
                        LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                        if (callback != null) {
                            if (status == StatusCode.SUCCESS) {
                                // On success the response data is cast to String and returned. On
                                // failure an empty string rather than null is passed along with
                                // the server's error message.
                                callback.onResult(StatusCode.SUCCESS, (String) data, errorMsg);
                            } else {
                                callback.onResult(StatusCode.FAILED, "", errorMsg);
                            }
                        }
                    }
                });
                request.makeRequest();
            }
        }
    }

    @Override
    public void getTimeZoneList(final ResultCallBack<List<String>> callback) {
        final GetTimeZoneListRequest request = new GetTimeZoneListRequest();
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                // Only status and null are checked before the payload is cast to a list of
                // TimeZoneListInfo.
                if (status == StatusCode.SUCCESS && data != null) {
                    List<TimeZoneListInfo> timeZoneListInfo = (List<TimeZoneListInfo>) data;
                    List<String> timeZoneList = new ArrayList<>();
                    // Each entry is reduced to its default offset string, keeping the server's
                    // order. The caller never sees the other fields of the timezone entries.
                    for (TimeZoneListInfo timeZone : timeZoneListInfo) {
                        timeZoneList.add(timeZone.getDefaultOffset());
                    }
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, timeZoneList, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void getAgentWorkingSchedule(String uid, final ResultCallBack<WorkingScheduleInfo> callback) {
        // An empty uid fails immediately with no request sent.
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
        } else {
            final GetAgentWorkingSchedule request = new GetAgentWorkingSchedule();
            Map<String, Object> params = new HashMap<>();
            // The uid is sent under venAgentUid, the same key that the schedule update writes
            // inside its JSON object.
            params.put("venAgentUid", uid);
            request.setRequestParams(params);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                    // instanceof also excludes null, so a successful status with no schedule
                    // object is reported as FAILED.
                    if (status == StatusCode.SUCCESS && data instanceof WorkingScheduleInfo) {
                        WorkingScheduleInfo workingScheduleInfo = (WorkingScheduleInfo) data;
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, workingScheduleInfo, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    @Override
    public void updateAgentWorkingSchedule(WorkingScheduleInfo workingScheduleInfo, final ResultCallBack callback) {
        // Only a null schedule is rejected. Its fields are not checked, so null uid or time zone
        // values go into the JSON object as given.
        if (workingScheduleInfo == null) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "nickName and avatarUrl is null");
            }
        } else {
            final UpdateAgentWorkingSchedule request = new UpdateAgentWorkingSchedule();
            Map<String, Object> params = new HashMap<>();
            // The schedule is flattened into one JSON object, which is later nested under the
            // single request key workingSchedule.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("venAgentUid", workingScheduleInfo.getVenAgentUid());
                jsonObject.put("timeZone", workingScheduleInfo.getTimeZone());
                // Each weekday key gets its own array built the same way. A null or empty day list
                // still writes an empty array, and entries that StringUtils.isNotEmpty rejects are
                // dropped. So all seven day keys are always present in the object when no
                // exception occurs.
                JSONArray sunArray = new JSONArray();
                if (workingScheduleInfo.getSun() != null && workingScheduleInfo.getSun().size() > 0) {
                    for (String str : workingScheduleInfo.getSun()) {
                        if (StringUtils.isNotEmpty(str)) {
                            sunArray.put(str);
                        }
                    }
                }
                // The key is written even when the array is empty, so the server receives an
                // explicit empty day rather than a missing one.
                jsonObject.put("sun", sunArray);
                JSONArray monArray = new JSONArray();
                if (workingScheduleInfo.getMon() != null && workingScheduleInfo.getMon().size() > 0) {
                    for (String str : workingScheduleInfo.getMon()) {
                        if (StringUtils.isNotEmpty(str)) {
                            monArray.put(str);
                        }
                    }
                }
                jsonObject.put("mon", monArray);
                JSONArray tueArray = new JSONArray();
                if (workingScheduleInfo.getTue() != null && workingScheduleInfo.getTue().size() > 0) {
                    for (String str : workingScheduleInfo.getTue()) {
                        if (StringUtils.isNotEmpty(str)) {
                            tueArray.put(str);
                        }
                    }
                }
                jsonObject.put("tue", tueArray);
                JSONArray wedArray = new JSONArray();
                if (workingScheduleInfo.getWed() != null && workingScheduleInfo.getWed().size() > 0) {
                    for (String str : workingScheduleInfo.getWed()) {
                        if (StringUtils.isNotEmpty(str)) {
                            wedArray.put(str);
                        }
                    }
                }
                jsonObject.put("wed", wedArray);
                JSONArray thuArray = new JSONArray();
                if (workingScheduleInfo.getThu() != null && workingScheduleInfo.getThu().size() > 0) {
                    for (String str : workingScheduleInfo.getThu()) {
                        if (StringUtils.isNotEmpty(str)) {
                            thuArray.put(str);
                        }
                    }
                }
                jsonObject.put("thu", thuArray);
                JSONArray friArray = new JSONArray();
                if (workingScheduleInfo.getFri() != null && workingScheduleInfo.getFri().size() > 0) {
                    for (String str : workingScheduleInfo.getFri()) {
                        if (StringUtils.isNotEmpty(str)) {
                            friArray.put(str);
                        }
                    }
                }
                jsonObject.put("fri", friArray);
                JSONArray satArray = new JSONArray();
                if (workingScheduleInfo.getSat() != null && workingScheduleInfo.getSat().size() > 0) {
                    for (String str : workingScheduleInfo.getSat()) {
                        if (StringUtils.isNotEmpty(str)) {
                            satArray.put(str);
                        }
                    }
                }
                jsonObject.put("sat", satArray);

                // workdays and offdays are filtered exactly like the weekday lists and are
                // likewise written even when empty.
                JSONArray workArray = new JSONArray();
                if (workingScheduleInfo.getWorkdays() != null && workingScheduleInfo.getWorkdays().size() > 0) {
                    for (String str : workingScheduleInfo.getWorkdays()) {
                        if (StringUtils.isNotEmpty(str)) {
                            workArray.put(str);
                        }
                    }
                }
                jsonObject.put("workdays", workArray);

                JSONArray offArray = new JSONArray();
                if (workingScheduleInfo.getOffdays() != null && workingScheduleInfo.getOffdays().size() > 0) {
                    for (String str : workingScheduleInfo.getOffdays()) {
                        if (StringUtils.isNotEmpty(str)) {
                            offArray.put(str);
                        }
                    }
                }
                jsonObject.put("offdays", offArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("workingSchedule", jsonObject);
            request.setRequestParams(params);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                    // Response data is discarded. The caller learns only success or failure.
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 创建分组
     *
     * @param groupName 分组名称
     * @param callback  回调
     */
    @Override
    public void createFastReplyGroup(String groupName, final ResultCallBack<FastReplyGroup> callback) {
        // A group needs a name. Empty names fail without a request.
        if (StringUtils.isEmpty(groupName)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "group name is empty");
            }
        } else {
            final CreateRootCategory request = new CreateRootCategory();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("name", groupName);
            // These fixed values mark the new category as an active CUSTOMSCRIPT category owned by
            // VAGENT. They are the same values requestFastReplyGroup filters on, so a new group
            // appears in that list.
            requestParams.put("ownerType", "VAGENT");
            requestParams.put("type", "CUSTOMSCRIPT");
            requestParams.put("status", "ACTIVE");
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    // The caller gets the group object built by the server, which carries the id
                    // needed by later update, delete and sort calls.
                    if (status == StatusCode.SUCCESS && data instanceof FastReplyGroup) {
                        FastReplyGroup fastReplyGroup = (FastReplyGroup) data;
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, fastReplyGroup, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                    // Logging happens after the callback here, so a callback that throws would
                    // skip this log line.
                    LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 删除分组
     *
     * @param groupId  分组id
     * @param callback 回调
     */
    @Override
    public void deleteFastReplyGroup(long groupId, final ResultCallBack callback) {
        // Only zero is rejected as an id. Negative ids are sent to the server as given.
        if (groupId == 0) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "group id is zero");
            }
        } else {
            final DeleteCategoryRequest request = new DeleteCategoryRequest();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("id", groupId);
            request.setRequestParams(requestParams);
            // This callback neither logs nor forwards server data, and it maps every non-success
            // status to FAILED.
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 更改分组信息
     *
     * @param groupId   分组id
     * @param groupName 分组名称
     * @param callback  回调
     */
    @Override
    public void updateFastReplyGroup(long groupId, String groupName, final ResultCallBack callback) {
        // Only the id is validated. groupName is put as given, null or empty included, and status
        // is sent as ACTIVE on every rename.
        if (groupId == 0) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "group id is zero");
            }
        } else {
            final UpdateCategoryRequest request = new UpdateCategoryRequest();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("id", groupId);
            requestParams.put("name", groupName);
            requestParams.put("status", "ACTIVE");
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 获取商家快捷回复分组列表
     *
     * @param callback 回调
     */
    @Override
    public void requestFastReplyGroup(final ResultCallBack<List<FastReplyGroup>> callback) {
        final GetCategoriesRequest request = new GetCategoriesRequest();
        Map<String, Object> requestParams = new HashMap<>();
        // The filter asks for active custom-script categories whose owner type list contains only
        // VAGENT, matching what createFastReplyGroup creates.
        requestParams.put("CategoryType", "CUSTOMSCRIPT");
        requestParams.put("status", "ACTIVE");
        //类型：商家
        JSONArray categoryOwnerArray = new JSONArray();
        categoryOwnerArray.put("VAGENT");
        requestParams.put("typeList", categoryOwnerArray);

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                // The list is passed through as returned. Elements are treated as FastReplyGroup
                // without any per-element check.
                if (status == StatusCode.SUCCESS && data instanceof List) {
                    List<FastReplyGroup> fastReplyGroups = (List<FastReplyGroup>) data;
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, fastReplyGroups, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
                LogTraceUtils.logHttpRequest(request, status, errorMsg, "");
            }
        });
        request.makeRequest();
    }

    /**
     * 调整文本回复分组顺序
     *
     * @param sortInfos sortinfo集合
     * @param callback  回调
     */
    @Override
    public void updateFastReplyGroupSort(List<SortInfo> sortInfos, final ResultCallBack callback) {
        // A null or empty list fails at once, so the server never gets an empty reorder.
        if (sortInfos == null || sortInfos.size() == 0) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "sort list is empty");
            }
        } else {
            final UpdateCategorySortNo request = new UpdateCategorySortNo();
            Map<String, Object> requestParams = new HashMap<>();
            JSONArray jsonArray = new JSONArray();

            try {
                // Each SortInfo becomes an object with id and sortNo in list order. For example,
                // two groups with ids 5 and 9 and sort numbers 1 and 2 produce
                // [{"id":5,"sortNo":1},{"id":9,"sortNo":2}].
                for (SortInfo sortInfo : sortInfos) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", sortInfo.getId());
                    jsonObject.put("sortNo", sortInfo.getSortNo());
                    jsonArray.put(jsonObject);
                }
                requestParams.put("categorySortList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 获取快捷回复内容列表
     *
     * @param code         分组code
     * @param inputContent 搜索内容
     * @param callback     回调
     */
    @Override
    public void requestFastReplyContent(String code, String inputContent, final ResultCallBack<List<FastReplyContent>> callback) {

        // At least one of group code and search text is needed. Only non-empty values are sent, so
        // a lookup can be by group, by text, or by both together.
        if (StringUtils.isEmpty(code) && StringUtils.isEmpty(inputContent)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "group code and input content is empty");
            }
        } else {
            final GetCustomerScriptsRequest request = new GetCustomerScriptsRequest();
            Map<String, Object> requestParams = new HashMap<>();
            if (StringUtils.isNotEmpty(code)) {
                requestParams.put("categoryCode", code);
            }
            if (StringUtils.isNotEmpty(inputContent)) {
                requestParams.put("content", inputContent);
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS && data instanceof List) {
                        List<FastReplyContent> fastReplyContents = (List<FastReplyContent>) data;
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, fastReplyContents, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 添加快捷回复内容
     *
     * @param code     分组code
     * @param content  回复内容
     * @param callback 回调
     */
    @Override
    public void addFastReplyContent(String code, String content, final ResultCallBack callback) {
        // Both group code and content are required. A reply cannot be added without a target
        // group.
        if (StringUtils.isEmpty(code) || StringUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "group code or content is empty");
            }
        } else {
            final AddCustomerScriptRequest request = new AddCustomerScriptRequest();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("categoryCode", code);
            requestParams.put("content", content);
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 删除快捷回复内容
     *
     * @param id       快捷回复id
     * @param callback 回调
     */
    @Override
    public void deleteFastReplyContent(String id, final ResultCallBack callback) {
        // The id here is a String, unlike the long ids used for groups, and only emptiness is
        // checked.
        if (StringUtils.isEmpty(id)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "reply content id is empty");
            }
        } else {
            final DeleteCustomerScriptRequest request = new DeleteCustomerScriptRequest();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("id", id);
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * @param id           修改快捷回复id
     * @param contentScene 修改内容
     * @param groupCode    分组code
     * @param callback     回调
     */
    @Override
    public void updateFastReplyContent(String id, String contentScene, String groupCode, final ResultCallBack callback) {
        // id and new content are required. The group code is optional, and categoryCode is omitted
        // when it is empty, so the reply can be edited without naming a group.
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(contentScene)) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "content id or content is empty");
            }
        } else {
            final UpdateCustomerScriptRequest request = new UpdateCustomerScriptRequest();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("id", id);
            requestParams.put("content", contentScene);
            if (StringUtils.isNotEmpty(groupCode)) {
                requestParams.put("categoryCode", groupCode);
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 修改分组内话术的顺序
     *
     * @param sortInfos 排序集合
     * @param callback  回调
     */
    @Override
    public void updateFastReplyContentSort(List<SortInfo> sortInfos, final ResultCallBack callback) {
        if (sortInfos == null || sortInfos.size() == 0) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "sort list is empty");
            }
        } else {
            // Replies are reordered with the same id and sortNo pairs as groups, but they are sent
            // under the key sortInfos instead of categorySortList.
            final UpdateCustomerScriptSort request = new UpdateCustomerScriptSort();
            Map<String, Object> requestParams = new HashMap<>();
            JSONArray jsonArray = new JSONArray();

            try {
                for (SortInfo sortInfo : sortInfos) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", sortInfo.getId());
                    jsonObject.put("sortNo", sortInfo.getSortNo());
                    jsonArray.put(jsonObject);
                }
                // If a put throws, sortInfos stays absent from the map and the request is still
                // sent.
                requestParams.put("sortInfos", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * 获取商家上下线和首次回复文案
     *
     * @param callback 获取回调
     */
    @Override
    public void requestAgentWords(final ResultCallBack<AgentAboveWords> callback) {
        // The request carries no parameters. A successful response must be an AgentAboveWords,
        // otherwise the caller gets FAILED.
        final GetWordsAbovesRequest request = new GetWordsAbovesRequest();
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object data, String errorMsg) {
                if (status == StatusCode.SUCCESS && data instanceof AgentAboveWords) {
                    AgentAboveWords agentAboveWords = (AgentAboveWords) data;
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, agentAboveWords, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * 修改商家上下线和首次回复文案
     *
     * @param welContent   上线文案
     * @param leaveContent 下线文案
     * @param callback     回调
     */
    @Override
    public void updateAgentWords(String welContent, String leaveContent, final ResultCallBack callback) {
        // Only null counts as missing, so an empty string is a valid value and is sent. The call
        // fails only when both texts are null.
        if (welContent == null && leaveContent == null) {
            if (callback != null) {
                callback.onResult(StatusCode.FAILED, null, "content is empty");
            }
        } else {
            final SaveWordsAbovesRequest request = new SaveWordsAbovesRequest();
            Map<String, Object> requestParams = new HashMap<>();
            // A null text is left out of the map, so the request carries only the texts being
            // changed.
            if (welContent != null) {
                requestParams.put("welContent", welContent);
            }
            if (leaveContent != null) {
                requestParams.put("leaveContent", leaveContent);
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object data, String errorMsg) {
                    if (status == StatusCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(StatusCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    /**
     * Returns null when opening the file throws before the buffer exists. Exceptions are logged
     * with L.e rather than passed on.
     */
    private byte[] getImageBytes(String path) {
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            fis = new FileInputStream(path);
            // The buffer size comes from available(), and the file is filled by a single read
            // call.
            buffer = new byte[fis.available()];
            fis.read(buffer);
        } catch (Exception e) {
            L.e("internalUploadImageFile Exception:" + e.getMessage());
        } finally {
            try {
                // The stream is closed in finally on every path. A failure while closing is only
                // printed and does not change the returned buffer.
                if (fis != null) fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return buffer;
    }


    @Override
    public void release() {
        // Clears registrations but keeps the list object and leaves mAgentState untouched. Only
        // initialize() resets the state to UNKNOW. This clear takes the class lock.
        synchronized (IMPlusAgentManager.class) {
            if (onAgentStateChangedListeners != null) {
                onAgentStateChangedListeners.clear();
            }
        }
    }
}
