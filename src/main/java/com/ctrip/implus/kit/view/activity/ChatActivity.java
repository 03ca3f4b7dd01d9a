/*
 * Opens a chat screen either from a Conversation object or from a partner id plus conversation
 * type. onCreate turns these into a single, group or notify chat fragment; if no fragment results,
 * it shows a toast and closes. Fragments report themselves through setCurrentFragment, and the
 * previous current fragment is pushed onto a stack. Back presses go to the current fragment first;
 * if it does not consume the press, it is removed and the stacked one becomes current. Removal
 * with an empty stack finishes the activity.
 */
package com.ctrip.implus.kit.view.activity;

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
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.GroupChatFragment;
import com.ctrip.implus.kit.view.fragment.NotifyChatFragment;
import com.ctrip.implus.kit.view.fragment.SingleChatFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.Stack;

public class ChatActivity extends AppCompatActivity implements BackHandlerInterface {
    public static final String EXTRA_PARTNER_ID = "PARTNER_ID";
    public static final String EXTRA_CONVERSATION_TYPE = "CONVERSATION_TYPE";
    /**
     * PARAM_TYPE tells onCreate whether to read a Conversation extra or a partner id plus a type
     * extra.
     */
    public static final String EXTRA_PARAM_TYPE = "PARAM_TYPE";
    public static final String EXTRA_CONVERSATION = "CONVERSATION";

    public static final int PARAM_TYPE_CON = 1;
    public static final int PARAM_TYPE_ID = 2; // 1=CON  2=ID 3=B2C 4=B2O 5=B2B
    /**
     * B2C, B2O and B2B have no branch in onCreate, so a launch with any of them ends in the
     * unsupported toast.
     */
    public static final int PARAM_TYPE_B2C = 3;
    public static final int PARAM_TYPE_B2O = 4;
    public static final int PARAM_TYPE_B2B = 5;

    /**
     * Opens the chat for an existing conversation, which travels as a parcelable extra.
     */
    public static void startChat(Context context, Conversation conversation) {
        Intent intent = getIntent(context);
        intent.putExtra(EXTRA_PARAM_TYPE, PARAM_TYPE_CON);
        intent.putExtra(EXTRA_CONVERSATION, conversation);
        getContext(context).startActivity(intent);
    }

    /**
     * Opens a chat by partner id; the type travels as its int value and is rebuilt with fromValue.
     */
    public static void startChat(Context context, String partnerId, ConversationType conversationType) {
        Intent intent = getIntent(context);
        intent.putExtra(EXTRA_PARAM_TYPE, PARAM_TYPE_ID);
        intent.putExtra(EXTRA_PARTNER_ID, partnerId);
        intent.putExtra(EXTRA_CONVERSATION_TYPE, conversationType.getValue());
        getContext(context).startActivity(intent);
    }

    protected BaseFragment currentFragment;
    /**
     * Fragments that were current before the present one, most recent on top. setCurrentFragment
     * never pushes a duplicate.
     */
    private Stack<BaseFragment> fragmentsStacks = new Stack<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        // A missing param type falls back to the conversation form.
        int paramType = getIntent().getIntExtra(EXTRA_PARAM_TYPE, PARAM_TYPE_CON);
        // This local shadows the field, so the field is set only through setCurrentFragment, not
        // here.
        BaseFragment currentFragment = null;
        //TODO b2c b2b b2o
        if (paramType == PARAM_TYPE_CON) {
            // SINGLE, GROUP and SYSTEM_NOTIFY conversations get a fragment; any other type leaves
            // it null.
            Conversation conversation = getIntent().getParcelableExtra(EXTRA_CONVERSATION);
            if (conversation != null) {
                if (conversation.getType() == ConversationType.SINGLE) {
                    currentFragment = SingleChatFragment.newInstance(conversation);
                } else if (conversation.getType() == ConversationType.GROUP) {
                    currentFragment = GroupChatFragment.newInstance(conversation);
                } else if (conversation.getType() == ConversationType.SYSTEM_NOTIFY) {
                    currentFragment = NotifyChatFragment.newInstance(conversation);
                }
            }
        } else if (paramType == PARAM_TYPE_ID) {
            String partnerId = getIntent().getStringExtra(EXTRA_PARTNER_ID);
            // A missing type defaults to NORMAL, which matches neither branch below, so the screen
            // closes. Only SINGLE and GROUP chats open by id; a notify chat needs the conversation
            // form.
            int type = getIntent().getIntExtra(EXTRA_CONVERSATION_TYPE, ConversationType.NORMAL.getValue());
            ConversationType conversationType = ConversationType.fromValue(type);
            if (conversationType == ConversationType.SINGLE) {
                if (StringUtils.isNotEmpty(partnerId)) {
                    currentFragment = SingleChatFragment.newInstance(partnerId);
                }
            } else if (conversationType == ConversationType.GROUP) {
                if (StringUtils.isNotEmpty(partnerId)) {
                    currentFragment = GroupChatFragment.newInstance(partnerId);
                }
            }
        }
        if (currentFragment == null) {
            ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_not_support_con_type));
            finish();
        } else {
            this.addFragment(currentFragment);
        }
    }

    private void addFragment(BaseFragment addedFragment) {
        FragmentExChangeManager.addFragment(this.getSupportFragmentManager(),
                addedFragment,
                false);
    }

    /**
     * Builds the launch intent. A null or non-Activity context has no task to join, so NEW_TASK is
     * added, and a null context falls back to the app context. This static overload takes a
     * Context, so the no-argument getIntent() calls in onCreate still return the launch intent.
     */
    private static Intent getIntent(Context context) {
        Intent intent = new Intent(getContext(context), ChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Context getContext(Context context) {
        return context != null ? context : ContextHolder.getContext();
    }

    /**
     * Called as fragments become current: the previous one is pushed before the switch. Announcing
     * the current fragment again, or one already on the stack, changes nothing.
     */
    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
        if (this.currentFragment != currentFragment && !fragmentsStacks.contains(currentFragment)) {
            if (this.currentFragment != null) {
                fragmentsStacks.push(this.currentFragment);
            }
            this.currentFragment = currentFragment;
        }
    }

    /**
     * With an empty stack the activity finishes, whichever fragment asks. Otherwise only a request
     * from the current fragment pops the previous one back into place, and only then is the
     * fragment removed from the manager when dismiss is set. Example: with B current over stack
     * [A], removing B makes A current and empties the stack; a later removal of A finishes the
     * activity.
     */
    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dissmiss) {
        if (fragmentsStacks.size() == 0) {
            finish();
        } else {
            L.d("this current=" + this.currentFragment + ";curr=" + currentFragment);
            if (this.currentFragment == currentFragment) {
                this.currentFragment = fragmentsStacks.isEmpty() ? null : fragmentsStacks.pop();
                if (dissmiss) {
                    FragmentExChangeManager.removeFragment(ChatActivity.this.getSupportFragmentManager(), currentFragment);
                }
            }
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Back goes to the current fragment first. If it returns false, the fragment is removed, which
     * finishes the activity when nothing is stacked. With no current fragment, the default back
     * behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            super.onBackPressed();
        } else if (!currentFragment.onBackPressed()) {
            removeCurrentFragment(currentFragment, true);
        }
    }
}
