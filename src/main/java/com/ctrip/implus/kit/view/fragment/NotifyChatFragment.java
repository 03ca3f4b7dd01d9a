/*
 * Chat screen that reuses BaseChatFragment with a NotifyChatPresenter and supplies no option
 * buttons. The two factories put either a Conversation or a partner id into the arguments, each
 * tagged with a PARAM_TYPE value from ChatActivity so the base class can tell which argument to
 * read.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.presenter.NotifyChatPresenter;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

public class NotifyChatFragment extends BaseChatFragment {

    public static NotifyChatFragment newInstance(Conversation conversation) {
        Bundle bundle = new Bundle();
        // PARAM_TYPE_CON tells the reader that the "CONVERSATION" parcelable is present.
        bundle.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_CON);
        bundle.putParcelable("CONVERSATION", conversation);
        NotifyChatFragment chatFragment = new NotifyChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    public static NotifyChatFragment newInstance(String partnerId) {
        Bundle bundle = new Bundle();
        // PARAM_TYPE_ID marks that only the "PARTNER_ID" string is given instead of a full
        // conversation.
        bundle.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_ID);
        bundle.putString("PARTNER_ID", partnerId);
        NotifyChatFragment chatFragment = new NotifyChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        // Called by the base class to obtain the presenter that drives this chat screen.
        return new NotifyChatPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks from its host.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public List<OptionButton> getOptionsButton() {
        // Returns null instead of a list of buttons.
        return null;
    }
}
