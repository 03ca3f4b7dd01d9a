/*
 * Shows the current agent's profile page: name, avatar, working time zone, welcome and leave
 * auto-reply status, and whether fast-reply groups exist. Each row opens an editing fragment.
 * onActivityCreated binds views, registers for event-bus events, shows the loading layout and
 * starts four independent service requests, then hides rows that the settings flags disallow.
 * Agent info is read once through getAgentInfo and then fetched again through requestAgentInfo,
 * and both results pass through updateAgentInfo. Edit screens report back through
 * NickNameChangeEvent, AvatarChangeEvent and WorkScheduleUpdateEvent, which update the shown name,
 * upload a new avatar or request data again.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AvatarChangeEvent;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.events.WorkScheduleUpdateEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * onActivityResult treats a result as an avatar pick only when it carries this request code.
     */
    private static final int IMAGE_REQUEST_PERSONAL_CODE = 1001;

    private TextView tvName;
    private LinearLayout rlAgent;
    private RelativeLayout workingTimeSet;
    private ImageView ivAvatar;
    /**
     * Holds a copy of the last schedule fetched successfully; only its time zone is displayed.
     */
    private WorkingScheduleInfo workingScheduleInfo;
    private TextView tvTimeSettingTip;

    private TextView tvWelcomeSettingTip;
    private TextView tvLeaveSettingTip;
    private TextView tvFastReplySettingTip;
    /**
     * Last successful auto-reply words; while null, the welcome and leave editors open with empty
     * text.
     */
    private AgentAboveWords agentWords;

    /**
     * nickName and avatarUrl start empty and are handed to the edit fragments, so a tap before
     * agent info arrives opens them with empty values.
     */
    private String nickName = "";
    private String avatarUrl = "";
    /**
     * Both flags are read once in onActivityCreated and then checked on each click.
     */
    private boolean isSupportEditNickName;
    private boolean isSupportEditAutoReply;

    public static PersonalFragment newInstance() {
        Bundle bundle = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_personal, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration is paired with the unregister in onDestroyView, so the event handlers,
        // which write into views, run only while the view exists.
        EventBusManager.register(this);
        this.initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_personal_page), true);
        this.initLoadingLayout(R.id.ll_personal_loading);
        this.tvName = (TextView) this.$(this.getView(), R.id.tv_name);
        this.rlAgent = (LinearLayout) this.$(this.getView(), R.id.rl_agent);
        this.rlAgent.setOnClickListener(this);
        this.ivAvatar = (ImageView) this.$(this.getView(), R.id.riv_avatar);
        this.ivAvatar.setOnClickListener(this);
        this.tvTimeSettingTip = (TextView) this.$(this.getView(), R.id.tv_time_setting_tip);
        this.workingTimeSet = (RelativeLayout) this.$(this.getView(), R.id.rl_working_time_tip);
        this.workingTimeSet.setOnClickListener(this);

        this.tvWelcomeSettingTip = (TextView) this.$(this.getView(), R.id.tv_welcome_setting_tip);
        this.tvLeaveSettingTip = (TextView) this.$(this.getView(), R.id.tv_leave_setting_tip);
        this.tvFastReplySettingTip = (TextView) this.$(this.getView(), R.id.tv_fast_reply_setting_tip);
        this.$(this.getView(), R.id.rl_welcome_tip).setOnClickListener(this);
        this.$(this.getView(), R.id.rl_auto_reply_tip).setOnClickListener(this);
        this.$(this.getView(), R.id.rl_fast_reply_tip).setOnClickListener(this);

        // The loading layout shown here is hidden by whichever of loadAgentInfo and
        // requestFastReplyGroup answers first.
        this.showLoadingLayoutLoading();
        this.loadAgentInfo();
        this.requestAgentWorkSchedule();
        this.requestAgentWords();
        this.requestFastReplyGroup();

        // Flags are applied after the requests start, so rows hidden here still receive their data
        // but are not shown.
        boolean isSupportShowWorkTime = IMPlusSettingManager.getInstance().isSupportShowWorkTime();
        if (!isSupportShowWorkTime) {
            this.workingTimeSet.setVisibility(View.GONE);
        }
        this.isSupportEditNickName = IMPlusSettingManager.getInstance().isSupportEditNickName();
        this.isSupportEditAutoReply = IMPlusSettingManager.getInstance().isSupportEditAutoReplay();
        if (!this.isSupportEditNickName) {
            this.$(this.getView(), R.id.iv_nickname_setting_tip).setVisibility(View.GONE);
        }
        if (!this.isSupportEditAutoReply) {
            this.$(this.getView(), R.id.rl_welcome_tip).setVisibility(View.GONE);
            this.$(this.getView(), R.id.rl_welcome_tip_divider).setVisibility(View.GONE);
            this.$(this.getView(), R.id.rl_auto_reply_tip).setVisibility(View.GONE);
            this.$(this.getView(), R.id.rl_auto_reply_tip_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_agent) {
            // Nick-name editing uses the cached flag, while the avatar check below asks the
            // settings manager on every click.
            if (this.isSupportEditNickName) {
                this.addFragment(NameEditFragment.newInstance(this.nickName, ""), this);
            }
        } else if (id == R.id.riv_avatar) {
            if (IMPlusSettingManager.getInstance().isSupportEditAvatar()) {
                this.addFragment(AvatarEditFragment.newInstance(this.avatarUrl), this);
            }
        } else if (id == R.id.rl_working_time_tip) {
            this.addFragment(WorkTimeSettingFragment.newInstance(), this);
        } else if (id == R.id.rl_welcome_tip) {
            // The welcome and leave editors get the current text or an empty string, plus the same
            // type key that onEvent later matches to reload the words.
            String welcomes = "";
            if (this.agentWords != null && StringUtils.isNotEmpty(this.agentWords.getWelContent())) {
                welcomes = this.agentWords.getWelContent();
            }
            this.addFragment(FastReplyEditFragment.newInstance(null, null, welcomes, "welcome_content"));
        } else if (id == R.id.rl_auto_reply_tip) {
            String leaveWrods = "";
            if (this.agentWords != null && StringUtils.isNotEmpty(this.agentWords.getLeaveContent())) {
                leaveWrods = this.agentWords.getLeaveContent();
            }
            this.addFragment(FastReplyEditFragment.newInstance(null, null, leaveWrods, "leave_content"));
        } else if (id == R.id.rl_fast_reply_tip) {
            this.addFragment(FastReplyGroupFragment.newInstance(), this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An upload starts only for this request code, an OK result and a non-empty avatar path.
        if (requestCode == IMAGE_REQUEST_PERSONAL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = data.getStringExtra("avatar");
                if (!imagePath.isEmpty()) {
                    this.handleChoseImage(imagePath);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered after super, mirroring the registration in onActivityCreated.
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(NickNameChangeEvent event) {
        if (event != null) {
            // A nick-name change needs both a non-empty name and the nick_name_change type; the
            // welcome and leave types reload the words instead, so their already-set labels can
            // update.
            if (StringUtils.isNotEmpty(event.nickName) && StringUtils.isEquals(event.changeType, "nick_name_change")) {
                this.tvName.setText(event.nickName);
                this.nickName = event.nickName;
            } else if (StringUtils.isEquals(event.changeType, "welcome_content") ||
                    StringUtils.isEquals(event.changeType, "leave_content")) {
                this.requestAgentWords();
            }
        }
    }

    @Subscribe
    public void onEvent(AvatarChangeEvent event) {
        // A new avatar from the edit screen goes through the same upload path as an activity
        // result.
        this.handleChoseImage(event.avatarPath);
    }

    @Subscribe
    public void onEvent(WorkScheduleUpdateEvent event) {
        this.requestAgentWorkSchedule();
    }

    /**
     * First read of agent info. On the UI thread the result hides loading and shows either the
     * info or the no-data state. requestAgentInfo then runs whatever the status was.
     */
    private void loadAgentInfo() {
        IMPlusClient.getService(IMPlusAgentService.class).getAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(final StatusCode status_code, final AgentInfo agentInfo, String errMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        if (status_code == StatusCode.SUCCESS) {
                            updateAgentInfo(agentInfo);
                        } else {
                            showLoadingLayoutNoData();
                        }
                        // Runs after both success and failure, so a failed first read can still be
                        // replaced by the second fetch.
                        requestAgentInfo();
                    }
                });
            }
        });
    }

    private void requestAgentInfo() {
        // The request starts on a background thread and its result is posted back to the UI
        // thread; a failure leaves whatever loadAgentInfo showed.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusAgentService.class).requestAgentInfo(new ResultCallBack<AgentInfo>() {
                    @Override
                    public void onResult(final StatusCode status_code, final AgentInfo agentInfo, String errMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status_code == StatusCode.SUCCESS) {
                                    updateAgentInfo(agentInfo);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A null agent leaves the screen unchanged. An empty nick name falls back to
     * StringUtils.encryptUID of the account uid. The avatar loads as a round image with the
     * default agent avatar as placeholder.
     */
    private void updateAgentInfo(AgentInfo agentInfo) {
        if (agentInfo != null) {
            this.nickName = agentInfo.getNickName();
            if (TextUtils.isEmpty(this.nickName)) {
                this.tvName.setText(StringUtils.encryptUID(agentInfo.getCtripUid()));
            } else {
                this.tvName.setText(agentInfo.getNickName());
            }

            this.avatarUrl = agentInfo.getAvatar();
            IMImageLoaderUtil.displayRoundImage(this.avatarUrl, this.ivAvatar, R.mipmap.implus_common_default_agent_avatar);
        }
    }

    /**
     * Two network steps: the local file is uploaded to get a remote URL, stored in avatarUrl, and
     * then agent info is updated with a null name and that URL. Separate toasts report update
     * success, update failure and upload failure, and only a successful update reloads the avatar
     * image.
     */
    private void handleChoseImage(final String imagePath) {
        IMPlusClient.getService(IMPlusAgentService.class).uploadAvatar(imagePath, new ResultCallBack<String>() {
            @Override
            public void onResult(StatusCode statusCode, String remoteUrl, String errMsg) {
                if (StatusCode.SUCCESS == statusCode) {
                    PersonalFragment.this.avatarUrl = remoteUrl;
                    IMPlusClient.getService(IMPlusAgentService.class).updateAgentInfo(null, remoteUrl, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object resultModel, String errMsg) {
                            if (statusCode == StatusCode.SUCCESS) {
                                IMImageLoaderUtil.displayRoundImage(PersonalFragment.this.avatarUrl,
                                        PersonalFragment.this.ivAvatar, R.mipmap.implus_common_default_agent_avatar);
                                ToastUtils.showShortToast(getContext(),
                                        SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_update_avatar_success));
                            } else {
                                ToastUtils.showShortToast(getContext(),
                                        SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_update_avatar_failed));
                            }
                        }
                    });
                } else {
                    ToastUtils.showShortToast(PersonalFragment.this.getContext(),
                            SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_upload_avatar_failed));
                    L.d("upload avatar image failed");
                }
            }
        });
    }

    /**
     * Fetches the schedule for the current account uid; a failed call or null info leaves the
     * previous time-zone text in place.
     */
    private void requestAgentWorkSchedule() {
        IMPlusClient.getService(IMPlusAgentService.class).getAgentWorkingSchedule(IMPlusAccountManager.getInstance().getUid(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final WorkingScheduleInfo info, String errMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS && info != null) {
                            // Stored as a copy rather than the callback's object, and the label
                            // shows that copy's time zone.
                            PersonalFragment.this.workingScheduleInfo = WorkingScheduleInfo.copy(info);
                            PersonalFragment.this.tvTimeSettingTip.setText(PersonalFragment.this.workingScheduleInfo.getTimeZone());
                        }
                    }
                });
            }
        });
    }

    /**
     * Each label switches to the localized already-set text only when its content is non-empty;
     * empty content leaves the label as it was.
     */
    private void requestAgentWords() {
        IMPlusClient.getService(IMPlusAgentService.class).requestAgentWords(new ResultCallBack<AgentAboveWords>() {
            @Override
            public void onResult(StatusCode statusCode, AgentAboveWords models, String errMsg) {
                if (statusCode == StatusCode.SUCCESS && models != null) {
                    PersonalFragment.this.agentWords = models;
                    if (StringUtils.isNotEmpty(models.getWelContent())) {
                        PersonalFragment.this.tvWelcomeSettingTip.setText(
                                SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_already_set));
                    }
                    if (StringUtils.isNotEmpty(models.getLeaveContent())) {
                        PersonalFragment.this.tvLeaveSettingTip.setText(
                                SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_already_set));
                    }
                }
            }
        });
    }

    private void requestFastReplyGroup() {
        IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyGroup(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(StatusCode statusCode, List<FastReplyGroup> fastReplyGroups, String errMsg) {
                // Loading is hidden whatever the outcome; the fast-reply label changes only for a
                // successful, non-empty group list.
                PersonalFragment.this.hideLoadingLayout();
                if (statusCode == StatusCode.SUCCESS && fastReplyGroups != null && fastReplyGroups.size() > 0) {
                    PersonalFragment.this.tvFastReplySettingTip.setText(
                            SharkI18NManager.getInstance().getI18NString(PersonalFragment.this.getContext(), R.string.key_implus_already_set));
                }
            }
        });
    }
}
