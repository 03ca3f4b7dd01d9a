/*
 * Builds a regular chat bubble row: a frame for the message side (right for own messages, left for
 * others) with avatar, name, role tag, send-status icon and spinner, into which each subclass
 * inflates its content layout. setData stores the message, decides whether the chat is a group
 * chat, shows send status on the right side, and looks up the sender's member entry to fill the
 * avatar, name and role tag. The stored message feeds the long-press operation window and the
 * avatar click event. It is also tagged on the send-status icon so that onClick can ask the resend
 * listener to retry a failed send.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ChatAvatarClickEvent;
import com.ctrip.implus.kit.listener.OnReSendClickedListener;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public abstract class BaseMessageHolder<T extends MessageContent> extends BaseChatHolder<T> implements View.OnClickListener {


    protected View llAvatarLayout;
    protected ImageView ivAvatar;

    /**
     * 用户LOGO下面的字体
     */
    protected TextView tvTitle;
    /**
     * 角色标签
     */
    protected TextView tvRoleTip;
    protected ImageView ivSendStatus;

    /**
     * 内容区域
     */
    private ViewGroup ffContent;

    protected Context mContext;

    protected boolean right;

    private OnReSendClickedListener onReSendClickedListener;

    protected ProgressBar progressBar;
    public TextView readTag;//已读未读

    /**
     * The last bound message. The long-press and avatar listeners read it when clicked, so they
     * act on whatever message is bound at that moment.
     */
    private Message message;

    /**
     * 判读是否是群聊，true为群聊，默认单聊
     */
    protected boolean isGroupChat;

    protected View.OnLongClickListener onPopWindowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ChatMessageManager.instance().showOperationWindow(view, message,getPopActions(),isGroupChat,right);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };


    public BaseMessageHolder(Context context, final boolean isRight) {
        super(LayoutInflater.from(context).inflate(isRight ? R.layout.implus_recycle_item_chat_base_right : R.layout.implus_recycle_item_chat_base_left, null));
        // Inflated without a parent, the row spans the list only with its width given here.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.mContext = context;
        this.right = isRight;

        // The content layout goes into this frame. contentResId runs inside this constructor, so
        // subclass fields are not yet assigned when it does.
        ffContent = (ViewGroup) FindViewUtils.findView(itemView, R.id.chat_content_layout);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(contentResId(), ffContent);


        llAvatarLayout = itemView.findViewById(R.id.avatar_layout);
        ivAvatar = FindViewUtils.findView(itemView, R.id.chat_image);
        tvTitle = FindViewUtils.findView(itemView, R.id.chat_title);
        tvRoleTip = FindViewUtils.findView(itemView, R.id.role_tip);

        ivSendStatus = FindViewUtils.findView(itemView, R.id.chat_message_status);
        progressBar = FindViewUtils.findView(itemView, R.id.chat_message_status_progress);

        this.readTag = FindViewUtils.findView(itemView, R.id.chat_read);

        // The holder handles this icon's click in onClick using the message tag set while binding.
        ivSendStatus.setOnClickListener(this);

        // Own messages never show a name; setData also hides it in single chats.
        tvTitle.setVisibility(isRight ? View.GONE : View.VISIBLE);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.postOnUiThread(new ChatAvatarClickEvent(message, message.getPartnerId(), message.getMessageFromId(), isRight, ivAvatar));
            }
        });

    }

    @Override
    public void setData(Message baseMessage, T baseMessageContent, Conversation conversation, List<GroupMember> chatMembers) {
        message = baseMessage;
        // Only the GROUP type counts as a group chat; every other type is treated as a single
        // chat.
        isGroupChat = message.getConversationType() == ConversationType.GROUP;
        //单聊不显示用户名
        if (!isGroupChat) {
            tvTitle.setVisibility(View.GONE);
        }
        // 右侧消息显示消息状态（发送失败，可重发）
        if (right) {
            // Left-side rows leave the status icon and spinner as the layout defines them.
            updateSendStatus(message.getSendStatus());
        }
        
        updateChatMemberInfo(message, chatMembers);
    }

    private void updateChatMemberInfo(Message message, List<GroupMember> chatMembers) {
        String memberId;
        // The placeholder is first picked by side, then replaced by role in group chats.
        int placeHolderResource = 0;
        if (right) {
            // get default member profile
            memberId = IMPlusAccountManager.getInstance().getUid();
            // get default avatar profile
            placeHolderResource = R.mipmap.implus_common_default_agent_avatar;
        } else {
            memberId = message.getMessageFromId();
            placeHolderResource = R.mipmap.implus_common_default_customer_avatar;
        }

        GroupMember chatMember = getChatMember(memberId, chatMembers);
        // 群聊中的逻辑处理
        if (isGroupChat) {
            // 用户角色标签显示处理（自己的消息：没有标签显示；他人消息：标签显示）
            if (GroupMembersUtils.isCtripAgent(chatMember)) {
                placeHolderResource = R.mipmap.implus_common_default_agent_avatar;
                // 非当前用户标签显示处理
                if (!right) {
                    tvRoleTip.setVisibility(View.VISIBLE);
                    tvRoleTip.setText(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_ctrip));
                    tvRoleTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_ctrip));
                }

            } else if (GroupMembersUtils.isRobot(chatMember)) {
                //Robot
                placeHolderResource = R.mipmap.implus_common_default_robot_avatar;
                tvRoleTip.setVisibility(View.GONE);
            } else if (GroupMembersUtils.isCustomer(chatMember)) {
                // 用户
                // 非当前用户标签显示处理
                if (!right) {
                    tvRoleTip.setVisibility(View.VISIBLE);
                    tvRoleTip.setText(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_visitor));
                    tvRoleTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_owner));
                }
            } else {
                // 标签隐藏显示
                tvRoleTip.setVisibility(View.GONE);
            }
        }

        // 获取用户 title
        String nickName = null;
        String headUrl = null;

        if (chatMember != null) {
            // A remark name takes precedence over the user's nickname.
            nickName = chatMember.getRemarkName();
            if (StringUtils.isEmpty(nickName)) {
                nickName = chatMember.getUserNickName();
            }
            String memberHeadUrl = chatMember.getUserAvatar();
            headUrl = memberHeadUrl;
        }

        // get default nickName
        if (StringUtils.isEmpty(nickName)) {
            // With no member name found, the title falls back to StringUtils.encryptUID applied to
            // the member id.
            nickName = StringUtils.encryptUID(memberId);
        }

        // get default profile
        if (StringUtils.isEmpty(headUrl) && placeHolderResource == 0) {
            placeHolderResource = R.mipmap.implus_common_default_customer_avatar;
        }

        // The same resource is passed for both image fallback arguments.
        IMImageLoaderUtil.displayRoundImage(headUrl, ivAvatar, placeHolderResource, placeHolderResource);
        // 用户头像下面显示的文字
        tvTitle.setText(nickName);

        // Ties the icon to this message so onClick can read it back.
        ivSendStatus.setTag(R.id.implus_message_tag, message);
    }

    /**
     * Returns the first non-null member whose user id matches ignoring case, or null when the list
     * or the id is empty or nothing matches.
     */
    private GroupMember getChatMember(String memberId, List<GroupMember> chatMembers) {
        // null check
        if (CollectionUtils.isEmpty(chatMembers) || StringUtils.isEmpty(memberId)) {
            return null;
        }

        for (GroupMember groupMember : chatMembers) {
            if (groupMember == null) {
                continue;
            }
            // 判断 memberIds 是否包含消息所属的用户ID
            if (StringUtils.isEqualsIgnoreCase(memberId, groupMember.getUserId())) {
                return groupMember;
            }
        }

        return null;
    }

    private void updateSendStatus(MessageSendStatus status) {
        // ERROR shows the retry icon, SENDING shows the spinner, and any other status hides both.
        if (status == MessageSendStatus.ERROR) {
            ivSendStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else if (status == MessageSendStatus.SENDING) {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            ivSendStatus.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        }

    }

    public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
        this.onReSendClickedListener = onReSendClickedListener;
    }

    @Override
    public void onClick(View v) {

        // In this class only the send-status icon carries the tag; a resend fires only for ERROR
        // messages once a listener is set.
        Object tagObj = v.getTag(R.id.implus_message_tag);

        if (tagObj != null && tagObj instanceof Message) {
            Message message = (Message) tagObj;
            if (message.getSendStatus() == MessageSendStatus.ERROR && onReSendClickedListener != null) {
                onReSendClickedListener.onReSend(message);
            }
        }
    }


    /**
     * Layout inflated into the content frame; it is called during construction.
     */
    protected abstract int contentResId();

    /**
     * Menu actions for the long-press window, requested on every long press.
     */
    protected abstract List<ChatMessageManager.PopActions> getPopActions();

}
