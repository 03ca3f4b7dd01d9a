/*
 * Shows a conversation's message history around a search hit, loaded page by page from the server
 * into one merged list. A caller starts it through start(), and onCreate reads the conversation,
 * search mode and keyword, sets up a reversed list and fires the first message and member
 * requests. Every page response goes through addMessages into the shared messages list, then
 * refreshChatList adds time labels and hands the result to the adapter on the UI thread. The flags
 * needRefresh, needLoadMore and isFirstLoadData are shared by all callbacks and decide which
 * loading rows show and what happens after the first page. Click events from the event bus,
 * registered in onCreate and unregistered in onDestroy, open the image gallery, a location view or
 * a file preview.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.SearchChatAdapter;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.events.FileMessageClickEvent;
import com.ctrip.implus.kit.events.ImageMessageClickEvent;
import com.ctrip.implus.kit.events.LocationMessageClickEvent;
import com.ctrip.implus.kit.location.LocationShowActivity;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.gallery.GalleryImageBrowser;
import com.ctrip.implus.kit.view.gallery.ImageItem;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.network.request.GetMessageListRequest;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SearchDetailActivity extends AppCompatActivity {

    private ImageView back;
    private TextView title;
    private static final String EXTRA_NAME_CONVERSATION = "conversation";
    private static final String EXTRA_NAME_SEARCH_MODE = "search_mode";
    private static final String EXTRA_NAME_KEY_WORD = "key_word";
    private Conversation conversation;
    private int searchMode;
    private String keyWord;
    private RecyclerView chatList;
    private SearchChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced as a whole by addMessages and never changed in place, so a reader on any thread
     * that takes the reference sees one complete, consistent list.
     */
    private volatile List<Message> messages; //要显示到列表上的数据源

    /**
     * The conversation travels as a Parcelable extra and is read back with getParcelableExtra in
     * onCreate, so the three extra keys here and there must stay the same.
     */
    public static void start(Context context, Conversation conversation, int searchMode, String keyWord) {
        Intent starter = new Intent(context, SearchDetailActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no existing task to join.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(EXTRA_NAME_CONVERSATION, conversation);
        starter.putExtra(EXTRA_NAME_SEARCH_MODE, searchMode);
        starter.putExtra(EXTRA_NAME_KEY_WORD, keyWord);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop (API 21) on, so older devices keep the
        // default status bar.
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        // Must be paired with the unregister call in onDestroy, or the bus keeps a reference to a
        // destroyed activity and can still deliver events to it.
        EventBusManager.register(this);
        setContentView(R.layout.implus_activity_history_detail);

        // Both loading rows start enabled; each is turned off only when a response reports no
        // remaining messages in its direction, or an unexpected model.
        needRefresh = true;
        needLoadMore = true;
        conversation = getIntent().getParcelableExtra(EXTRA_NAME_CONVERSATION);
        searchMode = getIntent().getIntExtra(EXTRA_NAME_SEARCH_MODE, 0);
        keyWord = getIntent().getStringExtra(EXTRA_NAME_KEY_WORD);
        messages = new ArrayList<Message>();
        // The conversation extra must be present: it is dereferenced here and in every later step
        // of onCreate. The keyword is stored on it before setupChatList hands the same object to
        // the adapter.
        conversation.setExtraStr1(keyWord);

        back = FindViewUtils.findView(this, R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = FindViewUtils.findView(this, R.id.tv_title);
        updateTitle(conversation);
        setupChatList();

        // First member fetch; a non-empty result goes to the adapter on the UI thread, and the
        // null check covers a callback that arrives before the adapter exists.
        IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(ResultCallBack.StatusCode code, final List<GroupMember> groupMembers, String reason) {
                if (CollectionUtils.isNotEmpty(groupMembers)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != chatAdapter) {
                                chatAdapter.setChatMembers(groupMembers);
                            }
                        }
                    });
                }
            }
        });

        // Chat mode keeps isFirstLoadData true, so the callback of this first newer-direction
        // request decides whether an older page is also loaded and where to scroll.
        if (searchMode == SearchSpecificActivity.SEARCH_MODE_CHAT) {
            // 根据传入的消息分历史页、目标页、新鲜页
            requestGroupNewestMsg(conversation, MessageUtils.getMsgTime(conversation.getLastMsg()));
        } else {
            // Other modes load only the latest page, so the newer-direction row is turned off and
            // the first-load follow-up in requestGroupNewestMsg never runs.
            needRefresh = false;
            isFirstLoadData = false;
            // 单聊默认拉取最新100条或全部
            requestGroupLatestMsg(conversation);
        }
        // Group conversations also page through all members, 100 at a time, starting with page 1.
        if (null != conversation && conversation.getType() == ConversationType.GROUP) {
            requestGroupMembers(1, 100);
        }
    }

    private void setupChatList() {

        chatList = FindViewUtils.findView(this, R.id.rv_chat);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // With reverse layout, position 0 is drawn at the bottom. The listener below treats
        // messages[0] as the newest message and the last entry as the oldest, so the newest sit at
        // the bottom.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        chatList.setLayoutManager(layoutManager);
        chatAdapter = new SearchChatAdapter(conversation);
        chatList.setAdapter(chatAdapter);

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With zero or one message there is nothing to page from, so no scroll can start a
                // request.
                if (messages == null || messages.size() == 0 || messages.size() == 1) {
                    return;
                }

                // 视图类型 -1 为加载更多项
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                // The highest fully visible position is the top of the screen. If it is the
                // loading row, older messages are requested before the oldest one held. No request
                // is tracked as in flight, so repeated scrolls can repeat a request, and
                // addMessages drops the duplicates.
                if (chatAdapter.getItemViewType(position) == MessageHolderFactory.TYPE_LOADING) {
                    long endTime = 0;
                    if (messages != null && messages.size() != 0) {
                        Message m = messages.get(messages.size() - 1);
                        endTime = MessageUtils.getMsgTime(m);
                    }
                    ;
                    requestGroupOldestMsg(conversation, endTime, false);
                } else {
                    // Otherwise the lowest fully visible row at the bottom is checked; a loading
                    // row there fetches messages newer than the newest one held.
                    position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (chatAdapter.getItemViewType(position) == MessageHolderFactory.TYPE_LOADING) {
                        long beginTime = 0;
                        if (messages != null && messages.size() != 0) {
                            Message m = messages.get(0);
                            beginTime = MessageUtils.getMsgTime(m);
                        }
                        ;
                        requestGroupNewestMsg(conversation, beginTime);
                    }
                }
            }
        });
    }

    /**
     * The title source is the remark, then the title, then the masked customer uid. It is then
     * placed into the localized "chat record of" pattern.
     */
    public void updateTitle(final Conversation conversation) {
        if (null != title) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String titleStr = conversation.getRemark();
                    if (StringUtils.isEmpty(titleStr)) {
                        titleStr = conversation.getTitle();
                    }
                    if (StringUtils.isEmpty(titleStr)) {
                        titleStr = StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation));
                    }
                    if (StringUtils.isNotEmpty(titleStr)) {
                        // Titles over 8 characters get a fixed width. For example, on a
                        // 1080px-wide screen where 67dp is 201px, the width is (540 - 201) * 2 =
                        // 678px. A result of zero or less leaves the width unchanged.
                        if (titleStr.length() > 8) {
                            int width = DensityUtils.getDisplayWidthPixels(getApplicationContext());
                            width = (width / 2 - DensityUtils.dp2px(getApplicationContext(), 67.0F)) * 2;
                            if (width > 0) {
                                title.setWidth(width);
                            }
                        }
                    }
                    titleStr = String.format(SharkI18NManager.getInstance().getI18NString(SearchDetailActivity.this, R.string.key_implus_chat_record_who), titleStr);
                    title.setText(titleStr);
                }
            });
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the adapter gets exactly the flags
     * the caller passed, not the current field values.
     */
    public void showMessages(final List<Message> messages, final boolean needScrollToBottom, final boolean needRefresh, final boolean needLoadMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != chatAdapter) {
                    chatAdapter.setMessages(messages, needRefresh, needLoadMore);
                }
                if (needScrollToBottom) {
                    scrollToBottom();
                }
            }
        });

    }

    /**
     * Reads the volatile list once and builds the labelled list from that snapshot, so a page
     * merged meanwhile shows on the next refresh.
     */
    private void refreshChatList(boolean needScrollToBottom, boolean needRefresh, boolean needLoadMore) {
        List<Message> messages = machiningMessagesWithTime(ContextHolder.getContext(),
                conversation.getPartnerId(), conversation.getType(), this.messages);
        showMessages(messages, needScrollToBottom, needRefresh, needLoadMore);
    }

    /**
     * Stays true only until the first newer-direction response in chat mode is handled; that
     * response alone may trigger the older-page load and the scroll to the target.
     */
    private boolean isFirstLoadData = true;
    /**
     * Controls the newer-direction loading row, which the adapter places at position 0 (the
     * bottom); shownPositionOf depends on this.
     */
    private boolean needRefresh;
    /**
     * Controls the older-direction loading row at the top; it is cleared only by
     * requestGroupOldestMsg.
     */
    private boolean needLoadMore;

    /**
     * 查询历史会话 单聊时，只返回最新的一页数据或全部，目标消息在这一页中
     *
     * @param conversation
     */
    public void requestGroupLatestMsg(final Conversation conversation) {
        // Without a conversation or partner id the method returns without a request, so the list
        // stays as it is.
        if (null == conversation || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        GetMessageListRequest request = new GetMessageListRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", conversation.getBizType());
        requestParams.put("groupId", conversation.getPartnerId());
        requestParams.put("pageSize", 100);
        requestParams.put("conversationType", conversation.getDirection().getValue());
        requestParams.put("beginTime", 0);
        requestParams.put("endTime", 0);
        requestParams.put("direction", "prev");

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object rspModel, String reason) {
                if (code == StatusCode.SUCCESS && rspModel instanceof GetMsgListResp) {
                    GetMsgListResp resp = (GetMsgListResp) rspModel;
                    List<Message> messages = resp.getMessageList();
                    addMessages(messages);
                    // In this mode needRefresh is already false, so this keeps it off;
                    // needLoadMore stays true, and scrolling up to the top row still loads older
                    // pages.
                    if (!resp.isHaveRest()) {// 没有更多
                        needRefresh = false;
                    }
                    refreshChatList(true, needRefresh, needLoadMore);
                } else {
                    needRefresh = false;
                    refreshChatList(true, needRefresh, needLoadMore);
                }

            }
        });
        request.makeRequest();

    }

    ;

    /**
     * 查询新鲜数据，传入beginTime，向后拉取最多100条消息
     *
     * @param conversation
     * @param beginTime
     */
    public void requestGroupNewestMsg(final Conversation conversation, long beginTime) {
        if (null == conversation || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        GetMessageListRequest request = new GetMessageListRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", conversation.getBizType());
        requestParams.put("groupId", conversation.getPartnerId());
        requestParams.put("pageSize", 100);
        requestParams.put("conversationType", conversation.getDirection().getValue());
        requestParams.put("beginTime", beginTime);
        requestParams.put("endTime", 0);
        requestParams.put("direction", "next");

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object rspModel, String reason) {
                // Any status other than success leaves the flags and the list untouched and skips
                // the first-load follow-up.
                if (code == StatusCode.SUCCESS) {
                    // An unexpected model turns off the newer-direction row and returns before the
                    // first-load block, so isFirstLoadData stays true and no older page is
                    // requested.
                    if (rspModel == null || !(rspModel instanceof GetMsgListResp)) {
                        needRefresh = false;
                        refreshChatList(false, needRefresh, needLoadMore);
                        return;
                    }
                    GetMsgListResp resp = (GetMsgListResp) rspModel;
                    List<Message> messages = resp.getMessageList();
                    addMessages(messages);
                    if (!resp.isHaveRest()) {// 没有更多
                        needRefresh = false;
                    }
                    // On the first load the refresh row is hidden whatever needRefresh says; later
                    // loads pass the flag as it stands.
                    if (isFirstLoadData) {
                        refreshChatList(false, false, needLoadMore);
                    } else {
                        refreshChatList(false, needRefresh, needLoadMore);
                    }

                    if (isFirstLoadData) {
                        isFirstLoadData = false;
                        // Fewer than 10 new messages start an older page ending at a chosen time,
                        // then a scroll to the target. For example, 4 messages use the time of the
                        // 4th, an empty list uses the conversation's last message time, and a null
                        // list leaves endTime at 0. Ten or more instead scroll to the top.
                        if (messages == null || messages.size() < 10) {//未满屏
                            long endTime = 0;
                            if (messages == null || messages.size() == 0) {
                                if (null != messages) {//无新鲜数据时，表示第一次查询的最后一页已经是目标页
                                    endTime = MessageUtils.getMsgTime(conversation.getLastMsg());
                                }
                            } else {
                                Message m = messages.get(messages.size() - 1);
                                endTime = MessageUtils.getMsgTime(m);
                            }
                            requestGroupOldestMsg(conversation, endTime, true);
                        } else {
                            scrollToTop();
                        }
                    }
                }
            }
        });
        request.makeRequest();
    }

    ;

    /**
     * endTime bounds the older page; needScroll is true only on the first-load path, while the
     * scroll listener passes false.
     */
    public void requestGroupOldestMsg(final Conversation conversation, long endTime, final boolean needScroll) {
        if (null == conversation || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        GetMessageListRequest request = new GetMessageListRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", conversation.getBizType());
        requestParams.put("groupId", conversation.getPartnerId());
        requestParams.put("pageSize", 100);
        requestParams.put("beginTime", 0);
        requestParams.put("conversationType", conversation.getDirection().getValue());
        requestParams.put("direction", "prev");
        requestParams.put("endTime", endTime);

        request.setRequestParams(requestParams);

        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object rspModel, String reason) {
                if (code == StatusCode.SUCCESS) {
                    // An unexpected model turns off the older-direction row, so scrolling to the
                    // top no longer requests more.
                    if (rspModel == null || !(rspModel instanceof GetMsgListResp)) {
                        needLoadMore = false;
                        refreshChatList(false, needRefresh, needLoadMore);
                        return;
                    }
                    GetMsgListResp resp = (GetMsgListResp) rspModel;
                    List<Message> messages = resp.getMessageList();
                    addMessages(messages);
                    if (!resp.isHaveRest()) {// 没有更多
                        needLoadMore = false;
                    }
                    refreshChatList(false, needRefresh, needLoadMore);
                    // The target is the conversation's last message, the one the search started
                    // from; it is located after the refresh above has given the adapter the merged
                    // list.
                    if (needScroll) {//定位到目标消息
                        scrollToTargetMessage(conversation.getLastMsg());
                    }
                }
            }
        });
        request.makeRequest();

    }

    ;

    /**
     * Pages through members recursively: a full page requests the next index, and a short one ends
     * the loop. For example, 230 members with size 100 fetch pages 1, 2 and 3, where page 3
     * returns 30. With exactly 200 members, page 3 returns none. A failed page ends paging with no
     * adapter update.
     */
    public void requestGroupMembers(final int index, final int size) {
        IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), index, size, new ResultCallBack<List<MemberInfo>>() {
            @Override
            public void onResult(StatusCode code, List<MemberInfo> list, String reason) {
                if (code == StatusCode.SUCCESS) {
                    if (list != null && list.size() == size) {
                        requestGroupMembers(index + 1, size);
                    } else {
                        // After the last page the members are read back through the synchronous
                        // overload, pushed to the adapter on the UI thread, and the list is
                        // redrawn so rows can use them.
                        List<GroupMember> groupMembers = IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), true);
                        if (null != chatAdapter && CollectionUtils.isNotEmpty(groupMembers)) {
                            final List<GroupMember> newList = groupMembers;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatAdapter.setChatMembers(newList);
                                }
                            });
                        }
                        refreshChatList(false, needRefresh, needLoadMore);
                    }
                }
            }
        });
    }

    /**
     * Synchronized so that page callbacks merge one at a time. Each builds a new list from the
     * current one, skips nulls, messages already held and duplicates within the batch (by equals),
     * sorts and then swaps the reference. A null or empty batch changes nothing.
     */
    private synchronized void addMessages(List<Message> msgs) {
        if (msgs == null || msgs.size() == 0) return;
        List<Message> merged = new ArrayList<Message>(messages);
        for (Message message : msgs) {
            if (messageFilter(message) || merged.contains(message)) {
                continue;
            }
            merged.add(message);
        }
        Collections.sort(merged);
        messages = merged;
    }

    ;

    //返回true的情况需要剔除该条消息
    private boolean messageFilter(Message message) {
        //null、重复消息不显示
        return message == null || messages.contains(message);
    }

    ;

    /**
     * A null context returns the input list unchanged with no time labels; otherwise a new list is
     * built and the input is left alone.
     */
    private List<Message> machiningMessagesWithTime(Context context, String partnerId, ConversationType type, List<Message> messages) {

        List<Message> totalMessages = null;
        if (context != null) {
            totalMessages = new ArrayList<Message>();
            // Starting at -1 means the first message examined, the oldest (last in the list), gets
            // a label whenever its time exceeds 300000 ms.
            long lastDate = -1;
            if (messages != null && messages.size() > 0) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message msg = messages.get(i);
                    long currentDate = msg.getSendTime();
                    // A send time of 0 falls back to the received time.
                    if (currentDate == 0) {
                        currentDate = msg.getReceivedTime();
                    }
                    // 相隔超过5分钟插入时间消息
                    if (Math.abs(currentDate - lastDate) > 300000L) {
                        Message timeMsg = Message.obtain(partnerId,
                                type,
                                SystemMessage.obtain(TimeUtils.getChatTimeStr(context, currentDate),
                                        SystemMessageType.SYSTEM_TIME));
                        // The label is inserted at 0 before its message, so in the final list it
                        // sits just after the message; in the reversed layout it is drawn above
                        // it.
                        totalMessages.add(0, timeMsg);
                    }
                    lastDate = currentDate;
                    totalMessages.add(0, msg);

                    if (msg.getContent() instanceof SystemMessage) {
                    }
                }
            }
        }
        return totalMessages != null ? totalMessages : messages;
    }

    /**
     * Can be called from a network callback, so it runs directly on the main thread and is posted
     * there otherwise. It moves to the second-highest position, one row below the topmost, and
     * does nothing with fewer than 2 items.
     */
    private void scrollToTop() {
        if (null == layoutManager) {
            return;
        }
        if (ThreadUtils.isInMainThread()) {
            if (chatAdapter.getItemCount() > 1) {
                layoutManager.scrollToPosition(chatAdapter.getItemCount() - 2);
                layoutManager.setStackFromEnd(true);
            }
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter.getItemCount() > 1) {
                        layoutManager.scrollToPosition(chatAdapter.getItemCount() - 2);
                        layoutManager.setStackFromEnd(true);
                    }
                }
            });
        }
    }

    private void scrollToTargetMessage(final Message msg) {
        if (null == msg) {
            return;
        }
        if (ThreadUtils.isInMainThread()) {
            // The position is taken from the list with time labels, as handed to the adapter.
            int position = shownPositionOf(msg);
            layoutManager.scrollToPosition(position);
            layoutManager.setStackFromEnd(true);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              int position = shownPositionOf(msg);
                                              layoutManager.scrollToPosition(position);
                                              layoutManager.setStackFromEnd(true);
                                          }
                                      }
            );
        }
    }

    /**
     * Rebuilds the labelled list the same way refreshChatList does, so its indices match what the
     * adapter holds. For example, index 3 becomes 4 while needRefresh is on and stays 3 when it is
     * off. A missing message returns -1 unchanged.
     */
    private int shownPositionOf(Message msg) {
        List<Message> shown = machiningMessagesWithTime(ContextHolder.getContext(),
                conversation.getPartnerId(), conversation.getType(), messages);
        int index = shown == null ? -1 : shown.indexOf(msg);
        // With the refresh row on, the adapter puts it at position 0, before the messages.
        return index < 0 || !needRefresh ? index : index + 1;
    }

    private void scrollToBottom() {
        if (null == layoutManager) {
            return;
        }
        if (ThreadUtils.isInMainThread()) {
            // Position 0 is the bottom in the reversed layout, where the newest message sits.
            layoutManager.scrollToPosition(0);
            layoutManager.setStackFromEnd(true);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(0);
                    layoutManager.setStackFromEnd(true);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(ImageMessageClickEvent event) {
        // Only image content opens the gallery; other content in this event is ignored.
        if (event != null && event.message != null && event.message.getContent() instanceof ImageMessage) {
            browserPictures(event.message, event.thumbView);
        }
    }

    @Subscribe
    public void onEvent(LocationMessageClickEvent event) {
        LocationMessage msg = event.message;
        if (msg != null) {
            // The coordinates, place name and country are passed as plain string-keyed extras to
            // the location view.
            Intent location = new Intent(this, LocationShowActivity.class);
            location.putExtra("Latitude", msg.getLat());
            location.putExtra("Longitude", msg.getLng());
            location.putExtra("Address", msg.getPoiname());
            location.putExtra("Country", msg.getCountry());
            startActivity(location);
        }
    }

    @Subscribe
    public void onEvent(FileMessageClickEvent event) {
        if (event == null || event.chatMessage == null) {
            return;
        }
        String partnerID = event.chatMessage.getPartnerId();
        // Only events for this conversation's partner id are handled. The content is cast to
        // FileMessage with no type check, so these events must carry file content.
        if (TextUtils.equals(partnerID, conversation.getPartnerId())) {
            FileMessage message = (FileMessage) event.chatMessage.getContent();

            if (null != message) {
                Intent intent;
                intent = new Intent(this, FilePreviewActivity.class);
                intent.putExtra(FilePreviewActivity.FILE_NAME, message.getFileName());
                intent.putExtra(FilePreviewActivity.FILE_URL, message.getFileUrl());
                intent.putExtra(FilePreviewActivity.FILE_SIZE, message.getFileSize());
                intent.putExtra(FilePreviewActivity.FILE_PATH, message.getFilePath());
                intent.putExtra(FilePreviewActivity.MSG_ID, event.chatMessage.getMessageId());
                intent.putExtra(FilePreviewActivity.MSG_LOCAL_ID, event.chatMessage.getLocalId());
                // event.right is passed as whether the message is the user's own.
                intent.putExtra(FilePreviewActivity.SELF_MESSAGE, event.right);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    private void browserPictures(Message msg, View thumbView) {

        List<ImageItem> imageUrls = new ArrayList<>();
        int index = 0;
        // Image messages that are not revoked are collected in list order, each added at the
        // front, so the gallery list is the reverse of messages. index records the count of images
        // up to and including the clicked one.
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            if (m.getContent() instanceof ImageMessage) {
                if (!MessageUtils.isRevokeMessage(m)) {
                    ImageMessage chatImageMessage = (ImageMessage) m.getContent();
                    ImageItem imageItem = new ImageItem();
                    imageItem.smallUrl = ImageUtil.getImageMessageUrl(chatImageMessage.getThumbPath(),
                            chatImageMessage.getImageUrl(), m.getMessageFromId());
                    imageItem.largeUrl = ImageUtil.getImageMessageUrl(chatImageMessage.getImagePath(),
                            chatImageMessage.getImageUrl(), m.getMessageFromId());
                    imageUrls.add(0, imageItem);
                    if (m.equals(msg)) {
                        index = imageUrls.size();
                    }
                }
            }
        }

        GalleryImageBrowser
                .with(this)
                .setFullScreenMode(false)
                .setImageList(imageUrls)
                .setCurrentPosition(imageUrls.size() - index)
                .show(thumbView);
    }
}
