/*
 * Content payload for a message that mentions other users: the text, the sender's nickname and the
 * mentioned JIDs kept as one string. It parcels the three strings in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

public class IMRemindMessage extends IMMessageContent {

    private static final String TAG = "IMRemindMessage";

    /**
     * 消息文本
     */
    private String content;

    /**
     * 发送者昵称
     */
    private String senderNickName;

    /**
     * 被@人列表
     */
    private String remindJidList;

    /**
     * Returns remindJidList; the user-list accessor names and the JID-list field hold the same
     * value.
     */
    public String getRemindUserList() {
        return remindJidList;
    }

    public void setRemindUserList(String remindJidList) {
        this.remindJidList = remindJidList;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }


    protected IMRemindMessage() {
    }

    /**
     * 构造消息文本
     *
     * @param content  消息文本内容
     * @param ext      发送者昵称
     * @param remindJidList 被@人列表
     * @return
     */
    public static IMRemindMessage obtain(String content, String ext, String remindJidList) {
        // The ext argument becomes the sender nickname, not a separate extension field.
        IMRemindMessage model = new IMRemindMessage();
        model.setContent(content);
        model.setSenderNickName(ext);
        model.setRemindUserList(remindJidList);
        return model;
    }

    /**
     * 消息文本
     *
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取消息文本
     *
     * @return
     */
    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The order content, nickname, mention list must match the Parcel constructor below;
        // swapping two lines would silently exchange their values on read.
        ParcelUtil.writeToParcel(dest, content);
        ParcelUtil.writeToParcel(dest, senderNickName);
        ParcelUtil.writeToParcel(dest, remindJidList);
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them.
     */
    public IMRemindMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));
        setSenderNickName(ParcelUtil.readFromParcel(in));
        setRemindUserList(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<IMRemindMessage> CREATOR = new Parcelable.Creator<IMRemindMessage>() {
        @Override
        public IMRemindMessage createFromParcel(Parcel in) {
            return new IMRemindMessage(in);
        }

        @Override
        public IMRemindMessage[] newArray(int size) {
            return new IMRemindMessage[size];
        }
    };
}
