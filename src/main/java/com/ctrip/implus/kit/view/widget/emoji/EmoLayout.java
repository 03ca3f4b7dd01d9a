/*
 * Hosts the emoji panel: a ViewPager of emoji fragments and a horizontal RecyclerView of category
 * tabs kept in step with it. initView stores the pager, the tab list and the fragment manager,
 * builds the fragments and then the tab data from them, and wires two listeners. A tab click moves
 * the pager at once for the first tab, and only after the storage permission is granted for later
 * tabs. A page swipe updates the tabs and tells the target fragment which way the swipe went. Both
 * paths meet in changeFragment, which keeps currentCategory and the isSelected flags in
 * indicatorData in step.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.Manifest;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框底部，承载：经典表情、有优的gif图的UI容器
 */
public class EmoLayout extends RelativeLayout {
    //表情下标RV
    private RecyclerView categoryIndicatorRV;
    //表情集合ViewPager
    private EmotionViewPager emoFragmentViewPager;
    //用于创建表情集合ViewPagerAdapter
    private FragmentManager fragmentManager;
    //表情下标RVAdapter：绑定categoryIndicatorRV
    private CategoryIndicatorAdapter categoryIndicatorAdapter;
    //表情分类下标列表数据
    private List<CategoryIndicatorModel> indicatorData;
    //滑动时，初始化为0，表示初始默认选中第1个下标(经典表情)
    private int currentCategory = 0;
    //表情集合：用作绑定ViewPagerAdapter
    private List<BaseEmoFragment> emotionFragments = new ArrayList<>();
    //编辑回调
    private OnEmojiEditListener onEmojiEditListener;
    /**
     * Read by replaceFragment. When false, only the classic page and its single tab are created.
     */
    private boolean needEmotion = true;

    public EmoLayout(Context context) {
        super(context);
    }

