/*
 * Shows the default "youyou" gif emotions as swipeable pages of 5-by-2 grids, fetching them first
 * if EmoUtils reports they still need loading. In that case a preload view with a download button
 * is inflated. The button checks the network and asks for confirmation when not on Wi-Fi. It then
 * downloads a zip through DownloadManager and unzips it with EmoUtils, and only after that are the
 * pages built. Building the pages runs initData, which counts items and pages, and then
 * initGVAndVP, which slices the list into one RecyclerView per page and hands them to the pager
 * and its indicator. Tapping an item posts an EmotionSendEvent, while a long press shows a preview
 * popup and stops the pagers from scrolling.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.common.lib.logcat.L;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.EmotionSendEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewItemDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.NetworkUtil;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载默认youyou表情
 */
public class GifEmotionFragment extends BaseEmoFragment<GifEmotionItemInfo> {
    /**
     * Type key passed to EmoUtils for the readiness check, the zip path and unzipping.
     */
    private String emotionType = "youyou"; //默认加载youyou
    /**
     * Source of the emotion archive, which is saved to EmoUtils.getEmotionZipPath(emotionType).
     */
    private String zipLoadUrl = "http://cdn.example/platform/h5/im/imyoyo.zip";
    private View preloadView;
    private ProgressBar zipLoadProcess;
    private Button zipDownload;
    private TextView longClickGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // These layout values overwrite the base class values after super.onCreateView: 10 items
        // per page, laid out as 5 columns by 2 rows.
        ITEMS_PAGE_COUNT = 10;
        ITEMS_NUM_ROW = 5;
        ITEMS_PAGE_ROW = 2;
        // Reset here because initData adds to totalPages rather than assigning it.
        totalPages = 0;
        // When the emotions are already available the pages are built directly. Otherwise only the
        // download prompt is set up, and the pages are built after a successful unzip.
        if (!EmoUtils.needLoadAll(emotionType)) {
            initDataAndVP();
        } else {
            initPreLoad();
        }
        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The long-press guide is hidden whenever this page leaves view. It stays null until the
        // preload view has been set up.
        if (!isVisibleToUser && longClickGuide != null) {
            longClickGuide.setVisibility(View.GONE);
        }
    }

    private void initDataAndVP() {
        // Posting to a Handler on the current thread's looper builds the pages after onCreateView
        // has returned rootView.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initData();
                initGVAndVP();
            }
        });
    }


    private void initPreLoad() {
        // The stub is inflated once. If it is not found, none of the download prompt is wired up,
        // and zipDownload, zipLoadProcess and longClickGuide stay null.
        ViewStub preloadStub = rootView.findViewById(R.id.chat_emoji_preload);
        if (preloadStub != null) {
            preloadView = preloadStub.inflate();
            zipDownload = preloadView.findViewById(R.id.emotion_download);
            zipLoadProcess = preloadView.findViewById(R.id.emotion_loading);
            // The guide lives in rootView rather than in the inflated preload layout, and it is
            // shown only after a successful unzip.
            longClickGuide = rootView.findViewById(R.id.emotion_long_click_guide);
            longClickGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    longClickGuide.setVisibility(View.GONE);
                }
            });

            preloadView.findViewById(R.id.emotion_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order. With no network, the button gets a retry label and
                    // a failure toast is shown. On a connection that is not Wi-Fi, a confirmation
                    // dialog appears whose positive button starts the download. On Wi-Fi the
                    // download starts at once.
                    if (!NetworkUtil.isNetAvailable(ContextHolder.getContext())) {
                        zipDownload.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_retry));
                        Toast.makeText(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_download_failed_check), Toast.LENGTH_SHORT).show();
                    } else if (NetworkUtil.getNetworkClassByType(getContext()) != ConnectivityManager.TYPE_WIFI) {
                        showDoubleDialog("NotWifiConfirm", SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_download_remind));
                    } else {
                        downloadEmotionZip();
                    }
                }
            });

        }
    }

    private void downloadEmotionZip() {
        // The button is swapped for the progress bar while a download runs. The error and
        // unzip-failure paths swap them back and show a retry label.
        zipDownload.setVisibility(View.GONE);
        zipLoadProcess.setVisibility(View.VISIBLE);
        DownloadInfo downloadInfo = DownloadManager.getInstance().generatorDownloadInfo(zipLoadUrl, EmoUtils.getEmotionZipPath(emotionType));
        DownloadManager.getInstance().startDownload(downloadInfo, new DownloadListener() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {

            }

            @Override
            public void onProgress(DownloadInfo downLoadInfo, final int progress) {
                // Progress and error updates are posted with ThreadUtils.runOnUiThread, so views
                // are touched on the main thread whichever thread the downloader calls back on.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zipLoadProcess.setProgress(progress);
                    }
                });
                L.d("emotionLoad", "onProcess = " + progress);
            }

            @Override
            public void onStop(DownloadInfo downLoadInfo) {

            }

            @Override
            public void onError(DownloadInfo downLoadInfo) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zipDownload.setVisibility(View.VISIBLE);
                        zipLoadProcess.setVisibility(View.GONE);
                        L.d("emotionLoad", "onError e = ");
                        zipDownload.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_retry));
                        Toast.makeText(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_download_failed_check), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onSuccess(DownloadInfo downLoadInfo) {
                // A fragment without a context is detached, so the unzip and all the UI updates
                // that follow are skipped.
                if (!checkFragmentState()) {
                    return;
                }
                // Unzipping reads the same path the download was written to and reports its
                // outcome through ResultCallBack.
                EmoUtils.unZipEmotion(EmoUtils.getEmotionZipPath(emotionType), emotionType, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object o, String reason) {
                        if (statusCode == StatusCode.SUCCESS) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the pages are built, the prompt is hidden and the
                                    // long-press guide is shown.
                                    initDataAndVP();
                                    if (preloadView != null) {
                                        preloadView.setVisibility(View.GONE);
                                    }
                                    longClickGuide.setVisibility(View.VISIBLE);
                                }
                            });

                            L.d("emotionLoad", "onSuccess unZipSuccess");
                        } else {
                            // On failure EmoUtils.deleteZipEmotion is called for this type and the
                            // button comes back as a retry, so the next tap downloads again.
                            EmoUtils.deleteZipEmotion(emotionType);
                            L.d("emotionLoad", "onSuccess unZipFailed");
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zipDownload.setVisibility(View.VISIBLE);
                                    zipLoadProcess.setVisibility(View.GONE);
                                    zipDownload.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_retry));
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    protected void initData() {
        gifEmotionData = EmoUtils.youyouEmotion;
        totalGifItems = gifEmotionData.size();
        // The page count is the ceiling of items over ITEMS_PAGE_COUNT. For example, 23 items
        // gives 23/10 = 2, plus 1 for the remainder of 3, so 3 pages, while 20 items gives exactly
        // 2.
        totalPages += (totalGifItems / ITEMS_PAGE_COUNT + (totalGifItems % ITEMS_PAGE_COUNT == 0 ? 0 : 1));
    }


    protected void initGVAndVP() {
        int gvWidth = DensityUtils.getScreenWidth();
        // Each page is as wide as the screen and as tall as the default keyboard height minus
        // 70dp.
        int gvHeight = getDefKeyboardHeight(getContext()) - DensityUtils.dp2px(getContext(),70);
        int spacing = DensityUtils.dp2px(getActivity(), 8);
        // This is the height the rows themselves take up: one item height from resources per row,
        // times 2 rows.
        int contentHeight = getResources().getDimensionPixelSize(R.dimen.implus_input_gif_emoji_total_height) * ITEMS_PAGE_ROW;
        List<RecyclerView> emotionViews = new ArrayList<>();
        for (int x = 0; x < totalPages; x++) {
            int start = x * ITEMS_PAGE_COUNT;
            // The last page is cut off at totalGifItems, so with 23 items and 10 per page the
            // slices are [0,10), [10,20) and [20,23).
            int end = (start + ITEMS_PAGE_COUNT <= totalGifItems ? (start + ITEMS_PAGE_COUNT) : totalGifItems);
            // subList returns a view backed by gifEmotionData, and the adapter copies it into its
            // own list in updateEmojis.
            List<GifEmotionItemInfo> itemDatas = gifEmotionData.subList(start, end);
            RecyclerView gv  = createEmojiGridView(itemDatas, gvWidth, spacing, gvHeight, contentHeight);
            emotionViews.add(gv);
        }
        // The indicator is sized to the number of page grids built, which equals totalPages.
        emotionIndicator.initIndicator(emotionViews.size());
        emotionPagerAdapter = new EmotionPagerAdapter(emotionViews);
        emotionViewPager.setAdapter(emotionPagerAdapter);

        // The pager gets the same width and height as each page grid.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gvWidth, gvHeight);
        emotionViewPager.setLayoutParams(params);
    }

    protected RecyclerView createEmojiGridView(List< GifEmotionItemInfo> emotionNames, int gvWidth, int padding, int gvHeight, int contentHeight) {
                RecyclerView gv = new RecyclerView(getActivity());
        
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), ITEMS_NUM_ROW);
        gv.setLayoutManager(gridLayoutManager);

        
        // The height left after the rows is split into ITEMS_PAGE_ROW + 1 equal gaps, used as the
        // top padding and as the vertical spacing passed to the item decoration. For example, with
        // gvHeight 600px and contentHeight 400px, each gap is (600 - 400) / 3 = 66px.
        int verticalSpace = (gvHeight - contentHeight) / (ITEMS_PAGE_ROW + 1);
        gv.addItemDecoration(new RecyclerViewItemDecoration(3, verticalSpace,0,ITEMS_NUM_ROW));
        gv.setPadding(0, verticalSpace, 0, 0);
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
        gv.setLayoutParams(params);
        GifEmotionAdapter adapter = new GifEmotionAdapter(getContext());
        adapter.updateEmojis(emotionNames);
        gv.setAdapter(adapter);

        adapter.setClickListener(new OnRecyclerViewItemClickListener< GifEmotionItemInfo>() {
            @Override
            public void onItemClick(View view, int position, GifEmotionItemInfo gifEmotionItemInfo) {
                // A tap posts an EmotionSendEvent carrying the chosen emotion through
                // EventBusManager.
                EventBusManager.post(new EmotionSendEvent(gifEmotionItemInfo));
            }


            @Override
            public void onItemLongClick(View view, int position, GifEmotionItemInfo gifEmotionItemInfo) {
                View img= view.findViewById(R.id.iv_emoji_gif);
                // The cell's image is marked selected before the preview popup is shown anchored
                // to it.
                img.setSelected(true);
                boolean popSuccess = EmoPopupManager.instance().showGifEmotionPop(img, gifEmotionItemInfo);
                // The inner pager stops scrolling only if the popup actually appeared, while the
                // outer baseVP, when present, is locked either way.
                emotionViewPager.setScrollable(!popSuccess);
                if (baseVP != null) {
                    baseVP.setScrollable(false);
                }
            }
        });
        return gv;
    }


    private void showDoubleDialog(String tag, String text) {
        DialogModel.DialogModelBuilder dialogModelBuilder = new DialogModel.DialogModelBuilder(com.ctrip.implus.kit.view.widget.dialog.DialogType.EXCUTE, tag);
        dialogModelBuilder.setBackable(false).setSpaceable(false);
        dialogModelBuilder.setDialogContext(text);
        dialogModelBuilder.setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
        dialogModelBuilder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_go_on));
        dialogModelBuilder.setCompatibilityPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag names the dialog and also picks what the positive button does. Only
                // "NotWifiConfirm" is handled, and it starts the download.
                if ("NotWifiConfirm".equals(tag)) {
                    downloadEmotionZip();
                }
            }
        });
        // The negative button has no action of its own.
        dialogModelBuilder.setCompatibilityNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        DialogManager.showDialogFragment(getChildFragmentManager(), dialogModelBuilder.creat(), null, getActivity());
    }


    private boolean checkFragmentState() {
        // A null context means the fragment is not attached to a host.
        if (getContext() == null) {
            return false;
        }
        return true;
    }


}
