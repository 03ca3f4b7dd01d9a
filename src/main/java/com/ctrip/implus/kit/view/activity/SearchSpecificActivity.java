/*
 * Shows a paged list of conversations matching a search text in one of three modes (chat content,
 * nickname or order number), lets the user search again, load further pages and open a result.
 * onCreate reads the mode, an optional preloaded result list and a keyword from the intent. It
 * then either shows the preloaded list or runs a first query. loadConversations asks the
 * conversation service for page 1 and onLoadMore for the next page; both post their results to the
 * UI thread and pass them to addMoreResults, which grows the shared conversations list and hands
 * the whole list to the adapter. The LoadingLayout helpers switch between a spinner, a no-result
 * message and a hidden layout.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.SearchSpecificResultAdapter;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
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

public class SearchSpecificActivity extends AppCompatActivity implements BackHandlerInterface, OnRecyclerViewRefreshListener,
        OnRecyclerViewItemClickListener<Conversation> {
    /**
     * Intent extra keys written by start and read back in onCreate, so both sides must use the
     * same constants.
     */
    private static final String EXTRA_SEARCH_MODE = "search_mode";
    private static final String EXTRA_CONVERSATIONS = "conversations";
    private static final String EXTRA_KEY_WORD = "key_word";

    /**
     * Mode values are also passed to the adapter and to SearchDetailActivity. They are mapped to
     * the service's search type in onLoadMore and loadConversations.
     */
    public static final int SEARCH_MODE_CHAT = 2; //搜索聊天记录
    public static final int SEARCH_MODE_USER = 1; //搜索用户
    public static final int SEARCH_MODE_ORDER = 3; //搜索订单
    /**
     * Defaults to user search; onCreate falls back to the same value when the extra is absent.
     */
    private int searchMode = SEARCH_MODE_USER;
    /**
     * Results of every page loaded so far, in order. Its size decides which page onLoadMore
     * requests, so it must hold exactly what was appended since the last clear.
     */
    private List<Conversation> conversations;

    /**
     * Passing null conversations makes onCreate start a fresh search for keyWord instead of
     * showing a preloaded list.
     */
    public static void start(Context context, int searchMode, ArrayList<Conversation> conversations, String keyWord) {
        Intent starter = new Intent(context, SearchSpecificActivity.class);
        starter.putExtra(EXTRA_SEARCH_MODE, searchMode);
        starter.putParcelableArrayListExtra(EXTRA_CONVERSATIONS, conversations);
        starter.putExtra(EXTRA_KEY_WORD, keyWord);
        // A non-Activity context such as an Application or Service has no task to join, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    private EditText etSearch;
    private TextView tvCancel;
    private CustomRecyclerView customRecyclerView;
    private LoadingLayout loadingLayout;

    private SearchSpecificResultAdapter adapter;
    /**
     * Keyword from the intent. It is not updated as the user edits the box, and onItemClick
     * forwards this value.
     */
    private String keyWord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, sets a white status bar and the utility's light mode.
        if (CompatUtils.isLollipopCompatible()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        setContentView(R.layout.implus_activity_search_specific);
        searchMode = getIntent().getIntExtra(EXTRA_SEARCH_MODE, SEARCH_MODE_USER);
        conversations = getIntent().getParcelableArrayListExtra(EXTRA_CONVERSATIONS);
        keyWord = getIntent().getStringExtra(EXTRA_KEY_WORD);

        tvCancel = FindViewUtils.findView(this, R.id.tv_search_box_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = FindViewUtils.findView(this, R.id.ll_search_loading);
        etSearch = FindViewUtils.findView(this, R.id.et_search_box);
        etSearch.clearFocus();
        if (searchMode == SEARCH_MODE_CHAT) {
            etSearch.setHint(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_search_message));
        } else if (searchMode == SEARCH_MODE_USER) {
            etSearch.setHint(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_search_nickname));
        } else if (searchMode == SEARCH_MODE_ORDER) {
            etSearch.setHint(SharkI18NManager.getInstance().getI18NString(this, R.string.key_implus_search_order_no));
        }
        // On finger-up inside the box, makes it focusable in touch mode, focuses it and shows the
        // keyboard. Returning false lets the EditText still handle the touch itself.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_search_box
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.requestFocus();
                    InputMethodUtils.showSoftKeyboard(etSearch);
                }
                return false;
            }
        });

        // Focus switches the text to left alignment; nothing restores the old gravity when focus
        // is lost.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                L.d("search box onFocusChange, hasFocus = " + hasFocus);
                if (hasFocus) {
                    etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts over: it empties the accumulated results so
                // paging restarts at page 1, then queries again. Returning false leaves default
                // editor handling in place.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    conversations.clear();
                    loadConversations();
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed text also switches to left alignment.
                if (s.length() > 0) {
                    etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSearch.requestFocus();
        // The adapter and list must exist before the preloaded results are given to the adapter
        // below.
        setupSeartResult();
        // The keyword must be in the box before loadConversations runs, because that method reads
        // the query from the box, not from keyWord.
        if(StringUtils.isNotEmpty(keyWord)){
            etSearch.setText(keyWord);
        }
        if(conversations != null){
            adapter.updateServiceTypes(conversations, keyWord);
            // Ten is the page size, so a preloaded list shorter than that is treated as complete.
            // For example, 7 items disables load-more and 12 items enables it.
            if(conversations.size() < 10){
                customRecyclerView.setHasMoreData(false);
            }else{
                customRecyclerView.setHasMoreData(true);
            }
        }else{
            // A non-null list is needed for later addAll and size calls. The no-information
            // message stays if the box is empty, since loadConversations then sends no request.
            conversations = new ArrayList<>();
            showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_no_information));
            loadConversations();
        }
    }

    private void setupSeartResult() {
        customRecyclerView = FindViewUtils.findView(this, R.id.crv_search_result);
        // The activity acts as both the refresh listener and the item click listener for this
        // adapter.
        adapter = new SearchSpecificResultAdapter(R.layout.implus_recycle_item_search_result, getApplicationContext(), searchMode);
        adapter.setOnRecyclerViewRefreshListener(this);
        adapter.setListener(this);
        customRecyclerView.setAdapter(adapter);
        // Only bottom load-more is active, and it calls onLoadMore; pull-to-refresh stays off.
        customRecyclerView.setPullRefreshEnable(false);
        customRecyclerView.setLoadingMoreEnabled(true);
        customRecyclerView.setOnRecyclerViewRefreshListener(this);
    }

    /**
     * Does nothing; pull refresh is disabled in setupSeartResult.
     */
    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Uses the current box text, captured as a final local so the callback appends results
        // under the same text.
        final String value = etSearch.getText().toString();
        // Mode to service type: chat 0, user 1, order 2. Any other mode keeps 0.
        int type = 0;
        if(searchMode == SEARCH_MODE_CHAT){
            type = 0;
        }else if(searchMode == SEARCH_MODE_USER){
            type = 1;
        }else if(searchMode == SEARCH_MODE_ORDER){
            type = 2;
        }
        // The next page number comes from the loaded count with a page size of 10. For example, 20
        // loaded gives 20 / 10 + 1 = page 3. The callback's UI work is posted through
        // ThreadUtils.runOnUiThread.
        IMPlusClient.getService(IMPlusConversationService.class).search(type, value, conversations.size() / 10 + 1, 10, new
                ResultCallBack<SearchInfo>() {
                    @Override
                    public void onResult(final StatusCode statusCode, final SearchInfo searchInfo, final String reason) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCode == StatusCode.SUCCESS && searchInfo != null) {
                                    if (searchMode == SEARCH_MODE_CHAT) {
                                        addMoreResults(searchInfo.getContents(), value);
                                    }else if(searchMode == SEARCH_MODE_USER){
                                        addMoreResults(searchInfo.getNicks(), value);
                                    }else if(searchMode == SEARCH_MODE_ORDER) {
                                        addMoreResults(searchInfo.getOrders(), value);
                                    }
                                } else {
                                    // On failure or a null SearchInfo, nothing is added and
                                    // load-more stays enabled so the user can try again.
                                    customRecyclerView.setHasMoreData(true);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Appends a page of results for value, the first or a further one. A null list ends paging and
     * leaves the shown results as they were.
     */
    private void addMoreResults(List<Conversation> list, String value) {
        // The threshold matches the page size of 10: a page of 7 ends paging, while exactly 10
        // allows another request. The adapter always receives the whole accumulated list together
        // with the search text.
        if(list == null){
            customRecyclerView.setHasMoreData(false);
        }else {
            conversations.addAll(list);
            if(list.size() < 10){
                customRecyclerView.setHasMoreData(false);
            }else{
                customRecyclerView.setHasMoreData(true);
            }
            adapter.updateServiceTypes(conversations,value);
        }
    }

    /**
     * Hooks required by BackHandlerInterface; this activity hosts no fragments, so both are empty.
     */
    @Override
    public void setCurrentFragment(BaseFragment currentFragment) {

    }

    @Override
    public void removeCurrentFragment(BaseFragment currentFragment, boolean dismiss) {

    }

    private void loadConversations() {
        final String value = etSearch.getText().toString();
        // With an empty box no request is made and the loading layout is left as it is.
        if(!StringUtils.isEmpty(value)) {
            // The spinner stays up until the callback replaces it with results or a no-result
            // message.
            showLoadingLayoutLoading();
            int type = 0;
            if(searchMode == SEARCH_MODE_CHAT){
                type = 0;
            }else if(searchMode == SEARCH_MODE_USER){
                type = 1;
            }else if(searchMode == SEARCH_MODE_ORDER){
                type = 2;
            }
           // Always requests page 1 with 10 items. Because results are appended, the list must be
           // empty first: onCreate supplies a fresh list and the search action clears it.
           IMPlusClient.getService(IMPlusConversationService.class).search(type, value, 1, 10, new ResultCallBack<SearchInfo>() {
                @Override
                public void onResult(final StatusCode statusCode, final SearchInfo searchInfo, final String reason) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == StatusCode.SUCCESS && searchInfo != null) {
                                 if(searchMode == SEARCH_MODE_CHAT){
                                     List<Conversation> list = searchInfo.getContents();
                                     // A null list for the mode shows the no-result message and
                                     // stops paging. A non-null list, even an empty one, hides the
                                     // layout and is appended.
                                     if(list == null){
                                         showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchSpecificActivity.this,R.string.key_implus_search_no_result));
                                         customRecyclerView.setHasMoreData(false);
                                     }else{
                                         hideLoadingLayout();
                                         addMoreResults(list, value);
                                     }
                                }else if(searchMode == SEARCH_MODE_USER){
                                     List<Conversation> list = searchInfo.getNicks();
                                     if(list == null){
                                         showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchSpecificActivity.this,R.string.key_implus_search_no_result));
                                         customRecyclerView.setHasMoreData(false);
                                     }else {
                                         hideLoadingLayout();
                                         addMoreResults(list, value);
                                     }
                                }else if(searchMode == SEARCH_MODE_ORDER){
                                     List<Conversation> list = searchInfo.getOrders();
                                     if(list == null){
                                         showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchSpecificActivity.this,R.string.key_implus_search_no_result));
                                         customRecyclerView.setHasMoreData(false);
                                     }else {
                                         hideLoadingLayout();
                                         addMoreResults(list, value);
                                     }
                                 }
                            } else {
                                // On failure or a null SearchInfo, the no-result message replaces
                                // the spinner and the load-more state is left unchanged.
                                showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(SearchSpecificActivity.this,R.string.key_implus_search_no_result));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the detail screen for the tapped conversation with the mode and the intent keyword;
     * null items are ignored.
     */
    @Override
    public void onItemClick(View view, int position, Conversation conversation) {
        if(conversation != null){
            SearchDetailActivity.start(this,conversation, searchMode, keyWord);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation conversation) {

    }

    /**
     * Makes the layout visible if needed, clears any error and shows the spinner.
     */
    protected void showLoadingLayoutLoading() {
        if (null != loadingLayout) {
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadingLayout.hideError();
            loadingLayout.showLoading();
        }
    }

    protected void showLoadingLayoutNoData(String errorMsg) {
        // error type 2: no data
        showLoadingLayoutError(2, errorMsg);
    }

    /**
     * Makes the layout visible, replaces the spinner with the error of the given type and message.
     */
    protected void showLoadingLayoutError(int errorType, String errorMsg) {
        if (null != loadingLayout) {
            if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadingLayout.hideLoading();
            loadingLayout.showError(errorType, errorMsg);
        }
    }

    /**
     * Acts only while the layout is visible; GONE removes it from layout so the result list gets
     * its space.
     */
    protected void hideLoadingLayout() {
        if (null != loadingLayout && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.hideLoading();
            loadingLayout.hideError();
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
