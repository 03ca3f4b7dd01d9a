/*
 * Group chat screen variant with the fast-reply panel turned off and one static factory per entry
 * mode. Each factory creates a fresh fragment whose arguments Bundle carries a PARAM_TYPE constant
 * from VendorChatActivity, plus the keys that mode needs. The fragment must be built through these
 * factories rather than the bare constructor, or it gets no arguments. Key spelling is
 * case-sensitive, and the same strings are needed wherever these arguments are read back.
 */
package com.ctrip.implus.vendor.view.fragment;

import android.os.Bundle;

import com.ctrip.implus.kit.view.fragment.GroupChatFragment;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

public class VendorGroupChatFragment extends GroupChatFragment {
    /**
     * Returning false keeps the fast-reply option hidden on every page mode this class creates.
     */
    @Override
    public boolean isNeedShowFastReply() {
        return false;
    }

    /**
     * Normal mode: the whole Conversation travels as a Parcelable under "CONVERSATION", so it must
     * implement Parcelable.
     */
    public static VendorGroupChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", VendorChatActivity.NORMAL_PAGE_PARAM);
        args.putParcelable("CONVERSATION", conversation);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single mode carries only the partner id, under "PARTNER_ID".
     */
    public static VendorGroupChatFragment newInstance(String partnerId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", VendorChatActivity.SINGLE_PAGE_PARAM);
        args.putString("PARTNER_ID", partnerId);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * B2O mode stores seven strings, including orderNo, groupTitle and pageCode; any of them may
     * be null, and Bundle keeps the null as it is.
     */
    public static VendorGroupChatFragment newInstanceB2O(String vendorRefId, String serviceType, String threadId, String orderNo, String groupTitle, String pageCode, String extParams) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", VendorChatActivity.B2O_PAGE_PARAM);
        args.putString("vendorRefId", vendorRefId);
        args.putString("groupTitle", groupTitle);
        args.putString("serviceType", serviceType);
        args.putString("threadId", threadId);
        args.putString("orderNo", orderNo);
        args.putString("pageCode", pageCode);
        args.putString("extParams", extParams);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * B2C mode is the only one with customerUid, sessionId, groupId and helloScript, and it has no
     * groupTitle or pageCode.
     */
    public static VendorGroupChatFragment newInstanceB2C(String vendorRefId, String customerUid, String sessionId, String serviceType, String threadId, String groupId, String helloScript, String extParams) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", VendorChatActivity.B2C_PAGE_PARAM);
        args.putString("vendorRefId", vendorRefId);
        args.putString("customerUid", customerUid);
        args.putString("sessionId", sessionId);
        args.putString("serviceType", serviceType);
        args.putString("threadId", threadId);
        args.putString("groupId", groupId);
        args.putString("helloScript", helloScript);
        args.putString("extParams", extParams);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * B2B mode matches B2O except that it stores "role" where B2O stores "orderNo".
     */
    public static VendorGroupChatFragment newInstanceB2B(String vendorRefId, String serviceType, String threadId, String role, String groupTitle, String pageCode, String extParams) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", VendorChatActivity.B2B_PAGE_PARAM);
        args.putString("vendorRefId", vendorRefId);
        args.putString("groupTitle", groupTitle);
        args.putString("serviceType", serviceType);
        args.putString("threadId", threadId);
        args.putString("role", role);
        args.putString("pageCode", pageCode);
        args.putString("extParams", extParams);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The body is empty, so text changes reach this subclass and nothing happens here.
     */
    @Override
    public void onTextChange(String text) {

    }
}
