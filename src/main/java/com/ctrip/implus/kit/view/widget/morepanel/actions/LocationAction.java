/*
 * Adds a location entry to the chat's more-panel. A click opens LocationChooseActivity for a
 * result from the hosting fragment. The returned LocationParams are turned into a location message
 * for the current conversation and sent. A send happens only when the request code equals
 * RequestCode.CHOOSE_LOCATION and the chooser's result parses to non-null params.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.common.lib.logcat.L;
import android.content.Intent;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.location.LocationParams;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.widget.morepanel.RequestCode;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;

public class LocationAction extends BaseAction {
    public LocationAction() {
        // Passes the panel icon and the localized label to BaseAction; the label is looked up with
        // a null context.
        super(R.mipmap.implus_chat_media_location, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_location));
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), LocationChooseActivity.class);
        // Started from the fragment, not the activity, so the result comes back through the
        // fragment's onActivityResult.
        getFragment().startActivityForResult(intent, makeRequestCode(RequestCode.CHOOSE_LOCATION));
        resetChatInputBar();
        LogTraceUtils.logLocationClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.CHOOSE_LOCATION) {
            LocationParams locationParams = LocationChooseActivity.getLocationParams(data);
            // A null params object sends nothing and shows nothing.
            if (locationParams != null) {
                sendLocationMessage(locationParams);
            }
        }
    }

    private void sendLocationMessage(LocationParams locationParams) {
        try {
            // The builder takes longitude before latitude; city, POI name and thumbnail URL are
            // not builder arguments, so they are set on the content afterwards.
            Message locationMessage =
                    MessageBuilder.creatLocationMessage(getConversation().getType(), getConversation().getPartnerId(), locationParams.lng,
                            locationParams.lat, locationParams.address, locationParams.country);
            // The cast relies on the builder returning a message whose content is a
            // LocationMessage.
            LocationMessage msgContent = (LocationMessage) locationMessage.getContent();
            msgContent.setCity(locationParams.city);
            msgContent.setPoiname(locationParams.poiname);
            msgContent.setThumburl(locationParams.thumburl);
            sendMessage(locationMessage);
        } catch (MessageException e) {
            // A failed build is only logged, so nothing is sent and the user sees no error.
            L.exception(e);
        }
    }
}
