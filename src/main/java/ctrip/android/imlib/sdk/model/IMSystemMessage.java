/*
 * Content payload for a system message: a text and a MessageType. It parcels the text followed by
 * the type as an int, and the Parcel constructor reads them back in that order, converting the int
 * with MessageType.typeOfValue.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.utils.ParcelUtil;

public class IMSystemMessage extends IMMessageContent {

    private static final String TAG = "IMTextMessage";
    private MessageType type;


    /**
     * 消息文本
     */
    private String content;

    protected IMSystemMessage() {
    }

    /**
     * Sets only the text; type stays null until setType is called.
     */
    protected IMSystemMessage(String content) {
        setContent(content);
    }

    /**
     * 构造消息文本
     *
     * @param content 消息文本内容
     * @param type        消息类型
     * @return
     */
    public static IMSystemMessage obtain(String content, MessageType type) {

        IMSystemMessage model = new IMSystemMessage();

        model.setContent(content);
        model.setType(type);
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


    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        ParcelUtil.writeToParcel(dest, content);
        // A null type is written as UNKNOW's value, so after a round trip it comes back as
        // whatever typeOfValue returns for that value rather than null.
        ParcelUtil.writeToParcel(dest, getType() == null ? MessageType.UNKNOW.getValue() : getType().getValue());

    }

    /**
     * Reads the text first, then the type int, mirroring writeToParcel.
     */
    public IMSystemMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));

        setType(MessageType.typeOfValue(ParcelUtil.readIntFromParcel(in)));
    }

    public static final Parcelable.Creator<IMSystemMessage> CREATOR = new Parcelable.Creator() {
        @Override
        public IMSystemMessage createFromParcel(Parcel in) {
            return new IMSystemMessage(in);
        }

        @Override
        public IMSystemMessage[] newArray(int size) {
            return new IMSystemMessage[size];
        }
    };
}
