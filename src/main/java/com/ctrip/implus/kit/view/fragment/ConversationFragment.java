/*
 * Builds the agent's conversation screen: a header with the agent-state icon, a settings button
 * and a network banner, plus a tabbed conversation list hosted as a child fragment.
 * onActivityCreated checks that the SDK is initialised, binds the views, registers the
 * agent-state, connection and optional locale listeners, then asks the agent service for the
 * agent's info. A successful reply reveals the header controls and attaches the tab fragment; a
 * failed one shows the no-data layout. Listener and service callbacks post their view work through
 * ThreadUtils.runOnUiThread. onDestroyView removes the listeners that onActivityCreated and
 * setupAgentView added.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.OnAgentStateSelectedListener;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.PersonalActivity;
import com.ctrip.implus.kit.view.widget.AgentStatePopupWindow;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.i18n.IMPlusI18nTextView;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.ThreadUtils;

/**
 * Acts as the click handler for its own header views and as the listener for agent-state and
 * connection-status events from the IMPlus services.
 */
public class ConversationFragment extends BaseFragment implements View.OnClickListener, OnAgentStateChangedListener, OnConnectionStatusChangedListener {
    /**
     * Tappable agent-state area; setupAgentView hides it, and only a successful agent-info load
     * makes it visible again.
     */
    public RelativeLayout rlAgentState;
    private ImageView ivAgentState;
    private IMPlusI18nTextView tvAgentState;
    private ImageView ivSettings;
    /**
     * Written in the agent-info callback before the UI runnable is posted, so the runnable reads
     * the reply that scheduled it.
     */
    private AgentInfo mAgentInfo;
    private LinearLayout llNetworkError;
    private TextView tvNetowrkDesc;
    private IMPlusI18nTextView titleView;
    /**
     * Stays null until the agent-info load succeeds, whether it is restored or created then.
     */
    private ConTabFragment baseConFragment;

    /**
     * Set only when i18n is enabled; onDestroyView checks it for null before unregistering.
     */
    private ILocaleService.LocaleChangeListener listener;//多语言观察者

