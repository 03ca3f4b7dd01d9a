/*
 * One-to-one chat screen built on BaseChatFragment. It adds the single-chat presenter, a toolbar
 * button that opens the conversation settings page, and a customer-info dialog on avatar taps. The
 * screen can be opened either with a full Conversation or with only a partner ID, and a PARAM_TYPE
 * argument records which of the two was given.
 */
package com.ctrip.implus.kit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.presenter.SingleChatPresenter;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.widget.dialog.CustomerInfoDialog;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.network.model.RolesV2;

import java.util.ArrayList;
import java.util.List;

public class SingleChatFragment extends BaseChatFragment {
    public static SingleChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        // PARAM_TYPE_CON marks that the CONVERSATION key holds the data.
        args.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_CON);
        args.putParcelable("CONVERSATION", conversation);
        SingleChatFragment fragment = new SingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SingleChatFragment newInstance(String partnerId) {
        Bundle args = new Bundle();
        // PARAM_TYPE_ID marks that only PARTNER_ID is set and no conversation is stored.
        args.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_ID);
        args.putString("PARTNER_ID", partnerId);
        SingleChatFragment fragment = new SingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        return new SingleChatPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the fragment to take part in the options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns one toolbar button. A tap opens SingleConSettingFragment for the conversation and
     * logs the click. The tap is skipped when the message input bar's interceptBackPress returns
     * true.
     */
    @Override
    public List<OptionButton> getOptionsButton() {
        List<OptionButton> optionButtons = new ArrayList<>();
        OptionButton ivMembers = new OptionButton(R.drawable.implus_group_icon) {
            @Override
            public void onClick(Context context, View view, Conversation obj) {
                if (!chatMessageInputBar.interceptBackPress()) {
                    addFragment(SingleConSettingFragment.newInstance(obj), SingleChatFragment.this);
                    LogTraceUtils.logConSettingClick(obj);
                }
            }
        };

        optionButtons.add(ivMembers);

        return optionButtons;
    }

    /**
     * Own avatars are ignored, and so are senders with no locally stored contact. For anyone else,
     * a CustomerInfoDialog shows the contact converted to a group member, with its role identity
     * set to IDENTITY_CUSTOMER. Setting a remark opens NameEditFragment with the current nickname.
     * The more-info action uses the captured senderId, not the uid the dialog passes.
     */
    @Override
    public void onAvatarClick(boolean isSelf, final String senderId) {
        if (isSelf) return;
        Contact contact = ContactRecord.getInstance().queryContact(senderId);
        if (contact != null) {
            CustomerInfoDialog dialog = new CustomerInfoDialog(getContext());
            dialog.setBtnClickListener(new CustomerInfoDialog.OnBtnClickListener() {
                @Override
                public void onSetRemarkClick(String nickName) {
                    addFragment(NameEditFragment.newInstance(nickName, senderId), SingleChatFragment.this);
                }

                @Override
                public void onMoreInfoClick(String uid) {
                    onAvatarClickMoreInfo(senderId);
                }
            });
            GroupMember member = contact.toGroupMember();
            RolesV2 roles = new RolesV2();
            roles.setIdentity("IDENTITY_CUSTOMER");
            member.setRolesV2(roles);
            dialog.setCustomerInfo(member);
            dialog.show();
        }
    }

}
