/*
 * Shows one preview popup at a time above a pressed emoji, with either the text of a classic emoji
 * or an animated GIF, through one lazily created shared instance. Each show call first dismisses
 * any open popup and clears the selected state of the view it was shown for. It then remembers the
 * new view so that the next dismiss can clear that view too.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.IMGifImageView;

public class EmoPopupManager {
    private static EmoPopupManager instance;
    private PopupWindow popupWindow;
    private LinearLayout popupWindowView;
    private View currentPressedView;

    private EmoPopupManager() {
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one popup and one
     * pressed view.
     */
    public static EmoPopupManager instance() {
        if (instance == null) {
            instance = new EmoPopupManager();
        }
        return instance;
    }

    public void showClassicEmojiPop(View view, ClassicEmojiItemInfo classicEmojiInfo) {
        dismissPopWindow();
        if (view == null || view.getContext() == null || classicEmojiInfo == null) {
            return;
        }
        currentPressedView = view;
        popupWindowView = (LinearLayout) View.inflate(view.getContext(), R.layout.implus_popup_emoji_classic, null);
        TextView textView = (TextView) popupWindowView.findViewById(R.id.tv_classic_emoji_pop);
        textView.setText(classicEmojiInfo.getValue());

        // Measuring with UNSPECIFIED lets the layout report its natural size, which becomes the
        // popup's fixed width and height.
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        int[] pressLocation = new int[2];
        view.getLocationOnScreen(pressLocation);
        // Centres the popup horizontally over the view and places it 30 px above the view's top.
        // For a view at x=100 with width 80 and a popup 120 wide, x = (80 - 120) / 2 + 100 = 80.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY
                , (view.getWidth() - popupWindow.getWidth()) / 2 + pressLocation[0]
                , pressLocation[1] - popupWindow.getHeight() - 30);
    }

    /**
     * @param view
     * @param gifEmotionItemInfo
     * @return true:show success false:show failed!
     */
    public boolean showGifEmotionPop(View view, GifEmotionItemInfo gifEmotionItemInfo) {
        // Dismissal runs before the checks, so a call with bad input still closes an open popup.
        // False means nothing was shown, either because of bad input or because the layout has no
        // GIF view.
        dismissPopWindow();
        if (view == null || view.getContext() == null || gifEmotionItemInfo == null) {
            return false;
        }

        popupWindowView = (LinearLayout) View.inflate(view.getContext(), R.layout.implus_popup_emoji_gif, null);
        IMGifImageView emojiIV = (IMGifImageView) FindViewUtils.findView(popupWindowView, R.id.iv_emoji_gif_pop);
        if (emojiIV != null) {
            IMFileDownloader.getInstance().loadEmotionGif(emojiIV, gifEmotionItemInfo);
            // The pressed view is recorded only once the popup is certain to show.
            currentPressedView = view;
            popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            int[] pressLocation = new int[2];
            view.getLocationOnScreen(pressLocation);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY
                    , (view.getWidth() - popupWindow.getWidth()) / 2 + pressLocation[0]
                    , pressLocation[1] - popupWindow.getHeight() - 30);
            return true;
        }
        return false;
    }

    public void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Goes through instance(), which is this same object because the constructor is private,
        // to clear the pressed view's selection and forget it.
        if (EmoPopupManager.instance().currentPressedView != null) {
            EmoPopupManager.instance().currentPressedView.setSelected(false);
            EmoPopupManager.instance().currentPressedView = null;
        }
    }
}
