/*
 * Shows a bottom dialog where the user rates a conversation's service, marks it solved or
 * unsolved, picks tags and writes a suggestion, then submits it. getDialogView builds the views,
 * initData sets the title and can switch sessionMode to INSERVICE, and requestScoreTags loads the
 * category tree into nodes. Tapping a score calls actionRateScore, which reveals the detail panel
 * and fills the description and tags from the "agent" or "robot" subtree. The score and the tag
 * data can arrive in either order, so both actionRateScore and the request callback apply the
 * tags. submitScore sends mScore, isSolved, the suggestion and the joined tags, and dismisses only
 * on success.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.common.lib.logcat.L;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ChatScoreAdapter;
import com.ctrip.implus.kit.adapter.ChatScoreTagsAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.kit.view.widget.RecyclerViewItemDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.network.request.GetCategoryListRequest;
import com.ctrip.implus.lib.network.request.SubmitScoreRequest;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * llScoreDetail is made visible on the first valid score, while llSolved and llUnsolved form a
     * two-way toggle mirrored in isSolved.
     */
    private LinearLayout llScoreDetail, llSolved, llUnsolved;
    private EditText etContent;
    private TextView tvTitle, tvScoreDesc;
    private RecyclerView rvScore, rvScoreTags;
    private ChatScoreTagsAdapter scoreTagsAdapter;
    /**
     * Category tree from requestScoreTags, null until that request succeeds; each top-level node
     * named "agent" or "robot" holds one child per score at index score - 1, carrying a
     * description and the tag nodes.
     */
    private List<ScoreTagNode> nodes;
    /**
     * Defaults to true to match llSolved being preselected in getDialogView.
     */
    private boolean isSolved = true;
    /**
     * Zero means no score chosen yet, and submitScore rejects it.
     */
    private int mScore;
    private ChatScoreAdapter scoreAdapter;
    private Conversation conversation;
    private ScoreStatusInfo scoreStatusInfo;
    /**
     * "INSERVICE" selects the "agent" tag subtree and the "OP" score type; any other value,
     * including null, selects "robot" and "ROBOT".
     */
    private String agentUid;
    private String sessionMode;

    public ScoreDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * requestScoreTags and initData read conversation, so dialogs that load tags or set a title
     * need this constructor rather than the one-argument one.
     */
    public ScoreDialog(@NonNull Context context, @NonNull Conversation conversation, String sessionMode, String agentUid) {
        this(context);
        this.conversation = conversation;
        this.sessionMode = sessionMode;
        this.agentUid = agentUid;
    }

    @Override
    View getDialogView(Context context) {
        // Inflated with the application context and no parent, so the returned view is unattached
        // for the base dialog to place.
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_score, null);
        llScoreDetail = FindViewUtils.findView(mDialogView, R.id.ll_score_detail);
        FindViewUtils.findView(mDialogView, R.id.tv_cancel_score).setOnClickListener(this);
        FindViewUtils.findView(mDialogView, R.id.tv_send_score).setOnClickListener(this);

        llSolved = FindViewUtils.findView(mDialogView, R.id.ll_solved);
        llSolved.setOnClickListener(this);
        // Preselected so the UI agrees with the initial isSolved = true.
        llSolved.setSelected(true);
        llUnsolved = FindViewUtils.findView(mDialogView, R.id.ll_unsolved);
        llUnsolved.setOnClickListener(this);

        tvScoreDesc = FindViewUtils.findView(mDialogView, R.id.tv_desc);
        etContent = FindViewUtils.findView(mDialogView, R.id.et_score_content);
        tvTitle = FindViewUtils.findView(mDialogView, R.id.tv_score_title);

        rvScore = FindViewUtils.findView(mDialogView, R.id.rv_score);
        // A horizontal row of score items, where the item's position maps directly to the score.
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvScore.setLayoutManager(layoutManager);

        final Context ctx = context;
        scoreAdapter = new ChatScoreAdapter(ctx, true);
        scoreAdapter.setScoreClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object model) {
                // Positions are zero-based: tapping the item at position 2 rates 3.
                int score = position + 1;
                actionRateScore(score);
            }

            @Override
            public void onItemLongClick(View view, int position, Object model) {

            }
        });
        rvScore.setAdapter(scoreAdapter);

        rvScoreTags = FindViewUtils.findView(mDialogView, R.id.rv_score_tags);
        scoreTagsAdapter = new ChatScoreTagsAdapter(ctx);
        // Tags are laid out three per row, with 5dp spacing converted to pixels by the decoration
        // below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ctx, 3);
        rvScoreTags.setLayoutManager(gridLayoutManager);
        rvScoreTags.setAdapter(scoreTagsAdapter);

        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(
                3, DensityUtils.dp2px(ctx, 5), 0, DensityUtils.dp2px(ctx, 5), 3);
        rvScoreTags.addItemDecoration(decoration);

        return mDialogView;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_cancel_score) {
            dismiss();

        } else if (resId == R.id.tv_send_score) {
            submitScore();

        } else if (resId == R.id.ll_solved) {
            // Taps on the already selected option do nothing; otherwise the other option is
            // cleared so exactly one stays selected.
            if (!llSolved.isSelected()) {
                llSolved.setSelected(true);
                isSolved = true;
                if (llUnsolved.isSelected()) {
                    llUnsolved.setSelected(false);
                }
            }

        } else if (resId == R.id.ll_unsolved) {
            if (!llUnsolved.isSelected()) {
                isSolved = false;
                llUnsolved.setSelected(true);
                if (llSolved.isSelected()) {
                    llSolved.setSelected(false);
                }
            }

        }
    }

    private void actionRateScore(int score) {
        // Rejects out-of-range scores and repeat taps on the current score, so re-tapping keeps
        // the tag list as it is.
        if (score <= 0 || score > ChatScoreAdapter.maxScore || mScore == score) {
            return;
        }
        mScore = score;
        // The detail panel first appears with the first accepted score.
        if (llScoreDetail.getVisibility() == View.GONE) {
            llScoreDetail.setVisibility(View.VISIBLE);
        }
        // 更新评分
        scoreAdapter.updateData(score, true);
        // While nodes is still null only the score row updates; the tag request callback applies
        // mScore once the data arrives.
        if (nodes != null) {
            try {
                for (ScoreTagNode node : nodes) {
                    // Example: with sessionMode "INSERVICE" and score 4, the "agent" node's child
                    // at index 3 supplies tvScoreDesc and the tag list. Any exception, such as a
                    // subtree with fewer than 4 children, is logged and leaves the previous
                    // description and tags shown.
                    if (StringUtils.isEquals(sessionMode, "INSERVICE")) {
                        if (StringUtils.isEquals(node.getCategoryName(), "agent")) {
                            List<ScoreTagNode> scoreNodes = node.getNodes();
                            ScoreTagNode descNode = scoreNodes.get(mScore - 1);
                            tvScoreDesc.setText(descNode.getCategoryDesc());
                            scoreTagsAdapter.getSelectedInfos();
                            scoreTagsAdapter.updateData(descNode.getNodes());
                        }
                    } else {
                        if (StringUtils.isEquals(node.getCategoryName(), "robot")) {
                            List<ScoreTagNode> scoreNodes = node.getNodes();
                            ScoreTagNode descNode = scoreNodes.get(mScore - 1);
                            tvScoreDesc.setText(descNode.getCategoryDesc());
                            scoreTagsAdapter.updateData(descNode.getNodes());
                        }
                    }
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
    }

    /**
     * Stores scoreStatusInfo for submitScore and sets the title; it does nothing else when
     * conversation is null. With an agentUid, the title comes from the contact's nick, or else
     * from StringUtils.encryptUID(agentUid), and sessionMode is forced to "INSERVICE". Call this
     * before scoring so the right tag subtree and score type are used.
     */
    public void initData(ScoreStatusInfo scoreStatusInfo) {
        this.scoreStatusInfo = scoreStatusInfo;
        if (null != conversation) {
            if (StringUtils.isNotEmpty(agentUid)) {
                String title = "";
                Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(agentUid);
                if (contact != null) {
                    title = contact.getNick();
                }
                if (StringUtils.isEmpty(title)) {
                    title = StringUtils.encryptUID(agentUid);
                }
                // Both branches wrap the chosen name in the localized
                // key_implus_rate_current_service template.
                title = String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_rate_current_service), title);

                tvTitle.setText(title);
                sessionMode = "INSERVICE";
            } else {

                // Without an agent, the title is resolved through a callback, so tvTitle may be
                // filled after initData returns.
                ConversationUtils.getB2B_B2OTitle(conversation, sessionMode, true, new ResultCallBack<GroupMember>() {
                    @Override
                    public void onResult(StatusCode code, GroupMember info, String reason) {
                        // Fallback order: remark name, user nickname, the encryptUID value of the
                        // user id (only when a group id is present), the conversation title, and
                        // finally the localized intelligent-service label.
                        String title = null;
                        if (null != info) {
                            if (StringUtils.isNotEmpty(info.getRemarkName())) {
                                title = info.getRemarkName();
                            } else if (StringUtils.isNotEmpty(info.getUserNickName())) {
                                title = info.getUserNickName();
                            }
                            if (StringUtils.isEmpty(title) && StringUtils.isNotEmpty(info.getGroupId())) {
                                title = StringUtils.encryptUID(info.getUserId());
                            }
                        }
                        if (StringUtils.isEmpty(title)) {
                            title = ConversationUtils.getConTitle(conversation);
                        }
                        if (StringUtils.isEmpty(title)) {
                            title = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_intelligent_cs);
                        }
                        title = String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_rate_current_service), title);
                        tvTitle.setText(title);
                    }
                });
            }
        }
    }

    /**
     * Requests the score categories for the conversation's biz type. Only a SUCCESS whose data is
     * a List replaces nodes; any other result leaves nodes unchanged, so no tags appear.
     */
    public void requestScoreTags() {
        final GetCategoryListRequest request = new GetCategoryListRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("ownerType", "SERVICETYPE");
        requestParams.put("ownerCode", conversation.getBizType());
        requestParams.put("categoryType", "VENSCORE");
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, final Object data, String reason) {
                LogTraceUtils.logHttpRequest(request, code, reason, "");
                if (code == ResultCallBack.StatusCode.SUCCESS && data instanceof List) {
                    // Hopping to the UI thread keeps view updates and the write to nodes on the
                    // same thread as actionRateScore, which reads them.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The cast is unchecked; an element that is not a ScoreTagNode
                                // throws in the loop and is caught and logged below.
                                nodes = (List<ScoreTagNode>) data;
                                // Covers a score tapped before the data arrived, which
                                // actionRateScore could not fill in then.
                                if (mScore > 0) {
                                    for (ScoreTagNode node : nodes) {
                                        if (StringUtils.isEquals(sessionMode, "INSERVICE")) {
                                            if (StringUtils.isEquals(node.getCategoryName(), "agent")) {
                                                List<ScoreTagNode> scoreNodes = node.getNodes();
                                                ScoreTagNode descNode = scoreNodes.get(mScore - 1);
                                                tvScoreDesc.setText(descNode.getCategoryDesc());
                                                scoreTagsAdapter.updateData(descNode.getNodes());
                                            }
                                        } else {
                                            if (StringUtils.isEquals(node.getCategoryName(), "robot")) {
                                                List<ScoreTagNode> scoreNodes = node.getNodes();
                                                ScoreTagNode descNode = scoreNodes.get(mScore - 1);
                                                tvScoreDesc.setText(descNode.getCategoryDesc());
                                                scoreTagsAdapter.updateData(descNode.getNodes());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                L.exception(e);
                            }
                        }
                    });
                }
            }
        });
        request.makeRequest();
    }

    /**
     * Shows the failure toast without sending when there is no conversation or mScore is outside 1
     * to 5, for example when nothing was tapped and mScore is 0.
     */
    public void submitScore() {
        if (conversation == null || mScore < 1 || mScore > 5) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_score_failed));
            return;
        }

        final SubmitScoreRequest request = new SubmitScoreRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", conversation.getBizType());
        // The partner id is sent as a long under the key groupId.
        requestParams.put("groupId", StringUtils.toLong(conversation.getPartnerId()));
        requestParams.put("customerUid", conversation.getCustomerUid());
        // Values from scoreStatusInfo take precedence: its sessionId, its workSheetId only when
        // positive, and its scoreType when non-empty. Otherwise the session id comes from the
        // conversation and the score type is derived from sessionMode.
        if (scoreStatusInfo != null) {
            requestParams.put("sessionId", scoreStatusInfo.getSessionId());
            if (scoreStatusInfo.getWorkSheetId() > 0) {
                requestParams.put("workSheetId", scoreStatusInfo.getWorkSheetId());
            }
            if (StringUtils.isNotEmpty(scoreStatusInfo.getScoreType())) {
                requestParams.put("scoreType", scoreStatusInfo.getScoreType());
            } else {
                if (StringUtils.isEquals(sessionMode, "INSERVICE")) {
                    requestParams.put("scoreType", "OP");
                } else {
                    requestParams.put("scoreType", "ROBOT");
                }
            }
        } else {
            requestParams.put("sessionId", conversation.getSessionId());
            if (StringUtils.isEquals(sessionMode, "INSERVICE")) {
                requestParams.put("scoreType", "OP");
            } else {
                requestParams.put("scoreType", "ROBOT");
            }
        }
        requestParams.put("score", mScore);
        requestParams.put("suggestion", etContent.getText().toString());
        // Selected tag descriptions are joined with ", ", so tags "A" and "B" become "A, B"; the
        // key is omitted when nothing is selected.
        if (scoreTagsAdapter != null && scoreTagsAdapter.getSelectedInfos() != null && scoreTagsAdapter.getSelectedInfos().size() > 0) {
            String tags = "";
            for (ScoreTagNode node : scoreTagsAdapter.getSelectedInfos()) {
                if (StringUtils.isNotEmpty(tags)) {
                    tags = tags + ", ";
                }
                tags = tags + node.getCategoryDesc();
            }
            requestParams.put("tags", tags);
        }
        // The last three values are fixed for a manual submit from this button.
        requestParams.put("isSolved", isSolved);
        requestParams.put("isAutoReturnScore", false);
        requestParams.put("triggerSource", "button");
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(final ResultCallBack.StatusCode code, Object data, String reason) {
                LogTraceUtils.logHttpRequest(request, code, reason, "");
                // On failure the dialog stays open, so the user can press send again with the same
                // input.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == ResultCallBack.StatusCode.SUCCESS) {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_score_success));
                            dismiss();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_score_failed));
                        }
                    }
                });
            }
        });
        request.makeRequest();
    }

}
