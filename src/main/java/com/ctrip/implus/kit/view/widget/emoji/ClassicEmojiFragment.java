/*
 * Classic emoji panel page. After the base layout is inflated, it resets the grid constants and
 * page count, then computes the pages from EmoUtils.classicEmotion. It builds one RecyclerView
 * grid per page and puts them into the inner pager sized to the keyboard area. A tap sends a
 * delete or an emoji to the edit listener. A long press locks paging and shows a preview popup
 * through EmoPopupManager.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewItemDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 经典表情 Fragment，展示经典表情页面
 */

public class ClassicEmojiFragment extends BaseEmoFragment<ClassicEmojiItemInfo> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //绑定表情数据，并显示表情到VP
        ITEMS_PAGE_COUNT = 21;
        ITEMS_NUM_ROW = 7;
        ITEMS_PAGE_ROW = 3;
        // Reset because initClassicData adds to totalPages with +=; without this, recreating the
        // view would keep growing the count.
        totalPages = 0;
        initClassicData();
        initClassicGVAndVP();
        return rootView;
    }

    private void initDataAndVP() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initClassicData();
                initClassicGVAndVP();
            }
        });
    }

    //初始化经典表情数据
    protected void initClassicData() {
        classicEmojiData = EmoUtils.classicEmotion;
        totalClassicItems = classicEmojiData.size();
        // Ceiling division: 100 items at 21 per page gives 4 full pages plus 1, so 5; 105 items
        // gives exactly 5.
        totalPages += totalClassicItems / ITEMS_PAGE_COUNT + (totalClassicItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1);
    }

    protected void initGifData() {
        gifEmotionData = EmoUtils.youyouEmotion;
        totalGifItems = gifEmotionData.size();
        totalPages += totalGifItems / ITEMS_PAGE_COUNT + (totalGifItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1);
    }

    //生成经典表情布局
    protected void initClassicGVAndVP() {
        int gvWidth = DensityUtils.getScreenWidth();
        // The grid fills the keyboard height minus 70dp. For example, a 900 px keyboard at density
        // 3 leaves 900 - 210 = 690 px.
        int gvHeight = getDefKeyboardHeight(getContext()) - DensityUtils.dp2px(getContext(), 70);
        int gvPadding = DensityUtils.dp2px(getActivity(), 8);

        // Total height of all rows on one page, used below to share out the leftover vertical
        // space.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.implus_input_classic_emoji_height) * ITEMS_PAGE_ROW;

        List<RecyclerView> emotionViews = new ArrayList<>();
        for (int i = 0; i < totalPages; i++) {
            int start = i * ITEMS_PAGE_COUNT;
            // The last page is clamped to the item count; with 100 items, page 4 covers start 84
            // to end 100.
            int end = (start + ITEMS_PAGE_COUNT) > totalClassicItems ? totalClassicItems : (start + ITEMS_PAGE_COUNT);
            // This is a view onto the shared EmoUtils list; the adapter copies it into its own
            // list in updateEmojis.
            List<ClassicEmojiItemInfo> itemDatas = classicEmojiData.subList(start, end);
            //从数据列表中截取展示表情的数据
            RecyclerView gv = createEmojiGridView(itemDatas, gvWidth, gvPadding, gvHeight, itemHeight);
            emotionViews.add(gv);
        }
        // One indicator dot per grid page.
        emotionIndicator.initIndicator(emotionViews.size());
        emotionPagerAdapter = new EmotionPagerAdapter(emotionViews);
        emotionViewPager.setAdapter(emotionPagerAdapter);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gvWidth, gvHeight);
        emotionViewPager.setLayoutParams(params);
    }

    //创建经典表情列表
    protected RecyclerView createEmojiGridView(List<ClassicEmojiItemInfo> emotionNames, int gvWidth, int gvPadding, int gvHeight, int itemHeight) {
        RecyclerView gv = new RecyclerView(getActivity());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), ITEMS_NUM_ROW);
        gv.setLayoutManager(gridLayoutManager);
        // Leftover height is split into ITEMS_PAGE_ROW + 1 gaps. For example, 690 px with three
        // 120 px rows gives (690 - 360) / 4 = 82 px after integer division.
        int paddingTb = (gvHeight - itemHeight) / (ITEMS_PAGE_ROW + 1);
        gv.addItemDecoration(new RecyclerViewItemDecoration(3, paddingTb, 0, ITEMS_NUM_ROW));
        gv.setPadding(0, paddingTb, 0, 0);
        gv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
        gv.setLayoutParams(params);
        ClassicEmojiAdapter adapter = new ClassicEmojiAdapter(getContext());
        adapter.updateEmojis(emotionNames);
        adapter.setClickListener(new OnRecyclerViewItemClickListener<ClassicEmojiItemInfo>() {
            @Override
            public void onItemClick(View v, int position, ClassicEmojiItemInfo emoticonBean) {
                // code -1 marks the delete button
                if (emoticonBean.getCode() == -1) {
                    if (onEmojiEditListener != null) {
                        onEmojiEditListener.onDeleteClicked();
                    }
                } else {
                    if (onEmojiEditListener != null) {
                        onEmojiEditListener.onEmojiInput(emoticonBean);
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int position, ClassicEmojiItemInfo emoticonBean) {
                // The delete slot gets no preview. Other items lock both pagers so the finger can
                // move during the press without turning pages.
                if (emoticonBean.getCode() != -1) {
                    emotionViewPager.setScrollable(false);
                    if (baseVP != null) {//阻止EmotionVP 和mainVP滚动
                        baseVP.setScrollable(false);
                    }
                    v.setSelected(true);
                    //显示popwindow
                    EmoPopupManager.instance().showClassicEmojiPop(v, emoticonBean);
                }
            }
        });
        gv.setAdapter(adapter);
        return gv;
    }
}
