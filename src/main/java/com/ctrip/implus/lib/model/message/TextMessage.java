/*
 * Holds a text message as a text string plus an optional ext string, and converts it to and from a
 * JSON string with the keys text and ext. Input that parses as a JSON object fills both fields,
 * and any other input becomes the text unchanged. getContent produces the JSON form, which the
 * Parcelable path writes and setContent reads back, so a message keeps both fields through a
 * parcel round trip.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.utils.ParcelUtils;

import org.json.JSONObject;

public class TextMessage extends MessageContent {

    private String text;

    private String ext;


    protected TextMessage() {
    }

    /**
     * Example: "hi" is not a JSON object, so text becomes "hi" and ext stays null; {"text":"hi"}
     * gives text "hi" and ext "" because optString returns an empty string for a missing key.
     */
    protected TextMessage(String text) {

        try
        {
            JSONObject ob = new JSONObject(text);

            this.text = ob.optString("text");
            this.ext = ob.optString("ext");
        }

        catch (Exception e)
        {
            this.text = text;
        }
    }

    /**
     * Applies the same parsing as the string constructor to a fresh instance built with the
     * no-argument constructor.
     */
    public static MessageContent obtain(String text) {

        TextMessage model = new TextMessage();

        try
        {
            JSONObject ob = new JSONObject(text);

            model.text = ob.optString("text");
            model.ext = ob.optString("ext");
        }

        catch (Exception e)
        {
            model.text = text;
        }

        return model;
    }

    public static MessageContent obtainMessageContent(String serialMessageContent){

        return TextMessage.obtain(serialMessageContent);
    }

    @Override
    public String serialMessageContent() {

        String result = "";

        try
        {
            JSONObject ob = new JSONObject();
            ob.put("text", text);
            // With org.json, putting a null value removes the key, so a message whose ext was
            // never set serializes without an ext entry.
            ob.put("ext",ext);

            result = ob.toString();
        }

        catch (Exception e)
        {
            L.exception(e);
        }

        return result;
    }

    public void setContent(String content) {

        try
        {
            JSONObject ob = new JSONObject(content);

            text = ob.optString("text");
            ext = ob.optString("ext");
        }

        catch (Exception e)
        {
            text = content;
        }
    }

    /**
     * If building the JSON fails, returns the bare text, while serialMessageContent returns "" in
     * that case.
     */
    public String getContent() {

        String strContent = text;

        try
        {
            JSONObject ob = new JSONObject();
            ob.put("text", text);
            ob.put("ext",ext);

            strContent = ob.toString();
        }

        catch (Exception e)
        {
            strContent = text;
        }

        return strContent;
    }

    public String getText() {
        return text;
    }

    public String getExt(){
        return ext;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the JSON form rather than the raw text, so the Parcel constructor can restore
        // both fields through setContent.
        ParcelUtils.writeToParcel(dest, getContent());
    }

    public TextMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
