package com.ctrip.implus.vendor.view.fragment;

import com.ctrip.implus.kit.view.fragment.ConversationFragment;

/**
 * Default conversation screen of the vendor IM home: the kit ConversationFragment as it is, with
 * its layout and without a back arrow (VendorConWithBackFragment adds one).
 */
public class VendorConFragment extends ConversationFragment {
}
