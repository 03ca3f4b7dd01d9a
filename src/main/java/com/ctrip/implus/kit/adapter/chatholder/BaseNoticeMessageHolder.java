/*
 * Base holder for notice rows: it inflates a shared notice frame and places the subclass's content
 * layout inside it, with no avatar, send status or click handling.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.message.MessageContent;

public abstract class BaseNoticeMessageHolder<T extends MessageContent> extends BaseChatHolder<T> {

    protected FrameLayout flContent;

    public BaseNoticeMessageHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.implus_recycle_item_chat_notices, null));
        flContent = (FrameLayout) itemView.findViewById(R.id.notices_content_layout);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // contentResId runs during construction, before subclass fields are assigned, so it must
        // not depend on them.
        layoutInflater.inflate(contentResId(), flContent);
    }

    protected abstract int contentResId();
}
