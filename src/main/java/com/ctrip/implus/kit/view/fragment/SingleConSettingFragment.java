/*
 * Settings page for a single conversation that shows the partner's avatar and display name. After
 * the views are found, it looks up the contact on a background thread, first from local storage
 * and then through a remote request. Each result that arrives repaints both views on the UI
 * thread. As a result, the page can be drawn twice: once from the local contact and again when the
 * request succeeds. The conversation from the arguments supplies the partner ID and type, plus the
 * fallback title and avatar.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

public class SingleConSettingFragment extends BaseFragment {

    /**
     * Read from the arguments in onActivityCreated; every later step dereferences it.
     */
    private Conversation conversation;
    private ImageView mAvatar;
    private TextView mNickName;
    /**
     * Shared by every avatar load on this page.
     */
    private DisplayImageOptions options;

    public static SingleConSettingFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        SingleConSettingFragment fragment = new SingleConSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.implus_fragment_single_con_setting, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_conversation_setting), true);

        // Must be set before requestUserInfo, whose background work reads its partner ID.
        conversation = getArguments().getParcelable("CONVERSATION");

        mAvatar = FindViewUtils.findView(getView(), R.id.iv_user_avatar);
        mNickName = FindViewUtils.findView(getView(), R.id.tv_user_name);

        // The default customer avatar is shown for an empty URI, while loading and on failure; the
        // dp value is converted to pixels for the current screen.
        options = new DisplayImageOptions.Builder().setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 50), 0, 0)).showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar).showImageOnFail(R.mipmap.implus_common_default_customer_avatar).showImageOnLoading(R.mipmap.implus_common_default_customer_avatar).build();

        showLoadingLayoutLoading();
        requestUserInfo();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Chooses the text on the UI thread. Without a contact, the conversation title is used.
     * Otherwise the remark name, nick and name are tried in turn, and finally
     * StringUtils.encryptUID of the contact ID, each only if the previous one is empty. Example:
     * remark "" and nick "" with name "Guest" shows "Guest".
     */
    private void updateNickName(final Contact contact) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String nickName = "";
                if (contact == null) {
                    nickName = conversation.getTitle();
                } else {
                    nickName = contact.getRemarkName();
                    if (StringUtils.isEmpty(nickName)) {
                        nickName = contact.getNick();
                    }
                    if (StringUtils.isEmpty(nickName)) {
                        nickName = contact.getName();
                    }
                    if (StringUtils.isEmpty(nickName)) {
                        nickName = StringUtils.encryptUID(contact.getContactId());
                    }
                }
                mNickName.setText(nickName);
            }
        });

    }

    /**
     * Uses the contact's avatar URL, or the conversation's when the contact is null. An empty URL
     * falls back to the default image through options.
     */
    private void updateAvatar(final Contact contact) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String avatar = "";
                if (contact == null) {
                    avatar = conversation.getAvatarUrl();

                } else {
                    avatar = contact.getAvatar();
                }

                ImageLoaderManager.getInstance().displayImage(avatar, mAvatar, options);

            }
        });
    }

    /**
     * Looks up the contact locally by partner ID. A missing local contact leaves the views
     * untouched. loadUserInfo is called whether or not a local contact was found, so the remote
     * request always follows.
     */
    private void requestUserInfo() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusContactService service = IMPlusClient.getService(IMPlusContactService.class);
                Contact localContact = service.getContact(conversation.getPartnerId());
                if (localContact != null) {
                    updateNickName(localContact);
                    updateAvatar(localContact);
                }
                loadUserInfo();
            }
        });
    }

    /**
     * Requests the contact by conversation type and partner ID. Only a SUCCESS status with a
     * non-null contact updates the views, so a failed request keeps whatever was shown.
     */
    private void loadUserInfo() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusContactService service = IMPlusClient.getService(IMPlusContactService.class);
                service.requestContact(conversation.getType(), conversation.getPartnerId(), new ResultCallBack<Contact>() {
                    @Override
                    public void onResult(ResultCallBack.StatusCode statusCode, Contact contact, String traceId) {
                        if (statusCode == ResultCallBack.StatusCode.SUCCESS && contact != null) {
                            updateAvatar(contact);
                            updateNickName(contact);
                        }
                    }
                });
            }
        });


    }

}
