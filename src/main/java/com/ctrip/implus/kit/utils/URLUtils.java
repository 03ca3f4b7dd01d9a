/*
 * Turns plain chat text into clickable links. Web addresses become spans that open in the H5
 * handler, and runs of five or more digits become spans that ask before dialing. The converters
 * share one scan: find each URL match, attach a span, then search again one character past it.
 * Phone numbers are scanned only when no URL was found. Spans store a target with a "url:" or
 * "tel:" prefix and strip it when clicked. Helpers also detect http(s) URLs and pick the H5 base
 * address for the current environment.
 */
package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.kit.view.widget.dialog.BottomDialog;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtils {


    /**
     * Sets the text on the view with link spans, plus the custom movement method that makes them
     * clickable. isRight selects a white link colour; otherwise a fixed link colour is used. A
     * null text is treated as empty, which gives a view with no links.
     */
    public static void changeHttpOrTelURLView(TextView mTextView, String text, boolean isRight) {
        if (text == null) {
            text = "";
        }
        int color;
        if (isRight) {
            color = Color.parseColor("#FFFFFF");
        } else {
            color = Color.parseColor("#167ffa");
        }
        SpannableString sp = new SpannableString(text);
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ ]*";
        // 电话的自定义
        Pattern pTel = Pattern.compile("\\d{5}(\\d)*");
        // url
        Pattern pHttp = Pattern.compile(fixURL);
        Matcher mTel = pTel.matcher(text);
        Matcher mHttp = pHttp.matcher(text);
        int startTel = 0;
        int startHttp = 0;
        boolean bFixHttp = false;
        while (startHttp < text.length() && mHttp.find(startHttp)) {
            String jumpURL = text.substring(mHttp.start(), mHttp.end());
            ClickableSpan span = new HttpURLSpan("url:" + jumpURL, color);
            sp.setSpan(span, mHttp.start(), mHttp.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startHttp = mHttp.end() + 1;
            // 修复http和tel的冲突
            bFixHttp = true;
        }
        if (!bFixHttp) {
            // The pattern needs at least five consecutive digits, so "1234" stays plain while
            // "123456" becomes one span. The span target keeps a "tel:" prefix for TelURLSpan to
            // strip.
            while (startTel < text.length() && mTel.find(startTel)) {
                String number = text.substring(mTel.start(), mTel.end());
                ClickableSpan span = new TelURLSpan("tel:" + number, color);
                sp.setSpan(span, mTel.start(), mTel.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startTel = mTel.end() + 1;
            }
        }
        mTextView.setText(sp);
        mTextView.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }

    /**
     * Builds the same kind of link spans but returns them instead of setting a view, so the caller
     * must install a movement method for clicks to fire. URL spans here are HttpURLSpanInner,
     * which send image links to an event, and the colour is fixed.
     */
    public static SpannableString processHttpOrTelURLView(String text) {
        if (text == null) {
            text = "";
        }
        SpannableString sp = new SpannableString(text);
        // Unlike the other patterns, a URL here also stops at a closing brace or a newline, so a
        // link at the end of a line does not swallow the next line.
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ }\\n]*";
        // 电话的自定义
        Pattern pTel = Pattern.compile("\\d{5}(\\d)*");
        // url
        Pattern pHttp = Pattern.compile(fixURL);
        Matcher mTel = pTel.matcher(text);
        Matcher mHttp = pHttp.matcher(text);
        int startTel = 0;
        int startHttp = 0;
        boolean bFixHttp = false;
        while (startHttp < text.length() && mHttp.find(startHttp)) {
            String jumpURL = text.substring(mHttp.start(), mHttp.end());
            ClickableSpan span = new HttpURLSpanInner("url:" + jumpURL, Color.parseColor("#167ffa"));
            sp.setSpan(span, mHttp.start(), mHttp.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startHttp = mHttp.end() + 1;
            // 修复http和tel的冲突
            bFixHttp = true;
        }
        if (!bFixHttp) {
            while (startTel < text.length() && mTel.find(startTel)) {
                String number = text.substring(mTel.start(), mTel.end());
                ClickableSpan span = new TelURLSpan("tel:" + number, Color.parseColor("#167ffa"));
                sp.setSpan(span, mTel.start(), mTel.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startTel = mTel.end() + 1;
            }
        }

        return sp;
    }


    /**
     * Links only URLs, never digit runs. The colour -1 is the int 0xFFFFFFFF, which Android reads
     * as opaque white.
     */
    public static void changeHttpURLView(TextView mTextView, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString sp = new SpannableString(text);
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ ]*";

        // url
        Pattern p = Pattern.compile(fixURL);

        Matcher m = p.matcher(text);

        int start = 0;
        while (start < text.length() && m.find(start)) {
            String jumpURL = text.substring(m.start(), m.end());
            ClickableSpan span = new HttpURLSpan("url:" + jumpURL, -1);
            sp.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = m.end() + 1;
        }

        mTextView.setText(sp);
        mTextView.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }

    /**
     * Asks for confirmation in a bottom dialog and only then opens the dialer prefilled with the
     * number; the user still places the call. A context that is not an Activity is ignored, so a
     * click from one does nothing.
     */
    public static void creatTelDialog(final Context context, final String number) {
        if (!(context instanceof Activity)) {
            return;
        }
        BottomDialog.showNoticeDialog(context,
                SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_dial_confirm) + number,
                SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_dial),
                SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_cancel), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + number);
                        intent.setData(data);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * Link span that opens its target in the H5 handler and draws in the given colour with an
     * underline.
     */
    public static class HttpURLSpan extends ClickableSpan {

        private int color;
        private String jumpURL;

        public HttpURLSpan(String number, int color) {
            super();
            this.jumpURL = number;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            // The prefix is removed from the field itself, so the first click strips it and later
            // clicks find it already gone.
            if (!TextUtils.isEmpty(jumpURL) && jumpURL.startsWith("url:")) {
                jumpURL = jumpURL.substring(4);
            }
            if (!TextUtils.isEmpty(jumpURL) && (jumpURL.length() >= 3) &&
                    (jumpURL.substring(0, 3).equalsIgnoreCase("www"))) {
                jumpURL = "http://" + jumpURL;
            }
            URLHandler.getInstance().openH5Url(v.getContext(), jumpURL, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            ds.setUnderlineText(true);
        }
    }

    /**
     * Variant used by processHttpOrTelURLView. It handles the prefix the same way, but links that
     * end like image files go to the image click event instead of the H5 handler.
     */
    private static class HttpURLSpanInner extends ClickableSpan {
        private int color;
        private String jumpURL;

        public HttpURLSpanInner(String number, int color) {
            super();
            this.jumpURL = number;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(jumpURL) && jumpURL.startsWith("url:")) {
                jumpURL = jumpURL.substring(4);
            }
            if (!TextUtils.isEmpty(jumpURL) && (jumpURL.length() >= 3) &&
                    (jumpURL.substring(0, 3).equalsIgnoreCase("www"))) {
                jumpURL = "http://" + jumpURL;
            }
            //open image
            String jumpUrlTemp = jumpURL.trim();
            // The suffix test is case-sensitive: "jpg", "jpeg" and "JPG" match, while "a.Jpg" or
            // "a.png" opens as a page.
            if (jumpUrlTemp.endsWith("jpg") || jumpUrlTemp.endsWith("jpeg") || jumpUrlTemp.endsWith("JPG")) {
                // The URL is posted on the UI thread to subscribers of QAMsgImageClickEvent.
                EventBusManager.postOnUiThread(new QAMsgImageClickEvent(jumpUrlTemp));
            } else {
                URLHandler.getInstance().openH5Url(v.getContext(), jumpURL, null);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            ds.setUnderlineText(true);
        }
    }


    /**
     * Phone span. A click strips the "tel:" prefix from the stored number and opens the
     * confirm-then-dial dialog using the clicked view's context.
     */
    public static class TelURLSpan extends ClickableSpan {
        private int color;
        private String number;

        public TelURLSpan(String number, int color) {
            super();
            this.number = number;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(number) && number.startsWith("tel:")) {
                number = number.substring(4);
            }
            creatTelDialog(v.getContext(), number);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            ds.setUnderlineText(true);
        }
    }

    // H5 envtype
    private static final String fatBaseH5 = "https://m.fat.example";
    private static final String uatBaseH5 = "https://m.uat.example";
    private static final String prdBaseH5 = "https://m.example";

    public static boolean isNetUrl(String url) {
        return (!TextUtils.isEmpty(url) && (url.trim().startsWith("http://") || (url.trim().startsWith("https://"))));
    }

    /**
     * Maps the environment to an H5 base address: FAT and UAT get their own hosts, and every other
     * environment gets the production host.
     */
    public static String getBaseURL() {
        if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT) {
            return fatBaseH5;
        } else if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.UAT) {
            return uatBaseH5;
        } else if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT) {
            return prdBaseH5;
        } else {
            //default
            return prdBaseH5;
        }
    }
}
