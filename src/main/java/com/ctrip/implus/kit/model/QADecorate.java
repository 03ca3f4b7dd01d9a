/*
 * Builds a tree of text fragments from a JSON array of nodes and renders its first-level fragments
 * as styled, clickable text. parseJson fills a base node's children, sorts them by index and
 * appends their text to the base's text; nested nodes are parsed recursively, so every parent's
 * text is the joined text of its children. transformToSpannableString then turns each direct child
 * into a span through getSpannableString and joins the spans with newlines. Clicking a link span
 * either posts an image event or opens an H5 page, depending on the url.
 */
package com.ctrip.implus.kit.model;

import android.common.lib.logcat.L;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QADecorate implements Comparable {
    /**
     * Tag value whose "appjump" attribute, or "href" when that is empty, becomes the click url.
     */
    private static final String TYPE_HTML = "a";

    /**
     * Tag value whose "src" attribute becomes the click url, with localized placeholder text when
     * the node has no text of its own.
     */
    private static final String TYPE_IMG = "img";

    /**
     * Sort key read from "idx"; compareTo orders siblings by it.
     */
    private int index;

    private int type;

    private String tag;

    /**
     * Starts empty so the concatenation in parseJson never adds the word null.
     */
    private String text = "";

    /**
     * Set only for type 1 nodes tagged a or img.
     */
    private String clickUrl;

    /**
     * Child nodes in idx order; stays null until the first node is added.
     */
    private List<QADecorate> decorates;

    /**
     * Parses a JSON array of nodes (each with "idx", "type", "tag", "text" and optional
     * "attrs"/"children") into child decorates of the given base, sorted by "idx".
     * Nodes of type 1 are parsed recursively from their "children".
     */
    public static QADecorate parseJson(QADecorate baseQADecorate, JSONArray jsonArray) {
        // The recursive call below passes null, so each nested node gets a fresh instance here.
        if (baseQADecorate == null) {
            baseQADecorate = new QADecorate();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject jsonObject = jsonArray.optJSONObject(idx);
                // Entries that are not JSON objects are skipped without adding a child.
                if (jsonObject == null) {
                    continue;
                }
                QADecorate QADecorateTemp = null;
                int idxFromJson = jsonObject.optInt("idx");
                int typeFromJson = jsonObject.optInt("type");
                String tagFromJson = jsonObject.optString("tag");
                if (typeFromJson == 1) {
                    //load again
                    QADecorateTemp = parseJson(QADecorateTemp, jsonObject.optJSONArray("children"));
                    JSONObject attrJson = jsonObject.optJSONObject("attrs");
                    if (TextUtils.equals(TYPE_HTML, tagFromJson) && attrJson != null) {
                        // optString returns an empty string for a missing key, so an absent
                        // "appjump" falls through to "href".
                        QADecorateTemp.clickUrl = attrJson.optString("appjump");
                        if (TextUtils.isEmpty(QADecorateTemp.clickUrl)) {
                            QADecorateTemp.clickUrl = attrJson.optString("href");
                        }
                    } else if (TextUtils.equals(TYPE_IMG, tagFromJson) && attrJson != null) {
                        QADecorateTemp.clickUrl = attrJson.optString("src");
                        if (TextUtils.isEmpty(QADecorateTemp.text)) {
                            QADecorateTemp.text = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_click_view_picture);
                        }
                    }
                } else {
                    QADecorateTemp = new QADecorate();
                    QADecorateTemp.text = jsonObject.optString("text", "");
                }
                // Index, type and tag are assigned after the recursive parse, so they describe
                // this node itself and not its children.
                QADecorateTemp.index = idxFromJson;
                QADecorateTemp.type = typeFromJson;
                QADecorateTemp.tag = tagFromJson;
                if (baseQADecorate.decorates == null) {
                    baseQADecorate.decorates = new ArrayList<>();
                }
                baseQADecorate.decorates.add(QADecorateTemp);
            }
            if (baseQADecorate.decorates != null && baseQADecorate.decorates.size() > 0) {
                // For example, children with idx 2, 0 and 1 are reordered to 0, 1, 2, and their
                // texts are appended in that order. The text goes after whatever the base already
                // held.
                Collections.sort(baseQADecorate.decorates);
                for (QADecorate qaDecorate : baseQADecorate.decorates) {
                    baseQADecorate.text = baseQADecorate.text + qaDecorate.text;
                }
            }
        }
        return baseQADecorate;
    }

    @Override
    public int compareTo(Object another) {
        // Null, non-QADecorate arguments and equal indices all compare as 0; Collections.sort is
        // stable, so nodes with equal idx keep their JSON order.
        if (this == another) {
            return 0;
        } else if (another == null) {
            return 0;
        } else if (another instanceof QADecorate) {
            QADecorate item = (QADecorate) another;
            if (item.index < this.index) {
                return 1;
            } else if (item.index > this.index) {
                return -1;
            }
        }
        return 0;
    }

    private SpannableString getSpannableString(final QADecorate decorate) {
        SpannableString spannableString = null;

        // When both text and url are present, the whole text becomes one clickable span.
        if (StringUtils.isNotEmpty(decorate.text) && StringUtils.isNotEmpty(decorate.clickUrl)) {
            L.d("ai answer text=" + decorate.text + ";url=" + decorate.clickUrl);

            spannableString = new SpannableString(decorate.text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    L.d("clickUrl=" + clickUrl);
                    // An http url ending in jpg, jpeg or JPG is treated as an image and posted as
                    // an event; any other http url opens as an H5 page.
                    if (decorate.clickUrl.startsWith("http") || decorate.clickUrl.startsWith("HTTP")) {
                        if (decorate.clickUrl.endsWith("jpg") || decorate.clickUrl.endsWith("jpeg") || decorate.clickUrl.endsWith("JPG") ) {
                            EventBusManager.postOnUiThread(new QAMsgImageClickEvent(decorate.clickUrl));
                        } else {
                            URLHandler.getInstance().openH5Url(ContextHolder.getContext(), decorate.clickUrl, null);
                        }
                    } else {
                        int httpIndex = decorate.clickUrl.indexOf("http");
                        if (httpIndex >= 0) {
                            EventBusManager.postOnUiThread(new QAMsgImageClickEvent(decorate.clickUrl.substring(httpIndex)));
                        }
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Links are drawn in a fixed blue without an underline.
                    ds.setColor(Color.parseColor("#2C7AFF"));
                    ds.setUnderlineText(false);
                }
            }, 0, decorate.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (StringUtils.isEmpty(decorate.clickUrl)) {
            // With no url, links or phone numbers are detected inside the text itself.
            spannableString = URLUtils.processHttpOrTelURLView(decorate.text);
        } else if (StringUtils.isNotEmpty(decorate.clickUrl)) {
            // This case is reached only when the text is empty, so the url itself is shown.
            spannableString = URLUtils.processHttpOrTelURLView(decorate.clickUrl);
        }

        return spannableString;
    }

    public SpannableStringBuilder transformToSpannableString() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Only direct children are rendered; deeper nodes appear only through the text joined into
        // them.
        if (decorates != null && decorates.size() > 0) {
            SpannableString spannableString;

            for (QADecorate decorate : decorates) {
                spannableString = getSpannableString(decorate);

                // Null or empty spans are skipped, so no blank lines appear; every appended span
                // is followed by a newline, including the last.
                if (spannableString != null && spannableString.length() > 0) {
                    ssb.append(spannableString);
                    ssb.append("\n");
                }
            }
        }

        return ssb;
    }
}
