/*
 * Renders a question-and-answer chat bubble from a custom message whose JSON content holds an
 * "ext" object. setData maps "ext" into a QAMsgModel for the title, the suggested questions and
 * the suggest flag, then hands the raw JSON to parseDecor, which builds the rich answer text.
 * Questions go into a QAMesageListAdapter on a nested RecyclerView. A list of more than four
 * questions gets an expand/collapse row whose state is kept on the Message's extend field as
 * "expand" or "collapse", so a rebind restores it. Taps on a question, on the agent link and on
 * the toggle are posted as EventBusManager events, and onClick relies on the message and list that
 * setData stored.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.QAMesageListAdapter;
import com.ctrip.implus.kit.events.QAMsgAgentClickEvent;
import com.ctrip.implus.kit.events.QAMsgListItemClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.QADecorate;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.QAMsgModel;
import com.ctrip.implus.lib.model.QuestionItemModel;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//左右
public class QAMessageHolder extends BaseMessageHolder<CustomMessage>
        implements OnRecyclerViewItemClickListener<QuestionItemModel>, View.OnClickListener {
    /**
     * Kept so showExpand and showCollapse can look up localized toggle labels.
     */
    private Context context;
    private TextView labor, titleView;
    private TextView answer;
    private RecyclerView qaList;

    private View divideLine;
    private QAMesageListAdapter adapter;
    /**
     * Question list of the currently bound message, shared by setData, onClick, showExpand and
     * showCollapse.
     */
    private List<QuestionItemModel> questionItemModels;
    /**
     * Message from the last setData call; its extend field carries the toggle state, which onClick
     * reads and rewrites.
     */
    private Message message;

    private LinearLayout llExpand;
    private TextView tvExpandTip;
    private ImageView ivExpandArrow;

    /**
     * Finds the child views of the layout chosen by contentResId and wires the nested list once
     * per holder. This holder serves as both the list's item listener and the expand row's click
     * listener.
     */
    public QAMessageHolder(Context context, boolean right) {
        super(context, right);
        this.context = context;
        answer = (TextView) FindViewUtils.findView(itemView, R.id.tv_qa_answer);
        titleView = (TextView) FindViewUtils.findView(itemView, R.id.tv_qa_list_title);
        qaList = (RecyclerView) FindViewUtils.findView(itemView, R.id.rv_qa_list);
        divideLine = FindViewUtils.findView(itemView, R.id.v_divide_line);
        labor = (TextView) FindViewUtils.findView(itemView, R.id.tv_consulting_labor);
        llExpand = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_expand);
        llExpand.setOnClickListener(this);
        tvExpandTip = (TextView) FindViewUtils.findView(itemView, R.id.tv_expand_tip);
        ivExpandArrow = (ImageView) FindViewUtils.findView(itemView, R.id.iv_expand_arrow);
        qaList.setLayoutManager(new FixedLinearLayoutManager(context));
        adapter = new QAMesageListAdapter(context);
        adapter.setItemClickListener(this);
        qaList.setAdapter(adapter);
    }

    @Override
    public void setData(Message message, CustomMessage messageContent, Conversation conversation, List<GroupMember> members) {
        super.setData(message, messageContent, conversation, members);
        this.message = message;
        // fastjson parses the whole content, and the "ext" object is then mapped onto QAMsgModel.
        JSONObject jsonObject = JSON.parseObject(messageContent.getContent());
        QAMsgModel venAgent = jsonObject.getObject("ext", QAMsgModel.class);
        if (venAgent != null) {
            if (venAgent.getQuestion() != null) {
                String title = venAgent.getQuestion().getTitle();
                if (StringUtils.isNotEmpty(title)) {
                    titleView.setText(title);
                }
                questionItemModels = venAgent.getQuestion().getQuestionList();
                // When questionList is null or empty, items are rebuilt from the parallel
                // questions and qGuids lists by index. For example, three questions with two guids
                // give a third item with no relation guid.
                if (questionItemModels == null || questionItemModels.size() == 0) {
                    //兼容老接口数据
                    if (questionItemModels == null) {
                        questionItemModels = new ArrayList<>();
                    }
                    if (venAgent.getQuestion().getQuestions() != null && venAgent.getQuestion().getQuestions().size() > 0) {
                        for (int i = 0; i < venAgent.getQuestion().getQuestions().size(); i++) {
                            QuestionItemModel model = new QuestionItemModel();
                            model.setQuestionStr(venAgent.getQuestion().getQuestions().get(i));
                            if (venAgent.getQuestion().getqGuids() != null && venAgent.getQuestion().getqGuids().size() > i) {
                                model.setRelationGuid(venAgent.getQuestion().getqGuids().get(i));
                            }
                            questionItemModels.add(model);
                        }
                    }
                }
                if (questionItemModels != null && questionItemModels.size() > 0) {
                    titleView.setVisibility(View.VISIBLE);
                    qaList.setVisibility(View.VISIBLE);
                    // With five or more items the toggle row appears: an empty or "collapse"
                    // extend shows the first four, and "expand" shows all of them. Four or fewer
                    // items are all shown, with no toggle.
                    if (questionItemModels.size() > 4) {
                        llExpand.setVisibility(View.VISIBLE);
                        if (StringUtils.isEmpty(message.getExtend()) || StringUtils.isEquals(message.getExtend(), "collapse")) {
                            showCollapse();
                        } else if (StringUtils.isEquals(message.getExtend(), "expand")) {
                            showExpand();
                        }
                    } else {
                        llExpand.setVisibility(View.GONE);
                        adapter.updateMembers(questionItemModels);
                    }
                } else {
                    llExpand.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    qaList.setVisibility(View.GONE);
                }
            }

            // Only a suggest value of 2 shows the divider and the consulting-agent link. Its event
            // carries false, which sets it apart from the toggle's event carrying true.
            if (venAgent.getSuggest() == 2) {
                divideLine.setVisibility(View.VISIBLE);
                labor.setVisibility(View.VISIBLE);
                labor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBusManager.post(new QAMsgAgentClickEvent(false, message));
                    }
                });
            } else {
                divideLine.setVisibility(View.GONE);
                labor.setVisibility(View.GONE);
            }
            // The decoration pass runs only when "ext" mapped to a non-null model.
            parseDecor(jsonObject);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // The long-press menu offers copy and forward.
        return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD);
    }


    @Override
    protected int contentResId() {
        // The right flag given to the constructor picks the mirrored left or right layout.
        return right ? R.layout.implus_recycle_item_chat_qa_right : R.layout.implus_recycle_item_chat_qa_left;
    }

    @Override
    public void onItemClick(View view, int position, QuestionItemModel model) {
        // Passes the tapped question model on as an event; the holder does no other work on it.
        EventBusManager.post(new QAMsgListItemClickEvent(model));
    }

    @Override
    public void onItemLongClick(View view, int position, QuestionItemModel model) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_expand) {
            // Mirrors the more-than-four rule in setData, so a tap has no effect unless the toggle
            // could be showing.
            if (questionItemModels == null || questionItemModels.size() < 5) {
                return;
            }
            // Flips the state, writes it back to the message's extend field, then posts the
            // updated message on the UI thread with the flag true.
            if (StringUtils.isEquals(message.getExtend(), "expand")) {
                showCollapse();
                message.setExtend("collapse");
                EventBusManager.postOnUiThread(new QAMsgAgentClickEvent(true, message));
            } else if (StringUtils.isEmpty(message.getExtend()) || StringUtils.isEquals(message.getExtend(), "collapse")) {
                showExpand();
                message.setExtend("expand");
                EventBusManager.postOnUiThread(new QAMsgAgentClickEvent(true, message));
            }
        }
    }

    /**
     * The label shows the collapse text and the arrow points up, because the next tap will
     * collapse the list. The full list is then given to the adapter.
     */
    private void showExpand() {
        tvExpandTip.setText(SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_ai_question_list_collapse));
        ivExpandArrow.setImageResource(R.mipmap.implus_icon_up_arrow);
        adapter.updateMembers(questionItemModels);
    }

    private void showCollapse() {
        tvExpandTip.setText(SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_ai_question_list_expand));
        ivExpandArrow.setImageResource(R.mipmap.implus_icon_down_arraw);
        // subList(0, 4) passes the first four items. Callers reach this only when the list holds
        // five or more.
        adapter.updateMembers(questionItemModels.subList(0, 4));
    }

    /**
     * The "ext" object is serialized again and reparsed with org.json, because
     * QADecorate.parseJson takes an org.json JSONArray. A non-empty result is shown with
     * LinkMovementMethod so its spans respond to taps, and an empty one hides the answer. If
     * "decorates" is absent or parseJson returns null, the answer view is left as it was.
     */
    private void parseDecor(JSONObject jsonObject) {
        JSONObject jsonObjectExt = jsonObject.getJSONObject("ext");
        if (jsonObjectExt.containsKey("decorates")) {
            String json = jsonObjectExt.toJSONString();
            JSONArray jsonArray = null;
            try {
                org.json.JSONObject jsonObject1 = new org.json.JSONObject(json);
                jsonArray = jsonObject1.getJSONArray("decorates");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QADecorate qaDecorate = QADecorate.parseJson(null, jsonArray);
            if (qaDecorate != null) {
                SpannableStringBuilder str = qaDecorate.transformToSpannableString();
                if (str != null && str.length() > 0) {
                    answer.setVisibility(View.VISIBLE);
                    answer.setText(str);
                    answer.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    answer.setVisibility(View.GONE);
                }
            }

        }
    }

}
