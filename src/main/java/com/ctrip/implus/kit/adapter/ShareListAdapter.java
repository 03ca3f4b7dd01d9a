/*
 * Binds Conversation items to list rows that show a display name and a round avatar, and writes
 * the name it settles on back into the Conversation with setTitle. B2O and B2B conversations get
 * their name from a GroupMember passed to a ResultCallBack by ConversationUtils.getB2B_B2OTitle,
 * so a row may be filled in after binding has returned. Conversations with any other direction are
 * named at once from their own fields. Because holders are recycled, each holder records the
 * conversation it was last bound to, and late results check it before touching views.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

public class ShareListAdapter extends CustomRecyclerViewAdapter<Conversation> {
    public ShareListAdapter(int resource, Context context) {
        super(resource, context);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new ConversationItemHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int posion, final Conversation conversation) {
        final ConversationItemHolder holder = (ConversationItemHolder) itemHolder;
        // Recorded before the lookup starts, so the callback can tell whether this holder still
        // shows the same conversation when the result arrives.
        holder.boundConversation = conversation;
        if (conversation != null) {
            if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.B2B) {
                // The name arrives through the callback, possibly after this method has returned
                // and after the holder has been rebound.
                ConversationUtils.getB2B_B2OTitle(conversation, "", true, new ResultCallBack<GroupMember>() {
                    @Override
                    public void onResult(StatusCode code, final GroupMember result, String errMsg) {
                        if (result != null) {
                            // The member's name and avatar are applied inside a Runnable run by
                            // ThreadUtils.runOnUiThread, as Android views must be changed on the
                            // UI thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String name;
                                    if (StringUtils.isNotEmpty(result.getRemarkName())) {//备注为第一优选，其次是昵称
                                        name = result.getRemarkName();
                                    } else if (StringUtils.isNotEmpty(result.getUserNickName())) {
                                        name = result.getUserNickName();
                                    } else {
                                        // With neither a remark name nor a nickname, the user id
                                        // passed through StringUtils.encryptUID becomes the name.
                                        name = StringUtils.encryptUID(result.getUserId());
                                    }
                                    // The title is saved even if the row has moved on, so the
                                    // conversation keeps the resolved name for later binds.
                                    conversation.setTitle(name);
                                    // Example: the holder shows conversation X, the list scrolls
                                    // and the holder is rebound to Y before X's member arrives;
                                    // X's title is still set, but the row, which now shows Y, is
                                    // left alone.
                                    if (holder.boundConversation != conversation) {
                                        return;
                                    }
                                    holder.username.setText(name);
                                    String avatarUrl = result.getUserAvatar();

                                    int imageId;
                                    // The default image is the agent avatar for OPEN conversations
                                    // and the robot avatar for any other status. It serves as both
                                    // the placeholder and the error image while avatarUrl loads.
                                    if (conversation.getStatus() == ConversationStatus.OPEN) {
                                        imageId = R.mipmap.implus_common_default_agent_avatar;
                                    } else {
                                        imageId = R.mipmap.implus_common_default_robot_avatar;
                                    }
                                    IMImageLoaderUtil.displayRoundImage(avatarUrl, holder.avatar, imageId, imageId);
                                }
                            });

                        } else {
                            // Without a member, the localized intelligent customer service string
                            // becomes the title, and the robot avatar is shown only if the holder
                            // still shows this conversation.
                            String name = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_intelligent_cs);
                            conversation.setTitle(name);
                            if (holder.boundConversation == conversation) {
                                holder.username.setText(name);
                                IMImageLoaderUtil.displayRoundImage("", holder.avatar, R.mipmap.implus_common_default_robot_avatar, R.mipmap.implus_common_default_robot_avatar);
                            }
                        }
                    }
                });
            } else {
                String name = conversation.getTitle();
                if (StringUtils.isEmpty(name)) {//当前使用UID作为title,优先使用接口里的title
                    // O2B rows are named after the agent id and fall back to the localized
                    // customer service string if that yields an empty name; every other direction
                    // uses the customer uid.
                    if (conversation.getDirection() == ConversationDirection.O2B) {
                        name = StringUtils.encryptUID(conversation.getCtripAgentId());
                        if (StringUtils.isEmpty(name)) {
                            name = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_intelligent_cs);
                        }
                    } else {
                        name = StringUtils.encryptUID(conversation.getCustomerUid());
                    }
                }
                holder.username.setText(name);
                conversation.setTitle(name);//保存本地title
                String avatarUrl = conversation.getAvatarUrl();
                // Rows for directions other than B2O and B2B use the customer default image as
                // both placeholder and error image.
                IMImageLoaderUtil.displayRoundImage(avatarUrl, holder.avatar, R.mipmap.implus_common_default_customer_avatar, R.mipmap.implus_common_default_customer_avatar);
            }
        }

    }

    @Override
    public boolean isPullRefreshHeader() {
        return true;
    }

    public void updateConversations(List<Conversation> conversationInfos) {
        setDataList(conversationInfos);
    }

    /**
     * Caches the avatar and name views, which are looked up once per inflated row.
     */
    public static class ConversationItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView username;
        /**
         * Written on each bind and read by the UI-thread Runnable; volatile makes the latest bind
         * visible across threads.
         */
        private volatile Conversation boundConversation;


        public ConversationItemHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);

        }
    }
}
