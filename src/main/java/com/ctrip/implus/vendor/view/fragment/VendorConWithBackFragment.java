/*
 * Conversation screen variant that swaps in its own layout, shows a back button that closes the
 * host activity, and shifts the agent-state popup by how wide the toolbar's right side is.
 * onCreateView supplies the view, and onActivityCreated wires the back button only after the base
 * class has finished its own setup.
 */
package com.ctrip.implus.vendor.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.widget.AgentStatePopupWindow;
import com.ctrip.implus.vendor.R;

public class VendorConWithBackFragment extends ConversationFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.implus_vendor_fragment_con_with_back, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id comes from the kit module's resources, so this layout must contain that id; if it
        // is absent the button setup is skipped.
        ImageView ivBack = (ImageView) FindViewUtils.findView(getView(), com.ctrip.implus.kit.R.id.iv_back);
        if (ivBack != null){
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() can be null once the fragment is detached, so a late click
                    // does nothing.
                    if (getActivity() != null){
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void showAtPointLocation(AgentStatePopupWindow agentStatePopupWindow, int[] rlAgetnStateLocation, ImageView ivSettings) {
        // The popup sits 45dp in from the right when the settings icon is showing, and 10dp when
        // it is hidden or null.
        if (ivSettings != null && ivSettings.getVisibility() == View.VISIBLE){
            agentStatePopupWindow.showAtRight(rlAgentState,rlAgetnStateLocation, DensityUtils.dp2px(getContext(),45));
        }else{
            agentStatePopupWindow.showAtRight(rlAgentState,rlAgetnStateLocation, DensityUtils.dp2px(getContext(),10));
        }
    }
}
