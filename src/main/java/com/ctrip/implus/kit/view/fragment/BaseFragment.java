/*
 * Base for the kit's fragments, supplying a toolbar, a loading/error layout, a tagged progress
 * dialog, fragment navigation and page-view logging. initToolbar and initLoadingLayout look up
 * views in the fragment's inflated view and cache them in protected fields. The other helpers
 * check those fields for null, so both methods must be called once the view exists. Navigation
 * goes through FragmentExChangeManager, or through the host activity when it implements
 * BackHandlerInterface; onStart registers this fragment with such a host. A page view is logged
 * when the fragment resumes visible or is unhidden, and only for subclasses that return a
 * non-empty page code.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.Map;

public class BaseFragment extends Fragment {

    /**
     * Shared by showProgressDialog and dismissProgressDialog, which finds the dialog again through
     * this tag.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    /**
     * These three are set by initToolbar; each stays null until it runs, or when the layout lacks
     * that view.
     */
    protected ImageView back;
    protected TextView title;
    protected LinearLayout menuView;
    /**
     * Set by initLoadingLayout; the loading helpers do nothing while it is null.
     */
    protected LoadingLayout loadingLayout;


    /**
     * Returns null instead of throwing when the view is null, for example before onCreateView. The
     * cast to T is unchecked, so a wrong type fails at the caller's assignment.
     */
    public <T extends View> T $(View view, @IdRes int id) {
        if (view == null) {
            return null;
        } else {
            return (T) view.findViewById(id);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the view is created: with getView() null every lookup returns null, and
     * menuView stays null, which turns addMenuView into a no-op.
     */
    protected void initToolbar(String titleStr, boolean hasBack) {
        back = (ImageView) $(getView(), R.id.iv_back);
        if (back != null) {
            if (hasBack) {
                back.setVisibility(View.VISIBLE);
                // Routes the back arrow through onBackPressed, so subclasses that override it also
                // control this button.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
        }
        title = $(getView(), R.id.tv_title);
        if (title != null)
            title.setText(titleStr);
        menuView = $(getView(), R.id.ll_menu_content);
    }

    protected void initLoadingLayout(@IdRes int loadingLayoutId) {
        // 0 selects the default R.id.ll_loading, so callers can pass 0 for the standard layout.
        if (loadingLayoutId == 0) {
            loadingLayoutId = R.id.ll_loading;
        }
        loadingLayout = $(getView(), loadingLayoutId);
    }

    protected void showLoadingLayoutLoading() {
        if (loadingLayout != null) {
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Clears any earlier error before showing the loading state.
            loadingLayout.hideError();
            loadingLayout.showLoading();
        }
    }

    protected void showLoadingLayoutNoData() {
        // Delegates with error code 2 and no custom text.
        showLoadingLayoutError(2);
    }

    protected void showLoadingLayoutNoData(String text) {
        showLoadingLayoutError(2, text);
    }

    protected void showLoadingLayoutError(int errorCode) {
        showLoadingLayoutError(errorCode, null);
    }

    protected void showLoadingLayoutError(int errCode, String text) {
        if (loadingLayout != null) {
            if (loadingLayout != null) {
                if (loadingLayout.getVisibility() != View.VISIBLE) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            loadingLayout.hideLoading();
            // Null or empty text falls back to the single-argument showError.
            if (StringUtils.isEmpty(text)) {
                loadingLayout.showError(errCode);
            } else {
                loadingLayout.showError(errCode, text);
            }
        }
    }

    protected void hideLoadingLayout() {
        // Acts only while the layout is visible, so repeated calls do nothing.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.hideLoading();
            loadingLayout.hideError();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog(String tips) {
        DialogModel.DialogModelBuilder dialogModelBuilder = new DialogModel.DialogModelBuilder(DialogType.PROGRESS, PROGRESS_DIALOG_TAG);
        if (StringUtils.isNotEmpty(tips)) {
            dialogModelBuilder.setDialogContext(tips);
        }
        DialogModel model = dialogModelBuilder.creat();
        // Calls getActivity() without a null check, so this must only be called while attached.
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), model, null, this, null);
    }

    public void dismissProgressDialog() {
        if (getActivity() != null) {
            Fragment targetFragment = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
            // Skips a dialog that is already being removed, so a second dismiss does not remove it
            // again.
            if (targetFragment != null && !targetFragment.isRemoving()) {
                FragmentExChangeManager.removeFragment(targetFragment.getFragmentManager(), targetFragment);
            }
        }
    }

    public void addFragment(BaseFragment fragment) {
        // Adds the new fragment on top of this one with both flags true;
        // addFragmentWithBottomInAnim differs only in passing false as the last flag.
        FragmentExChangeManager.addFragment(getActivity().getSupportFragmentManager(), fragment, this, true, true);
    }

    protected void addFragment(BaseFragment fragment, BaseFragment current) {
        FragmentExChangeManager.addFragment(getActivity().getSupportFragmentManager(), fragment, current, true, true);
    }

    protected void addFragmentWithBottomInAnim(BaseFragment fragment, BaseFragment current) {
        FragmentExChangeManager.addFragment(getActivity().getSupportFragmentManager(), fragment, current, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments also resume with their activity; skipping them here and logging in
        // onHiddenChanged counts a page only when it becomes visible.
        if (!isHidden()) {
            actionLogPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment as current with a BackHandlerInterface host, which dismissSelf
        // later asks to remove it.
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setCurrentFragment(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            actionLogPage();
        }
    }

    @Override
    public Context getContext() {
        // Falls back to ContextHolder's context when detached, so callers get a context instead of
        // null.
        if (super.getContext() != null) {
            return super.getContext();
        }
        return ContextHolder.getContext();
    }


    /**
     * Uses the class name alone, so two instances of the same class share a tag.
     */
    public String generateTag() {
        return this.getClass().getName();
    }

    /**
     * Returns false only when there is no host activity; a BackHandlerInterface host is asked to
     * remove this fragment, with true as the flag.
     */
    public boolean dismissSelf() {
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).removeCurrentFragment(this, true);
        } else {
            if (getActivity() == null)
                return false;
            FragmentExChangeManager.removeFragment(getActivity().getSupportFragmentManager(), this);
        }
        return true;
    }

    public boolean onBackPressed() {
        return dismissSelf();
    }

    public void updateTitle(String titleStr) {
        if (title != null && StringUtils.isNotEmpty(titleStr)) {
            title.setText(titleStr);
        }
    }

    public void addMenuView(View menu) {
        if (menu != null && menuView != null) {
            menuView.addView(menu);
        }
    }

    /**
     * The context argument is unused; only the client's init flag decides, and a failure is
     * logged.
     */
    protected boolean isInitSuccess(Context context) {
        if (IMPlusClient.getInstance().isInit()) {
            return true;
        } else {
            L.e("implus sdk not init, init again");
            return false;
        }
    }

    public void onShow() {
        L.d("enter onShow method, class name = " + this.getClass().getName());
    }

    public void onHide() {
        L.d("enter onHide method, class name = " + this.getClass().getName());
    }

    /**
     * The default generatePageCode returns an empty string, so nothing is logged unless a subclass
     * overrides it.
     */
    private void actionLogPage() {
        String pageCode = generatePageCode();
        if (!StringUtils.isEmpty(pageCode)) {
            Map<String, Object> docValue = generatePageInfo();
            LogTraceUtils.logPageCode(pageCode, docValue);
        }
    }

    protected String generatePageCode() {
        return "";
    }

    /**
     * Null by default; passed as-is to LogTraceUtils.logPageCode alongside the page code.
     */
    protected Map<String, Object> generatePageInfo() {
        return null;
    }

}