    public EmoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call setOnEmojiEditListener first, because replaceFragment hands the listener to the
     * fragments as it creates them and a later setter does not reach them. replaceFragment must
     * also run before makeIndicator, which makes one tab per fragment.
     */
    public void initView(FragmentManager fm, RecyclerView indicatorRecycler,
                         EmotionViewPager vp, boolean needEmotion) {
        this.categoryIndicatorRV = indicatorRecycler;
        this.emoFragmentViewPager = vp;
        this.fragmentManager = fm;
        this.needEmotion = needEmotion;
        //初始化表情集合列表:用于绑定ViewPager
        replaceFragment();

        //初始化表情下标适配器
        indicatorData = makeIndicator();
        categoryIndicatorAdapter = new CategoryIndicatorAdapter(getContext(), indicatorData);

        categoryIndicatorRV.setHasFixedSize(true);
        categoryIndicatorRV.setAdapter(categoryIndicatorAdapter);
        categoryIndicatorRV.setLayoutManager(new FixedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        //表情分类栏item点击监听器
        categoryIndicatorAdapter.setOnClickItemListener(new CategoryIndicatorAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(View view, final int position, List<CategoryIndicatorModel> datas) {
                if (position == 0) {//经典表情不需要动态权限
                    changeFragment(false, position);
                    return;
                }
                //gif表情需要外部存储权限，没有权限时不切换
                PermissionUtils.obtainRequest(ContextHolder.getContext())
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new PermissionResult<List<String>>() {
                            @Override
                            public void onResult(List<String> data) {
                                if (data != null) {
                                    if (data.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        // On grant the pager switches first, and then a
                                        // GifEmotionFragment at that index is asked to build its
                                        // views. The size and null checks skip that step when no
                                        // fragment sits at the index.
                                        changeFragment(false, position);
                                        //初始化gif表情页
                                        if (emotionFragments != null
                                                && emotionFragments.size() > position
                                                && emotionFragments.get(position) != null) {
                                            if (emotionFragments.get(position) instanceof GifEmotionFragment) {
                                                ((GifEmotionFragment) emotionFragments.get(position)).initGVAndVP();
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .onDenied(new PermissionResult<List<String>>() {
                            @Override
                            public void onResult(List<String> data) {
                                // The toast appears only when the denied list includes the storage
                                // permission, and the pager stays on its current page.
                                if (data != null) {
                                    if (data.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        ToastUtils.showShortToast(ContextHolder.getContext(),
                                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_permission_died));
                                    }
                                }
                            }
                        })
                        .request();
            }

            @Override
            public void onItemLongClick(View view, int position, List<CategoryIndicatorModel> datas) {
            }
        });

        //添加表情集合UI列表ViewPager监听
        emoFragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also reached after a tab click, since setCurrentItem reports onPageSelected when
                // the page changes. By then currentCategory already equals position, so this
                // second pass only re-marks the same tab and sends no direction.
                changeFragment(true, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 切换表情界面：
     * 1.更新表情下标：经典表情、有优GIF
     * 2.滑动：切换UI
     *
     * @param isScrolled      true:移动切换
     * @param currentPosition 滑动过程中：目标表情下标位置
     */
    private void changeFragment(boolean isScrolled, int currentPosition) {
        //更新索引：关掉上一个
        int oldCategory = currentCategory;
        // The old tab is cleared before the new one is set, which keeps a single tab selected.
        // When both indices are equal, the same item is cleared, set again and refreshed twice.
        // Both indices must lie inside indicatorData.
        indicatorData.get(oldCategory).isSelected = false;
        //更新索引：开启当前
        currentCategory = currentPosition;
        indicatorData.get(currentCategory).isSelected = true;
        categoryIndicatorAdapter.notifyItemChanged(oldCategory);
        categoryIndicatorAdapter.notifyItemChanged(currentCategory);
        //开始切换页面
        if (!isScrolled) {//表情下标切换
            emoFragmentViewPager.setCurrentItem(currentPosition, false);
        } else {//ViewPager移动切换
            //判断左右滑动
            if (currentPosition > oldCategory) {//向右滑动
                emotionFragments.get(currentPosition).setCurrentPage(true);
            } else if (currentPosition < oldCategory) {//向左滑动
                emotionFragments.get(currentPosition).setCurrentPage(false);
            }
        }
    }

    /**
     * 初始化表情集合列表：用于绑定ViewPager
     */
    private void replaceFragment() {
        // The classic page is always index 0 and the GIF page is index 1. This matches the tab
        // order from makeIndicator and the check in the click listener that lets position 0 switch
        // without a permission request.
        ClassicEmojiFragment classicEmojiFragment = new ClassicEmojiFragment();
        classicEmojiFragment.setOnEmojiEditListener(onEmojiEditListener);
        classicEmojiFragment.setBaseVP(emoFragmentViewPager);
        emotionFragments.add(classicEmojiFragment);

        if (needEmotion) {
            GifEmotionFragment gifEmotionFragment = new GifEmotionFragment();
            gifEmotionFragment.setOnEmojiEditListener(onEmojiEditListener);
            gifEmotionFragment.setBaseVP(emoFragmentViewPager);
            emotionFragments.add(gifEmotionFragment);
        }

        // The adapter receives the same list that changeFragment and the permission callback index
        // into.
        EmoFragmentVPAdapter emotionPagerAdapter = new EmoFragmentVPAdapter(fragmentManager, emotionFragments);
        emoFragmentViewPager.setAdapter(emotionPagerAdapter);//加载表情
    }

    /**
     * 添加表情编辑回调
     *
     * @param onEmojiEditListener
     */
    public void setOnEmojiEditListener(OnEmojiEditListener onEmojiEditListener) {
        this.onEmojiEditListener = onEmojiEditListener;
    }

    /**
     * 生成指示符数据
     *
     * @return
     */
    private List<CategoryIndicatorModel> makeIndicator() {
        // One tab is made per fragment. Index 0 gets the classic icon and the flag "classic", and
        // any later index gets the other icon and a flag built from the index, such as "other1"
        // for index 1. Only the tab at currentCategory starts selected, which is 0 on the first
        // build.
        List<CategoryIndicatorModel> list = new ArrayList<>();
        for (int i = 0; i < emotionFragments.size(); i++) {
            CategoryIndicatorModel indicatorModel = new CategoryIndicatorModel();
            if (i == 0) {
                indicatorModel.icon = getResources().getDrawable(R.drawable.implus_emoji_indicator_classic);
                indicatorModel.flag = "classic";
            } else {
                indicatorModel.icon = getResources().getDrawable(R.drawable.implus_emoji_indicator_youyou);
                indicatorModel.flag = "other" + i;
            }
            indicatorModel.isSelected = i == currentCategory;
            list.add(indicatorModel);
        }
        return list;
    }

    /**
     * Callbacks given to each emoji page. onEmojiInput receives a ClassicEmojiItemInfo and
     * onDeleteClicked takes no arguments.
     */
    public interface OnEmojiEditListener {
        void onEmojiInput(ClassicEmojiItemInfo itemInfo);

        void onDeleteClicked();
    }

}
