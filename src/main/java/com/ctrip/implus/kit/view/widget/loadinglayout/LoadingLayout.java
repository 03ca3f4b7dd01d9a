/*
 * Frame layout that overlays a loading view or an error view on its content and switches between
 * them. The loading view is inflated once at construction from the loading_layout attribute. The
 * error view is inflated again on every showError(type, msg) call from error_layout, filled with a
 * message and image for that error type, then shown. Each show method makes its view clickable,
 * brings it to the front and hides the other view.
 */
package com.ctrip.implus.kit.view.widget.loadinglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class LoadingLayout extends FrameLayout {

    /**
     * Error type codes for showError(int, ...); codes outside this set get the same load-failed
     * text as LOADING_ERROR_NORMAL.
     */
    public static final int LOADING_ERROR_NORMAL = 1; // 加载失败

    public static final int LOADING_ERROR_NO_DATA = 2; // 请求成功，结果为空

    public static final int LOADING_ERROR_NETWORK_NOT_AVAILABLE = 3; // 网络不可达

    public static final int LOADING_ERROR_NETWORK_CONNECT_TIMEOUT = 4; // 网络请求超时

    public static final int LOADING_ERROR_SERVICE = 5;

    public static final int LOADING_ERROR_LOGIN_FAILED = 6;

    /**
     * Null until the first showError(int, ...) call, then replaced on each such call.
     */
    protected View errorLayout;

    public View loadingLayout;

    private ImageView ivError, ivBack;
    private TextView refreashBtn, tvError, tvLoading;

    private OnClickListener refreashClickListener, backClickListener;

    private Context context;

    /**
     * Both layout ids stay 0 when the attribute is absent or the context-only constructor is used.
     */
    private int errorLayoutId;

    private int loadingLayoutId;

    /**
     * Set true in onDetachedFromWindow and never reset in this class.
     */
    public boolean isDetachFromWindow = false;

    /**
     * With this constructor loadingLayoutId is 0, so the inflate below fails, the exception is
     * caught and loadingLayout stays null.
     */
    public LoadingLayout(Context context) {
        super(context);
        setUpPartProcessLayout();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IMPlusLoadingLayout);
            if (a != null) {
                errorLayoutId = a.getResourceId(R.styleable.IMPlusLoadingLayout_error_layout, 0);
                loadingLayoutId = a.getResourceId(R.styleable.IMPlusLoadingLayout_loading_layout, 0);
                a.recycle();
            }
        }
        setUpPartProcessLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        isDetachFromWindow = true;
        super.onDetachedFromWindow();
    }

    protected void setUpPartProcessLayout() {
        try {

            // 加载中布局
            LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so only the LayoutParams given to addView below apply.
            loadingLayout = infalter.inflate(loadingLayoutId, null);
            if (loadingLayout != null) {
                // Stays null if the layout lacks this id, and updateLoadingText then does nothing.
                tvLoading = (TextView) FindViewUtils.findView(loadingLayout, R.id.load_layout_loading_text);
            }
            // In the layout editor preview the view is inflated but not added.
            if (!isInEditMode())
                addView(loadingLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        showLoading(false);
    }

    /**
     * Shows the loading view on top and hides any error view; making it clickable lets it take
     * touches meant for the views beneath.
     */
    public void showLoading(boolean showBack) {
        if (ivBack == null) {

        }
        if (ivBack != null) {
            ivBack.setOnClickListener(backClickListener);
            ivBack.setVisibility(showBack ? VISIBLE : GONE);
        }

        if (loadingLayout != null) {
            loadingLayout.setClickable(true);
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.bringToFront();
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
    }

    /**
     * Only reveals an already inflated error view, so it does nothing before the first
     * showError(int, ...) call.
     */
    public void showError() {
        if (errorLayout != null) {

            if (loadingLayout != null) {
                loadingLayout.setVisibility(GONE);
            }
            errorLayout.setClickable(true);
            errorLayout.setVisibility(VISIBLE);
            errorLayout.bringToFront();
        }
    }

    /**
     * 判断是否显示
     */
    public boolean isErrorViewVisible() {
        return errorLayout != null && errorLayout.getVisibility() == VISIBLE;
    }

    public boolean isLoadingViewVisible() {
        return loadingLayout != null && loadingLayout.getVisibility() == VISIBLE;
    }


    public void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    public void showNoDataError() {
        showError(LOADING_ERROR_NO_DATA);
    }

    public void showError(int loadingErrorType) {

        showError(loadingErrorType, null);
    }

    public void showError(int loadingErrorType, String errorMsg) {
        if (errorLayout != null) {
            // The old view is removed first so repeated calls do not stack error views.
            removeView(errorLayout);
        }
        int layoutId = errorLayoutId;
        int errorImgId = R.mipmap.implus_common_icon_error_new;
        // A caller's non-empty message is kept for most types, but LOADING_ERROR_NORMAL and
        // unknown codes always use the load-failed text. Example: showError(LOADING_ERROR_NO_DATA,
        // null) shows the no-data text and the no-data image, while
        // showError(LOADING_ERROR_NORMAL, "x") drops "x".
        switch (loadingErrorType) {
            case LOADING_ERROR_NETWORK_CONNECT_TIMEOUT:
                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_network_timeout);
                break;
            case LOADING_ERROR_NETWORK_NOT_AVAILABLE:
                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_network_not_available);
                break;
            case LOADING_ERROR_LOGIN_FAILED:
                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_wrong_feature_unavailable);
                break;

            case LOADING_ERROR_NO_DATA:

                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_data);
                errorImgId = R.mipmap.implus_common_icon_error_nodata;
                break;
            case LOADING_ERROR_NORMAL:
                errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_load_failed);
                break;
            case LOADING_ERROR_SERVICE:
                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_service_error);
                break;
            default:
                errorMsg = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_load_failed);
                break;
        }
        // With no error layout id nothing is inflated; the earlier view is already removed, yet
        // errorLayout still refers to it.
        if (layoutId > 0) {
            if (getContext() != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                errorLayout = inflater.inflate(layoutId, null);
                if (errorLayout != null) {
                    refreashBtn = (TextView) FindViewUtils.findView(errorLayout, R.id.load_layout_refreash_btn);
                    // A listener is attached only if one was set before this call, but the click
                    // reads the field at click time, so a later setter changes the action.
                    if (refreashBtn != null && refreashClickListener != null) {
                        refreashBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                refreashClickListener.onClick(v);
                            }
                        });
                    }
                    ivError = (ImageView) FindViewUtils.findView(errorLayout, R.id.loading_layout_error_image);
                    if (ivError != null && errorImgId != 0) {
                        ivError.setImageResource(errorImgId);
                    }
                    tvError = (TextView) FindViewUtils.findView(errorLayout, R.id.loading_layout_error_text);
                    if (tvError != null) {
                        tvError.setText(errorMsg);
                    }

                    addView(errorLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    // Hides the loading view and brings the new error view to the front.
                    showError();

                }
            }
        }
    }

    public void updateLoadingText(String loadingText) {
        if (tvLoading != null) {
            tvLoading.setText(loadingText);
        }
    }

    /**
     * Affects only the current error view; the next showError(int, ...) inflates a fresh one with
     * its own text.
     */
    public void updateErrorText(String errorString) {
        if (tvError != null) {
            tvError.setText(errorString);
        }
    }


    /**
     * Applied to the back button only when showLoading runs.
     */
    public void setBackClickListener(OnClickListener click) {
        backClickListener = click;
    }

    public void setRefreashClickListener(OnClickListener click) {
        refreashClickListener = click;
    }

}