    public ConversationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.implus_fragment_conversation, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoadingLayout(0);
        // When the SDK check fails, no view is bound and no listener is registered; only the
        // loading error state is shown.
        if (isInitSuccess(getContext())) {
            // Views are bound before loadAgentInfo and the locale listener run, because their
            // callbacks write to rlAgentState, ivSettings and titleView.
            setupAgentView();
            setupSettingsView();
            setupNetworkView();
            // Paired with the removal in onDestroyView.
            IMPlusClient.getService(IMPlusConnectionService.class).addConnectionStatusChangedListener(this);
            loadAgentInfo();
            if (IMPlusSettingManager.getInstance().isNeedI18N()) {
                registerLanguageChangeListener();
            }
        } else {
            showLoadingLayoutError(6);
        }
    }

    /**
     * Re-translates the title and the three tab labels whenever the locale changes. The listener
     * stays registered until onDestroyView.
     */
    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale ibuLocale) {
                titleView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_message_chat));
                if(baseConFragment!=null) {
                    baseConFragment.bbiGroup.getTextView().setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_group_chat));
                    baseConFragment.bbiSingle.getTextView().setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_single_chat));
                    baseConFragment.bbiSystem.getTextView().setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_notify));
                }
            }
        };
        IBULocaleManager.getInstance().registerLocaleChangeListener(listener);
    }

    /**
     * load agent info
     */
    protected void loadAgentInfo() {
        IMPlusClient.getService(IMPlusAgentService.class).getAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(StatusCode statusCode, AgentInfo agentInfo, String s) {
                // A failed status and a successful status with null info both lead to the no-data
                // layout.
                if (statusCode == StatusCode.SUCCESS && agentInfo != null) {
                    mAgentInfo = agentInfo;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left before the agent info came back.
                            if (!isAdded()) {
                                return;
                            }
                            if (rlAgentState != null) {
                                rlAgentState.setVisibility(View.VISIBLE);
                            }
                            // The settings button is shown only when the agent's info does not
                            // disable settings; otherwise it keeps the GONE state
                            // setupSettingsView left it in.
                            if (!mAgentInfo.isDisableSetting()) {
                                if (ivSettings != null) {
                                    ivSettings.setVisibility(View.VISIBLE);
                                }
                            }

                            // A tab fragment the child manager restored (after a recreation) is
                            // kept; otherwise a fresh one is created. baseConFragment stays null
                            // until then, which is why the locale listener checks it before
                            // renaming the tabs.
                            Fragment restored = getChildFragmentManager().findFragmentById(R.id.fl_container);
                            if (restored instanceof ConTabFragment) {
                                baseConFragment = (ConTabFragment) restored;
                                return;
                            }
                            baseConFragment = new ConTabFragment();
                            // The extension hook sees only a newly created tab fragment; a
                            // restored one returns earlier without passing through it.
                            handleExtendConList(baseConFragment);

                            FragmentTransaction trx = getChildFragmentManager().beginTransaction();
                            trx.add(R.id.fl_container, baseConFragment);
                            // commitAllowingStateLoss lets the add go through even if the
                            // activity's state is already saved when the reply arrives. Such a
                            // commit can be lost if the state is later restored.
                            trx.commitAllowingStateLoss();
                        }
                    });

                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingLayoutNoData();
                        }
                    });
                }
            }
        });
    }

    protected void setupAgentView() {
        rlAgentState = (RelativeLayout) $(getView(), R.id.rl_agent_state);
        ivAgentState = (ImageView) $(getView(), R.id.iv_agent_state);
        tvAgentState = (IMPlusI18nTextView) $(getView(), R.id.tv_agent_state);
        rlAgentState.setOnClickListener(this);
        // Hidden from the start; loadAgentInfo reveals it once the agent's info arrives.
        rlAgentState.setVisibility(View.GONE);

        // Draws the state the service already holds, without a dialog, before listening for later
        // changes, so the icon is correct before any event arrives.
        getAgentState();
        IMPlusClient.getService(IMPlusAgentService.class).addAgentStateChangedListener(this);
    }

    protected void setupSettingsView() {
        ivSettings = (ImageView) $(getView(), R.id.iv_setting);
        // The button ends up GONE here, whatever the first call set; loadAgentInfo alone decides
        // whether it becomes visible.
        ivSettings.setVisibility(View.VISIBLE);
        ivSettings.setOnClickListener(this);
        ivSettings.setVisibility(View.GONE);

        titleView = (IMPlusI18nTextView) $(getView(), R.id.tv_title);
    }

    protected void setupNetworkView() {
        llNetworkError = (LinearLayout) $(getView(), R.id.ll_network_error);
        tvNetowrkDesc = (TextView) $(getView(), R.id.tv_network_desc);
    }

    /**
     * Returns nothing despite its name: it reads the service's current state and redraws the
     * header from it.
     */
    public void getAgentState() {
        final AgentState agentState = IMPlusClient.getService(IMPlusAgentService.class).getAgentState();
        updateAgentStateView(agentState, false);
    }

    /**
     * Sends the chosen state to the service. On success the header is redrawn with no confirm
     * dialog; on any other status a short toast reports the failure and the header keeps the old
     * state.
     */
    public void setAgentState(final AgentState agentState) {
        IMPlusClient.getService(IMPlusAgentService.class).setAgentState(agentState, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String s) {
                if (statusCode == StatusCode.SUCCESS) {
                    updateAgentStateView(agentState, false);
                } else {
                    ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_state_failed));
                }
            }
        });
    }

    /**
     * A null state is ignored. The mapping folds states together: IDLE and NO_DISTURB both show
     * the idle icon and text, while LOGOUT, OFF_WORK and OFFLINE all show the off-work icon with
     * the offline text. A state not listed in the switch keeps the previous icon.
     */
    public void updateAgentStateView(final AgentState agentState, final boolean needConfirmDialog) {
        if (agentState != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The state label is always hidden here, so only the icon is visible; the text
                    // is still set for each listed state.
                    tvAgentState.setVisibility(View.GONE);
                    switch (agentState) {
                        case IDLE:
                        case NO_DISTURB:
                            ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_idle);
                            tvAgentState.setText(R.string.key_implus_idle);
                            break;
                        case BUSY:
                            ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_busy);
                            tvAgentState.setText(R.string.key_implus_busy);
                            break;
                        case LEAVE:
                            ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_leave);
                            tvAgentState.setText(R.string.key_implus_leave);
                            break;
                        case LOGOUT:
                        case OFF_WORK:
                        case OFFLINE:
                            ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_off_work);
                            tvAgentState.setText(R.string.key_implus_offline);
                            break;
                    }
                    //show agent state confirm dialog
                    if (needConfirmDialog) {
                        showAgentStateConfirmDialog(agentState);
                    }
                }
            });

        }
    }

    /**
     * Anchors the state-picker popup at the state area's on-screen position. A selection logs the
     * old and new state and then goes through setAgentState.
     */
    protected void showAgentStatePopop() {
        int[] rlAgetnStateLocation = new int[2];
        rlAgentState.getLocationOnScreen(rlAgetnStateLocation);
        AgentStatePopupWindow agentStatePopupWindow = new AgentStatePopupWindow(getActivity(), new OnAgentStateSelectedListener() {
            @Override
            public void onChanged(AgentState agentState) {
                // The old state is read from the service before setAgentState runs, so the log
                // records both the previous and the chosen state.
                LogTraceUtils.logAgentStateChangeClick(IMPlusClient.getService(IMPlusAgentService.class).getAgentState(), agentState);
                setAgentState(agentState);
            }

            @Override
            public void onViewDismiss() {
            }
        });
        // Passes through an overridable hook so subclasses can choose where the popup appears.
        showAtPointLocation(agentStatePopupWindow, rlAgetnStateLocation, ivSettings);
    }

    /**
     * The default ignores ivSettings and shows the popup at the state area's recorded location.
     */
    protected void showAtPointLocation(AgentStatePopupWindow agentStatePopupWindow, int[] rlAgetnStateLocation, ImageView ivSettings) {
        agentStatePopupWindow.show(rlAgentState, rlAgetnStateLocation);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the state area opens the picker, and the settings icon opens the
        // personal screen. Each branch also logs the click.
        int resId = v.getId();
        if (resId == R.id.rl_agent_state) {
            showAgentStatePopop();
            LogTraceUtils.logAgentStateBtnClick(IMPlusClient.getService(IMPlusAgentService.class).getAgentState());
        } else if (resId == R.id.iv_setting) {
            // Started with the context from ContextHolder rather than the fragment's activity.
            PersonalActivity.start(ContextHolder.getContext());
            LogTraceUtils.logSettingsClick();
        }
    }

    @Override
    public void onChanged(AgentState agentState, boolean needShowDialog) {
        L.d("enter onChanged method, agentState = " + agentState);
        updateAgentStateView(agentState, needShowDialog);
    }

    public void showAgentStateConfirmDialog(AgentState agentState) {
        // The dialog appears only while this fragment is not hidden, is attached to an activity,
        // and that activity is on top; otherwise the change is applied silently.
        if (!isHidden() && getActivity() != null && PackageManagerUtil.isTopActivity(getActivity(), getActivity().getClass().getName())) {
            String state;
            switch (agentState) {
                case IDLE:
                case NO_DISTURB:
                    state = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_idle);
                    break;
                case BUSY:
                    state = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_busy);
                    break;
                case LEAVE:
                    state = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_leave);
                    break;
                // LOGOUT, OFF_WORK, OFFLINE and any other state fall here, matching the offline
                // grouping in updateAgentStateView.
                default:
                    state = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_offline);
                    break;
            }
            DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
            builder.setSingleText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_know));
            // The message is the translated "set state to" text, then the state name, a newline,
            // and the "state changed" text. Back and outside taps are enabled and a title is
            // shown.
            builder.setDialogContext(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_state_to) + state + "\n" + SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_state_changed)).setBackable(true).setSpaceable(true).setHasTitle(true);
            DialogModel exchangeModel = builder.creat();

            // Shown through the activity's support fragment manager, with this fragment passed to
            // the dialog manager.
            DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, null, ConversationFragment.this, null);
        }
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        L.d("network onChanged = " + connectionStatus.getMessage());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectionStatus == ConnectionStatus.NETWORK_UNAVAILABLE) {//网络不可用
                    // Visibility is changed only when it differs, so a run of status events does
                    // not reset the view each time.
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_network_not_available));
                } else if (connectionStatus == ConnectionStatus.CONNECTING) {//正在连接
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_network_connecting));
                } else if (connectionStatus == ConnectionStatus.DISCONNECTING) {//掉线
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_network_disconnect));
                } else if (connectionStatus == ConnectionStatus.CONNECTED) {//已经连接
                    if (llNetworkError.getVisibility() != View.GONE) {
                        llNetworkError.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Extension point called once, on a newly created tab fragment, before the fragment is added;
     * the default does nothing.
     */
    protected void handleExtendConList(ConTabFragment baseConLstFragment) {
        //扩展入口
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            IBULocaleManager.getInstance().unRegisterLocaleChangeListener(listener);//取消多语言监听
        }
        IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateChangedListener(this);
        IMPlusClient.getService(IMPlusConnectionService.class).removeConnectionStatusChangedListener(this);
        super.onDestroyView();
    }
}
