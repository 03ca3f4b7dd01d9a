/*
 * Opens a chat screen for one conversation and manages the fragments shown in it. Each static
 * start method packs its arguments into intent extras, tags them with a VENDOR_PARAM_TYPE code and
 * starts this activity. onCreate reads that code back, rebuilds the matching chat fragment from
 * the same extras and adds it, or shows a toast and finishes when no fragment fits.
 * setCurrentFragment and removeCurrentFragment keep currentFragment plus a stack of earlier
 * fragments. onBackPressed uses that stack to step back, and finishes the activity once the stack
 * is empty.
 */
package com.ctrip.implus.vendor.view.activity;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.NotifyChatFragment;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class VendorChatActivity extends AppCompatActivity implements BackHandlerInterface {

    /**
     * 群标题
     */
    public static final String VENDOR_GROUP_TITLE = "groupTitle";
    /**
     * vendorRefId
     */
    public static final String VENDOR_REF_ID = "vendorRefId";
    /**
     * bizType
     */
    public static final String PARAM_BIZ_TYPE = "bizType";
    /**
     * The start methods write the extra keys below and onCreate reads them back. A key renamed on
     * one side but not the other makes onCreate read null for that value.
     */
    public static final String VENDOR_PARTNER_ID = "customerUid";
    public static final String VENDOR_SESSION_ID = "sessionId";
    public static final String VENDOR_SERVICE_TYPE = "serviceType";
    public static final String VENDOR_THREAD_ID = "threadId";
    public static final String VENDOR_GROUP_ID = "groupId";
    public static final String VENDOR_HELLO_SCRIPT = "helloScript";
    public static final String VENDOR_EXT_PARAMS = "extParams";
    public static final String VENDOR_CONVERSATION_TYPE = "CONVERSATION_TYPE";
    /**
     * Partner id for the SINGLE_PAGE_PARAM path, kept separate from VENDOR_PARTNER_ID, which
     * carries the customer uid on the B2C path.
     */
    public static final String VENDOR_PARTNER_ID_NORMAL = "PARTNER_ID";
    /**
     * 订单号
     */
    public static final String PARAM_ORDER_NO = "orderNo";
    /**
     * B2B身份
     */
    public static final String PARAM_ROLE = "role";


    public static final String VENDOR_CONVERSATION = "CONVERSATION";
    /**
     * Holds one of the *_PAGE_PARAM codes below; onCreate branches on it and falls back to
     * NORMAL_PAGE_PARAM when it is absent.
     */
    public static final String VENDOR_PARAM_TYPE = "PARAM_TYPE";

    /**
     * 页面code
     */
    public static final String PAGE_CODE = "pageCode";
    /**
     * 打开会话方式 Conversation
     */
    public static final int NORMAL_PAGE_PARAM = 1;
    /**
     * 打开会话方式 UserId/ConversationType
     */
    public static final int SINGLE_PAGE_PARAM = 2;
    /**
     * 打开会话方式 B2C
     */
    public static final int B2C_PAGE_PARAM = 3;
    /**
     * 打开会话方式 B2O
     */
    public static final int B2O_PAGE_PARAM = 4;
    /**
     * 打开会话方式 B2B
     */
    public static final int B2B_PAGE_PARAM = 5;
    /**
     * 当前页面
     */
    protected BaseFragment currentFragment;
    /**
     * 当前页面的集合
     */
    private Stack<BaseFragment> fragmentsStacks = new Stack<>();

    /**
     * 打开会话
     *
     * @param context
     * @param conversation
     */
    public static void startChat(Context context, Conversation conversation) {
        // getIntent adds FLAG_ACTIVITY_NEW_TASK whenever context is not an Activity, including
        // when it is null.
        Intent intent = getIntent(context);
        intent.putExtra(VENDOR_CONVERSATION, conversation);
        intent.putExtra(VENDOR_PARAM_TYPE, NORMAL_PAGE_PARAM);
        // A null context is replaced by ContextHolder's context, so startActivity still has a
        // receiver; every start method here does the same.
        Context ctx = getContext(context);
        ctx.startActivity(intent);
    }

    /**
     * 打开会话
     *
     * @param context
     * @param userId
     * @param conversationType
     */
    public static void startChat(Context context, String userId, ConversationType conversationType) {
        Intent intent = getIntent(context);
        intent.putExtra(VENDOR_PARTNER_ID_NORMAL, userId);
        // The type travels as its int value and is turned back with ConversationType.fromValue in
        // onCreate; conversationType must not be null here.
        intent.putExtra(VENDOR_CONVERSATION_TYPE, conversationType.getValue());
        intent.putExtra(VENDOR_PARAM_TYPE, SINGLE_PAGE_PARAM);
        Context ctx = getContext(context);
        ctx.startActivity(intent);
    }

    /**
     * 打开B2C
     *
     * @param context       上下文
     * @param vendorRefId   商家标识（必传）
     * @param customerUid   用户id（必传）
     * @param sessionId     会话id（可选，不传及随机生成）
     * @param serviceType   服务组id（必传）
     * @param threadId      语渠IDmm（可选，不传及自动获取）
     * @param groupId       群Id（可选，不传及自动获取）
     * @param helloScript   问候语（可选，对应V4的subject）
     * @param extJsonObject 扩展字段（ext字段）
     */
    public static void startChatB2C(Context context, String vendorRefId, String customerUid, String sessionId, String serviceType, String threadId, String groupId, String helloScript, Map<String, String> extJsonObject) {
        Intent intent = getIntent(context);
        intent.putExtra(VENDOR_REF_ID, vendorRefId);
        intent.putExtra(VENDOR_PARTNER_ID, customerUid);
        intent.putExtra(VENDOR_SESSION_ID, sessionId);
        intent.putExtra(VENDOR_SERVICE_TYPE, serviceType);
        intent.putExtra(VENDOR_THREAD_ID, threadId);
        intent.putExtra(VENDOR_GROUP_ID, groupId);
        intent.putExtra(VENDOR_HELLO_SCRIPT, helloScript);
        // Ext params are sent only for a non-empty map, serialized to one JSON string; for example
        // a map {k=v} becomes the extra {"k":"v"}. With no map or an empty one the extra is
        // absent, and onCreate passes null as extParams.
        if (extJsonObject != null && extJsonObject.size() > 0) {
            JSONObject jsonObject = mapToJsonObject(extJsonObject);
            String sExtParams = null;
            if (jsonObject != null) {
                sExtParams = jsonObject.toString();
            }
            if (StringUtils.isNotEmpty(sExtParams)) {
                intent.putExtra(VENDOR_EXT_PARAMS, sExtParams);
            }
        }
        // This code makes onCreate take the B2C branch. Without it the default NORMAL_PAGE_PARAM
        // branch would look for a Conversation extra, find none and finish.
        intent.putExtra(VENDOR_PARAM_TYPE, B2C_PAGE_PARAM);
        Context ctx = getContext(context);
        ctx.startActivity(intent);
    }

    /**
     * 打开B2O群聊
     *
     * @param context
     * @param vendorRefId   商家标识（必传）
     * @param serviceType   服务组id（必传）
     * @param threadId      语渠IDmm（可选，不传及自动获取）
     * @param orderNo       订单号（必传）
     * @param groupTitle    群标题（可选，不传及自动生成）
     * @param pageCode      页面编码
     * @param extJsonObject 扩展字段（ext字段）
     */
    public static void startChatB2O(Context context, String vendorRefId, String serviceType, String threadId, String orderNo, String groupTitle, String pageCode, Map<String, String> extJsonObject) {
        Intent intent = getIntent(context);
        intent.putExtra(VENDOR_REF_ID, vendorRefId);
        intent.putExtra(VENDOR_GROUP_TITLE, groupTitle);
        intent.putExtra(VENDOR_SERVICE_TYPE, serviceType);
        intent.putExtra(VENDOR_THREAD_ID, threadId);
        intent.putExtra(PARAM_ORDER_NO, orderNo);
        intent.putExtra(PAGE_CODE, pageCode);
        // Same ext-param serialization as startChatB2C; a null or empty map leaves
        // VENDOR_EXT_PARAMS unset.
        if (extJsonObject != null && extJsonObject.size() > 0) {
            JSONObject jsonObject = mapToJsonObject(extJsonObject);
            String sExtParams = null;
            if (jsonObject != null) {
                sExtParams = jsonObject.toString();
            }
            if (StringUtils.isNotEmpty(sExtParams)) {
                intent.putExtra(VENDOR_EXT_PARAMS, sExtParams);
            }
        }
        // Selects the B2O branch in onCreate, which reads orderNo and pageCode back from the keys
        // set above.
        intent.putExtra(VENDOR_PARAM_TYPE, B2O_PAGE_PARAM);
        Context ctx = getContext(context);
        ctx.startActivity(intent);
    }

    /**
     * 打开B2B群聊
     *
     * @param context
     * @param vendorRefId   商家标识（必传）
     * @param serviceType   服务组id（必传）
     * @param threadId      语渠IDmm（可选，不传及自动获取）
     * @param role          B2B身份（必传）
     * @param groupTitle    群标题（可选，不传及自动生成）
     * @param pageCode      页面编码
     * @param extJsonObject 扩展字段（ext字段）
     */
    public static void startChatB2B(Context context, String vendorRefId, String serviceType, String threadId, String role, String groupTitle, String pageCode, Map<String, String> extJsonObject) {
        Intent intent = getIntent(context);
        intent.putExtra(VENDOR_REF_ID, vendorRefId);
        intent.putExtra(VENDOR_GROUP_TITLE, groupTitle);
        intent.putExtra(VENDOR_SERVICE_TYPE, serviceType);
        intent.putExtra(VENDOR_THREAD_ID, threadId);
        intent.putExtra(PARAM_ROLE, role);
        intent.putExtra(PAGE_CODE, pageCode);
        // Same ext-param handling as the other vendor start methods.
        if (extJsonObject != null && extJsonObject.size() > 0) {
            JSONObject jsonObject = mapToJsonObject(extJsonObject);
            String sExtParams = null;
            if (jsonObject != null) {
                sExtParams = jsonObject.toString();
            }
            if (StringUtils.isNotEmpty(sExtParams)) {
                intent.putExtra(VENDOR_EXT_PARAMS, sExtParams);
            }
        }
        // Selects the B2B branch in onCreate, which reads role in place of orderNo.
        intent.putExtra(VENDOR_PARAM_TYPE, B2B_PAGE_PARAM);
        Context ctx = getContext(context);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so the white status bar and light-mode
        // icons are set only on Lollipop and later.
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        // An intent without the code is treated as the Conversation path.
        int paramType = getIntent().getIntExtra(VENDOR_PARAM_TYPE, NORMAL_PAGE_PARAM);
        BaseFragment singleChatFragment = null;
        // For a Conversation the fragment follows its type, with SINGLE, GROUP and SYSTEM_NOTIFY
        // each getting their own fragment. Any other type, or a missing Conversation, leaves the
        // fragment null.
        if (paramType == NORMAL_PAGE_PARAM) {
            Conversation conversation = getIntent().getParcelableExtra(VENDOR_CONVERSATION);
            if (conversation != null) {
                if (conversation.getType() == ConversationType.SINGLE) {
                    singleChatFragment = SingleChatFragment.newInstance(conversation);
                } else if (conversation.getType() == ConversationType.GROUP) {
                    singleChatFragment = VendorGroupChatFragment.newInstance(conversation);
                } else if (conversation.getType() == ConversationType.SYSTEM_NOTIFY) {
                    singleChatFragment = NotifyChatFragment.newInstance(conversation);
                }
            }
        } else if (paramType == SINGLE_PAGE_PARAM) {
            String partnerId = getIntent().getStringExtra(VENDOR_PARTNER_ID_NORMAL);
            // When the type extra is missing it defaults to NORMAL, which matches neither branch
            // below. The fragment then stays null, so the activity shows the unsupported-type
            // toast and finishes.
            ConversationType conversationType = ConversationType.fromValue(getIntent().getIntExtra(VENDOR_CONVERSATION_TYPE, ConversationType.NORMAL.getValue()));
            if (conversationType == ConversationType.SINGLE) {
                // An empty or missing partner id also leaves the fragment null.
                if (StringUtils.isNotEmpty(partnerId)) {
                    singleChatFragment = SingleChatFragment.newInstance(partnerId);
                }
            } else if (conversationType == ConversationType.GROUP) {
                if (StringUtils.isNotEmpty(partnerId)) {
                    singleChatFragment = VendorGroupChatFragment.newInstance(partnerId);
                }
            }
        } else if (paramType == B2C_PAGE_PARAM) {
            String vendorRefId = getIntent().getStringExtra(VENDOR_REF_ID);
            String customerUid = getIntent().getStringExtra(VENDOR_PARTNER_ID);
            String sessionId = getIntent().getStringExtra(VENDOR_SESSION_ID);
            String serviceType = getIntent().getStringExtra(VENDOR_SERVICE_TYPE);
            String threadId = getIntent().getStringExtra(VENDOR_THREAD_ID);
            String groupId = getIntent().getStringExtra(VENDOR_GROUP_ID);
            String helloScript = getIntent().getStringExtra(VENDOR_HELLO_SCRIPT);
            String extParams = getIntent().getStringExtra(VENDOR_EXT_PARAMS);
            // The B2C, B2O and B2B branches always build a fragment and pass any missing extra as
            // null; the start methods' doc comments name which ones are optional.
            singleChatFragment = VendorGroupChatFragment.newInstanceB2C(vendorRefId, customerUid, sessionId, serviceType, threadId, groupId, helloScript, extParams);
        } else if (paramType == B2O_PAGE_PARAM) {
            String vendorRefId = getIntent().getStringExtra(VENDOR_REF_ID);
            String groupTitle = getIntent().getStringExtra(VENDOR_GROUP_TITLE);
            String serviceType = getIntent().getStringExtra(VENDOR_SERVICE_TYPE);
            String threadId = getIntent().getStringExtra(VENDOR_THREAD_ID);
            String orderNo = getIntent().getStringExtra(PARAM_ORDER_NO);
            String pageCode = getIntent().getStringExtra(PAGE_CODE);
            String extParams = getIntent().getStringExtra(VENDOR_EXT_PARAMS);
            singleChatFragment = VendorGroupChatFragment.newInstanceB2O(vendorRefId, serviceType, threadId, orderNo, groupTitle, pageCode, extParams);
        } else if (paramType == B2B_PAGE_PARAM) {
            String vendorRefId = getIntent().getStringExtra(VENDOR_REF_ID);
            String groupTitle = getIntent().getStringExtra(VENDOR_GROUP_TITLE);
            String serviceType = getIntent().getStringExtra(VENDOR_SERVICE_TYPE);
            String threadId = getIntent().getStringExtra(VENDOR_THREAD_ID);
            String role = getIntent().getStringExtra(PARAM_ROLE);
            String pageCode = getIntent().getStringExtra(PAGE_CODE);
            String extParams = getIntent().getStringExtra(VENDOR_EXT_PARAMS);
            singleChatFragment = VendorGroupChatFragment.newInstanceB2B(vendorRefId, serviceType, threadId, role, groupTitle, pageCode, extParams);
        }
        // A null fragment means the code or its extras matched no case. When savedInstanceState is
        // non-null, the fragment manager restores the fragment it already held, so the freshly
        // built one is not added; adding it would show it twice.
        if (singleChatFragment == null) {
            ToastUtils.showShortToast(this, "不支持的会话类型");
            finish();
        } else if (savedInstanceState == null) {
            addFragment(singleChatFragment);
        }
    }

    /**
     * 添加 Fragment
     *
     * @param addedFragment
     */
    private void addFragment(BaseFragment addedFragment) {
        FragmentExChangeManager.addFragment(getSupportFragmentManager(), addedFragment, false);
    }

    /**
     * Static helper taking a Context, distinct from the no-argument Activity.getIntent that
     * onCreate calls to read the launch intent.
     */
    private static Intent getIntent(Context context) {
        Intent intent = new Intent(getContext(context), VendorChatActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Context getContext(Context context) {
        return (context == null) ? ContextHolder.getContext() : context;
    }

    @Override
    public void setCurrentFragment(BaseFragment baseFragment) {

        // The previous current fragment is pushed before the new one takes its place. A fragment
        // that is already current or already stacked is ignored, so each fragment is held at most
        // once. Example: setting A then B gives current B and stack [A]; setting A again changes
        // nothing.
        if (currentFragment != baseFragment && !fragmentsStacks.contains(baseFragment)) {
            if (currentFragment != null) {
                fragmentsStacks.push(currentFragment);
            }
            currentFragment = baseFragment;
        }
    }

    @Override
    public void removeCurrentFragment(BaseFragment baseFragment, boolean canDismiss) {
        // With nothing stacked, removing closes the whole activity, whichever fragment is passed
        // in.
        if (fragmentsStacks.size() == 0) {
            finish();
        } else {
            L.d("this current=" + currentFragment + ";curr=" + baseFragment);
            // Only the current fragment can be removed: the last stacked fragment becomes current,
            // and when canDismiss is true the removed one is detached through
            // FragmentExChangeManager. A fragment that isn't current is left untouched. Example:
            // with stack [A] and current B, remove(B, true) makes A current, empties the stack and
            // removes B; a later remove(A, …) finishes the activity.
            if (currentFragment == baseFragment) {
                currentFragment = fragmentsStacks.isEmpty() ? null : fragmentsStacks.pop();
                if (canDismiss) {
                    FragmentExChangeManager.removeFragment(getSupportFragmentManager(), baseFragment);
                }
            }
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed has handled the press itself. Otherwise
        // it is removed, which steps back to the stacked fragment or finishes the activity.
        if (currentFragment == null) {
            super.onBackPressed();
        } else {
            boolean isProcess = currentFragment.onBackPressed();
            if (!isProcess) {
                removeCurrentFragment(currentFragment, true);
            }
        }
    }

    /**
     * Copies each entry of the map into a new JSONObject and always returns an object, empty for a
     * null map. Any exception thrown while putting is logged and ends the copy, leaving only the
     * entries already put. A null value removes its key from the JSON rather than storing null.
     */
    private static JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            try {
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    jsonObject.put(key, map.get(key));
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return jsonObject;
    }
}
