/*
 * Runs a conversation search screen. The user types a keyword and presses the keyboard's search
 * action, which makes one call to the conversation service. Results come back in three groups:
 * chat content, user nicknames and orders. Each group gets its own section showing at most three
 * rows, plus a "see all" row that passes the full list and the keyword to SearchSpecificActivity.
 * Before any search, a menu opens SearchSpecificActivity in a chosen mode with no preloaded data.
 * The LoadingLayout shows a spinner while waiting and a no-result message when nothing or a
 * failure comes back; tapping a row opens SearchDetailActivity.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.SearchResultAdapter;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own buttons and on the rows of all three result adapters, so every tap
 * goes through onClick or onItemClick.
 */
public class SearchActivity extends AppCompatActivity implements BackHandlerInterface,
        View.OnClickListener, OnRecyclerViewItemClickListener<Conversation> {
    /**
     * The keyword is read fresh from this box on each search and on each "see all" tap.
     */
    private EditText searchBox;
    // Search Menu
    private RelativeLayout rlSearchMenu;
    // Search Results
    private LoadingLayout loadingLayout;
    /**
     * Group containers are shown or hidden after each successful search, depending on whether that
     * group came back non-empty.
     */
    private LinearLayout llChatSearchResult;
    private LinearLayout llOrderSearchResult;
    private LinearLayout llUserSearchResult;
    /**
     * The "see all" rows are visible only when their group has more than three matches.
     */
    private LinearLayout llUserAll;
    private LinearLayout llChatAll;
    private LinearLayout llOrderAll;
    /**
     * The scroll container is made visible after a successful call and hidden again when every
     * group is empty or the call fails.
     */
    private NestedScrollView nsvSearchTesult;
    // 聊天记录
    private RecyclerView rvChatList;
    private SearchResultAdapter chatAdapter;
    private TextView tvChatConCount;
    // 用户昵称
    private RecyclerView rvNickList;
    private SearchResultAdapter nickAdapter;
    private TextView tvUserConCount;
    /**
     * Full result lists for the "see all" screens start as null and are assigned only when their
     * group has more than three entries.
     */
    private List<Conversation> nicks = null;
    private List<Conversation> contents = null;
    private List<Conversation> orders = null;
    // 订单列表
    private RecyclerView rvOrderList;
    private SearchResultAdapter orderAdapter;

    private TextView tvOrderConCount;


    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android
     * requires a task for launches from other contexts such as the application context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the status bar is painted white and switched to light mode, so its
        // icons stay dark and visible against the white bar.
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        // The content view must be set before any lookup, and loadingLayout is found before the
        // result lists are set up, so the show and hide helpers can use it once a search runs.
        setContentView(R.layout.implus_activity_search);
        setupTitle();
        loadingLayout = (LoadingLayout) FindViewUtils.findView(this, R.id.ll_search_loading);
        setupSearchMenu();
        setupResultLists();
    }

    private void setupTitle() {
        FindViewUtils.findView(this, R.id.tv_search_box_cancel).setOnClickListener(this);
        searchBox = (EditText) FindViewUtils.findView(this, R.id.et_search_box);
        searchBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // This returns true only for IME_ACTION_SEARCH, which consumes that action; other editor
        // actions keep their default handling.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean success = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    success = true;
                }
                return success;
            }
        });
        // Typing alone never starts a search; only the editor action handled above calls search().
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus is requested at creation so the box is ready for input as soon as the screen
        // opens.
        searchBox.setFocusable(true);
        searchBox.requestFocus();
        searchBox.setHint(SharkI18NManager.getInstance().getI18NString(this,
                R.string.key_implus_enter_search_content));
    }

    /**
     * These three menu entries are available before a search and again after a failed one, when
     * the menu is shown once more.
     */
    private void setupSearchMenu() {
        rlSearchMenu = (RelativeLayout) FindViewUtils.findView(this, R.id.rl_search_box_menu);
        FindViewUtils.findView(this, R.id.tv_search_chat).setOnClickListener(this);
        FindViewUtils.findView(this, R.id.tv_search_nick).setOnClickListener(this);
        FindViewUtils.findView(this, R.id.tv_search_order).setOnClickListener(this);
    }

    /**
     * 创建Result列表
     */
    private void setupResultLists() {
        // Each result group has a container, a "see all" row and a count text view, all looked up
        // here so search() and onClick can toggle them.
        llUserSearchResult = (LinearLayout) FindViewUtils.findView(this, R.id.ll_user_search_result);
        llChatSearchResult = (LinearLayout) FindViewUtils.findView(this, R.id.ll_user_chat_result);
        llOrderSearchResult = (LinearLayout) FindViewUtils.findView(this, R.id.ll_user_order_result);
        llUserAll = (LinearLayout) FindViewUtils.findView(this, R.id.ll_user_all);
        llChatAll = (LinearLayout) FindViewUtils.findView(this, R.id.ll_chat_all);
        llOrderAll = (LinearLayout) FindViewUtils.findView(this, R.id.ll_order_all);
        tvUserConCount = (TextView) FindViewUtils.findView(this, R.id.tv_user_con_count);
        tvChatConCount = (TextView) FindViewUtils.findView(this, R.id.tv_chat_con_count);
        tvOrderConCount = (TextView) FindViewUtils.findView(this, R.id.tv_order_con_count);
        nsvSearchTesult = (NestedScrollView) FindViewUtils.findView(this, R.id.nsv_search_result);
        rvNickList = (RecyclerView) FindViewUtils.findView(this, R.id.rv_nick_list);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        rvNickList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // 1: nick, 2: chat content, 3: order
        nickAdapter = new SearchResultAdapter(SearchSpecificActivity.SEARCH_MODE_USER);
        rvNickList.setAdapter(nickAdapter);
        nickAdapter.setListener(this);
        rvChatList = (RecyclerView) FindViewUtils.findView(this, R.id.rv_chat_list);
        rvChatList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        chatAdapter = new SearchResultAdapter(SearchSpecificActivity.SEARCH_MODE_CHAT);
        rvChatList.setAdapter(chatAdapter);
        chatAdapter.setListener(this);
        rvOrderList = (RecyclerView) FindViewUtils.findView(this, R.id.rv_order_list);
        rvOrderList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        orderAdapter = new SearchResultAdapter(SearchSpecificActivity.SEARCH_MODE_ORDER);
        rvOrderList.setAdapter(orderAdapter);
        orderAdapter.setListener(this);
        FindViewUtils.findView(this, R.id.ll_user_all).setOnClickListener(this);
        FindViewUtils.findView(this, R.id.ll_chat_all).setOnClickListener(this);
        FindViewUtils.findView(this, R.id.ll_order_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are dispatched by id. The "see all" entries pass the stored full list and the
        // current box text, while the menu entries pass null for both, so the target screen starts
        // empty.
        if (v != null) {
            int resId = v.getId();
            if (resId == R.id.tv_search_box_cancel) {
                finish();
            } else if (resId == R.id.ll_user_all) {
                // The keyword is read at click time, so if the box was edited after the search,
                // the text passed on can differ from the one that produced the list.
                String searchValue = searchBox.getText().toString();
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_USER, (ArrayList<Conversation>) nicks, searchValue);
            } else if (resId == R.id.ll_chat_all) {
                String searchValue = searchBox.getText().toString();
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_CHAT, (ArrayList<Conversation>) contents, searchValue);
            } else if (resId == R.id.ll_order_all) {
                String searchValue = searchBox.getText().toString();
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_ORDER, (ArrayList<Conversation>) orders, searchValue);
            } else if (resId == R.id.tv_search_chat) {
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_CHAT, null, null);
            } else if (resId == R.id.tv_search_nick) {
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_USER, null, null);
            } else if (resId == R.id.tv_search_order) {
                SearchSpecificActivity.start(getApplicationContext(), SearchSpecificActivity.SEARCH_MODE_ORDER, null, null);
            }
        }
    }


    /************************************************************************************/
    /***                          以下是 BackHandlerInterface 接口的实现                   ***/
    /************************************************************************************/
    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {
    }

    /**
     * Both BackHandlerInterface callbacks do nothing, since this activity keeps no fragment state.
     */
    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dismiss) {

    }


    /************************************************************************************/
    /***                          以下是 各个方法 的实现                   ***/
    /************************************************************************************/
    private void search() {
        // An empty keyword returns before the spinner is shown or the service is called.
        final String searchValue = searchBox.getText().toString();
        if (StringUtils.isEmpty(searchValue)) {
            return;
        }
        showLoadingLayoutLoading();
        // The service callback does not touch views directly; all UI work is posted through
        // ThreadUtils.runOnUiThread.
        IMPlusClient.getService(IMPlusConversationService.class).search(3, searchValue, 1, 10, new ResultCallBack<SearchInfo>() {
            @Override
            public void onResult(StatusCode statusCode, final SearchInfo searchInfo, String reason) {
                L.d("searchInfo = " + searchInfo);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both StatusCode.SUCCESS and a non-null SearchInfo;
                        // anything else takes the else branch, which restores the menu and shows
                        // the no-result message.
                        if (statusCode == StatusCode.SUCCESS && searchInfo != null) {
                            hideLoadingLayout();
                            rlSearchMenu.setVisibility(View.GONE);
                            nsvSearchTesult.setVisibility(View.VISIBLE);
                            // If all three groups are null or empty, the results are hidden again
                            // and the no-result message appears. showLoadingLayoutError makes the
                            // loading layout visible again after hideLoadingLayout hid it just
                            // above.
                            if ((searchInfo.getContents() == null || searchInfo.getContents().size() == 0)
                                    && (searchInfo.getNicks() == null || searchInfo.getNicks().size() == 0)
                                    && (searchInfo.getOrders() == null || searchInfo.getOrders().size() == 0)) {
                                nsvSearchTesult.setVisibility(View.GONE);
                                showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchActivity.this,
                                        R.string.key_implus_search_no_result));
                                return;
                            }
                            if (searchInfo.getContents() != null && searchInfo.getContents().size() != 0) {
                                llChatSearchResult.setVisibility(View.VISIBLE);
                                // Example: with 5 chat matches, subList(0, 3) shows the first
                                // three, the "see all" row appears and contents keeps all 5. With
                                // 2 matches, both are shown and the row is hidden. The subList is
                                // a view backed by the returned list.
                                if (searchInfo.getContents().size() > 3) {
                                    List<Conversation> tempConversations = searchInfo.getContents().subList(0, 3);
                                    chatAdapter.updateConversations(searchValue, tempConversations);
                                    llChatAll.setVisibility(View.VISIBLE);
                                    contents = searchInfo.getContents();
                                } else {
                                    chatAdapter.updateConversations(searchValue, searchInfo.getContents());
                                    llChatAll.setVisibility(View.GONE);
                                }
                            } else {
                                llChatSearchResult.setVisibility(View.GONE);
                            }
                            // Nickname results follow the same three-row cutoff, storing the full
                            // list in nicks only when it is longer than three.
                            if (searchInfo.getNicks() != null && searchInfo.getNicks().size() != 0) {
                                llUserSearchResult.setVisibility(View.VISIBLE);
                                if (searchInfo.getNicks().size() > 3) {
                                    List<Conversation> tempConversations = searchInfo.getNicks().subList(0, 3);
                                    nickAdapter.updateConversations(searchValue, tempConversations);
                                    llUserAll.setVisibility(View.VISIBLE);
                                    nicks = searchInfo.getNicks();
                                } else {
                                    nickAdapter.updateConversations(searchValue, searchInfo.getNicks());
                                    llUserAll.setVisibility(View.GONE);
                                }
                            } else {
                                llUserSearchResult.setVisibility(View.GONE);
                            }
                            // Order results use the same cutoff; the full list is kept in orders
                            // only when there are more than three.
                            if (searchInfo.getOrders() != null && searchInfo.getOrders().size() != 0) {
                                llOrderSearchResult.setVisibility(View.VISIBLE);
                                orderAdapter.updateConversations(searchValue, searchInfo.getOrders());
                                if (searchInfo.getOrders().size() > 3) {
                                    List<Conversation> tempConversations = searchInfo.getOrders().subList(0, 3);
                                    orderAdapter.updateConversations(searchValue, tempConversations);
                                    llOrderAll.setVisibility(View.VISIBLE);
                                    orders = searchInfo.getOrders();
                                } else {
                                    orderAdapter.updateConversations(searchValue, searchInfo.getOrders());
                                    llOrderAll.setVisibility(View.GONE);
                                }
                            } else {
                                llOrderSearchResult.setVisibility(View.GONE);
                            }
                        } else {
                            // On failure or a null result the menu comes back, so the user can
                            // still open a single-mode search, and the no-result message is shown.
                            rlSearchMenu.setVisibility(View.VISIBLE);
                            nsvSearchTesult.setVisibility(View.GONE);
                            showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchActivity.this,
                                    R.string.key_implus_search_no_result));
                        }
                    }
                });
            }
        });
    }


    /************************************************************************************/
    /***                          以下是 OnRecyclerViewItemClickListener 接口的实现                   ***/
    /************************************************************************************/
    @Override
    public void onItemClick(View view, int position, Conversation conversation) {
        // A null conversation is ignored. The detail screen gets the type and keyword stored in
        // the conversation's extra fields, not the current text of the search box.
        if (conversation != null) {
            int type = conversation.getExtraInt1();
            String keyWord = conversation.getExtraStr1();
            SearchDetailActivity.start(this, conversation, type, keyWord);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation conversation) {

    }

    /**
     * The layout is made visible if needed, then any earlier error is hidden before the spinner
     * starts, so an old message does not stay under the loading state.
     */
    protected void showLoadingLayoutLoading() {
        if (loadingLayout != null) {
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadingLayout.hideError();
            loadingLayout.showLoading();
        }
    }

    /**
     * No-data is shown as LoadingLayout error type 2 with the given message.
     */
    protected void showLoadingLayoutNoData(String errorMsg) {
        showLoadingLayoutError(2, errorMsg);
    }

    /**
     * This runs the reverse of the loading sequence, hiding the spinner before showing the error.
     * When loadingLayout is null, nothing happens.
     */
    protected void showLoadingLayoutError(int errorType, String errorMsg) {
        if (loadingLayout != null) {
            if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadingLayout.hideLoading();
            loadingLayout.showError(errorType, errorMsg);
        }
    }


    /**
     * This acts only when the layout is visible, and it clears both the loading and error states
     * before hiding it, so the next time it is shown starts from a clean state.
     */
    protected void hideLoadingLayout() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.hideLoading();
            loadingLayout.hideError();
            loadingLayout.setVisibility(View.GONE);
        }
    }

}
