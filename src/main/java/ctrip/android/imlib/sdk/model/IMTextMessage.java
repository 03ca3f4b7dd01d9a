/*
 * Content payload for a text message holding a text and an optional ext string. Input may be plain
 * text or a JSON object with "text" and/or "ext" keys. setContent and obtain unpack the JSON,
 * getContent always rebuilds it, and the parcel carries that rebuilt JSON.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTextMessage extends IMMessageContent {

    private static final String TAG = "IMTextMessage";

    private String text;
    private String ext;

    protected IMTextMessage() {
    }

    /**
     * Unlike setContent, this unpacks any valid JSON object even without the keys, so {"a":1}
     * gives an empty text and ext; non-JSON input is kept as the text.
     */
    protected IMTextMessage(String text) {
        try {
            JSONObject jsonEntity = new JSONObject(text);
            this.text = jsonEntity.optString("text");
            this.ext = jsonEntity.optString("ext");
        }catch (JSONException e){
            this.text = text;
        }
    }

    /**
     * 构造消息文本
     *
     * @param text 消息文本内容
     * @return
     */
    public static IMTextMessage obtain(String text) {
        IMTextMessage model = new IMTextMessage();
        try {
            JSONObject jsonEntity = new JSONObject(text);
            if (!jsonEntity.has("text") && !jsonEntity.has("ext")) {
                model.setContent(text);
            } else {
                model.text = jsonEntity.optString("text");
                model.ext = jsonEntity.optString("ext");
            }
        } catch (JSONException e) {
            model.setContent(text);
        }
        return model;
    }


    /**
     * A JSON object with neither key, such as {"a":1}, is kept whole as the text. One with either
     * key is split, and a missing key becomes an empty string; input that isn't JSON is kept as
     * is.
     */
    public void setContent(String text) {
        try {
            JSONObject jsonEntity = new JSONObject(text);
            if (!jsonEntity.has("text") && !jsonEntity.has("ext")) {
                this.text = text;
            } else {
                this.text = jsonEntity.optString("text");
                this.ext = jsonEntity.optString("ext");
            }
        } catch (JSONException e) {
            this.text = text;
        }
    }

    public String getContent() {
        // JSONObject.put drops a key whose value is null, so with text "hi" and no ext the result
        // is {"text":"hi"}.
        JSONObject jsonEntity = new JSONObject();
        try {
            jsonEntity.put("text", text);
            jsonEntity.put("ext", ext);
            return  jsonEntity.toString();
        } catch (JSONException e) {
            return text;
        }
    }

    public String getExt() {
        return ext;
    }

    public String getText(){
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Writes the JSON form, which setContent splits again on reading, so an ext that was null
        // comes back as an empty string.
        ParcelUtil.writeToParcel(dest, getContent());
    }

    public IMTextMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<IMTextMessage> CREATOR = new Parcelable.Creator() {
        @Override
        public IMTextMessage createFromParcel(Parcel in) {
            return new IMTextMessage(in);
        }

        @Override
        public IMTextMessage[] newArray(int size) {
            return new IMTextMessage[size];
        }
    };
}
