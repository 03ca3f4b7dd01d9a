/*
 * Shows an order card for a custom message whose JSON content holds order fields under "ext".
 * setData parses that object into an OrderInfo and fills the title, price, status, business type
 * and id views. If a product image URL is present it also shows the image and a piece count, and
 * otherwise it shows the order date; a parse failure clears the card. A click on the card posts an
 * OrderMessageClickEvent carrying the parsed order and the side flag, and getPopActions returns an
 * empty action list.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.OrderMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.OrderInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessageHolder extends BaseMessageHolder<CustomMessage> {
    /**
     * Recomputed on each successful bind; it decides whether the image view with the piece count
     * is shown, or the date.
     */
    private boolean needOrderImg = false;


    private View orderCard;
    private TextView orderTitle;
    private TextView orderDate;
    private TextView orderPrice;
    private TextView orderStatus;
    private TextView orderTypeBU;
    private TextView orderID;
    private ImageView orderImg;
    private ImageView orderTypeImg;

    private CustomMessage messageContent;
    /**
     * Parsed order of the current bind. It is null after clearOrderViews, and onClick then skips
     * posting.
     */
    private OrderInfo orderDetail;

    /**
     * right picks the right-aligned layout through contentResId; the card view receives both the
     * click listener and the long-click listener.
     */
    public OrderMessageHolder(Context contasxt, boolean right) {
        super(contasxt, right);
        orderCard = itemView.findViewById(R.id.order_layout);
        orderTitle = (TextView) itemView.findViewById(R.id.order_title);
        orderDate = (TextView) itemView.findViewById(R.id.order_date);
        orderPrice = (TextView) itemView.findViewById(R.id.order_price);
        orderStatus = (TextView) itemView.findViewById(R.id.order_status);
        orderTypeBU = (TextView) itemView.findViewById(R.id.order_type_bu);
        orderID = (TextView) itemView.findViewById(R.id.order_id);
        orderImg = (ImageView) itemView.findViewById(R.id.order_img);
        orderTypeImg = (ImageView) itemView.findViewById(R.id.order_type_img);


        orderCard.setOnClickListener(this);
        orderCard.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(Message message, CustomMessage customMessage, Conversation conversation, List<GroupMember> chatMemberList) {
        super.setData(message, customMessage, conversation, chatMemberList);
        this.messageContent = customMessage;

        // A null content returns before any view is updated; an unparsable "ext" clears the order views.
        if (messageContent == null) {
            return;
        }
        String content = messageContent.getContent();

        try {
            JSONObject contentObject = new JSONObject(content);
            JSONObject extObject = contentObject.optJSONObject("ext");

            orderDetail = OrderInfo.parseJson(extObject);
            if (orderDetail == null) {
                clearOrderViews();
                return;
            }

            needOrderImg = !TextUtils.isEmpty(orderDetail.getOrderProductImgUrl());

            orderTitle.setText(orderDetail.getOrderTitle());

            // Currency and price are joined with no separator; for example, currency "USD" and
            // price 20 show as "USD20".
            SpannableString price = new SpannableString(orderDetail.getOrderCurrency() + orderDetail.getOrderPrice());
            orderPrice.setText(price);

            orderStatus.setText(orderDetail.getOrderStatus());

            if (needOrderImg) {
                orderImg.setVisibility(View.VISIBLE);
                IMImageLoaderUtil.displayImage(orderDetail.getOrderProductImgUrl(), orderImg, R.drawable.implus_image_default);

                // With an image, the date view shows the localized total-piece pattern formatted
                // with the product count instead of the date.
                orderDate.setText(String.format(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_total_piece),
                        orderDetail.getOrderProductNum()));
            } else {
                orderImg.setVisibility(View.GONE);
                orderDate.setText(orderDetail.getOrderDate());
            }

            // The business type text is followed directly by the localized word for order.
            orderTypeBU.setText(orderDetail.getOrderBizTypeCN() + SharkI18NManager.getInstance().getI18NString(mContext, R.string.key_implus_order));

            orderID.setText(orderDetail.getOrderID());


        } catch (JSONException e) {
            // If a parse error occurs, the order views and the order detail are cleared.
            e.printStackTrace();
            clearOrderViews();
        }


    }

    /**
     * Empties every text view, hides the image and drops orderDetail, so a click on a card left
     * from a failed bind posts nothing.
     */
    private void clearOrderViews() {
        orderDetail = null;
        orderTitle.setText("");
        orderDate.setText("");
        orderPrice.setText("");
        orderStatus.setText("");
        orderTypeBU.setText("");
        orderID.setText("");
        orderImg.setVisibility(View.GONE);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_order_right : R.layout.implus_recycle_item_chat_order_left;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the card that has a parsed order post the event; super.onClick runs for
        // every click.
        if (v != null && v.equals(orderCard) && orderDetail != null) {
            EventBusManager.post(new OrderMessageClickEvent(orderDetail, right));
        }
        super.onClick(v);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // An empty array wrapped as a list, so this holder contributes no pop actions.
        return Arrays.asList(new ChatMessageManager.PopActions[0]);
    }

}
