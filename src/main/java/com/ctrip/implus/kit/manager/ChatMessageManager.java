/*
 * Builds and shows the long-press action popup for a chat message and carries out the chosen
 * action, mostly by posting events through EventBusManager or by calling the chat service. The
 * actions offered depend on who sent the message, its send status, how long ago it was sent and
 * whether it has been read. Copied image and file messages are kept in memory as a trimmed copy. A
 * clipboard listener clears that copy as soon as the system clip changes. Also tracks audio play
 * state per controller, sends a VOIP invite message, and saves images to the media folder. All
 * state lives in one lazily created shared instance.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionDeleteMessageEvent;
import com.ctrip.implus.kit.events.ActionForwardMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageEvent;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.dialog.BottomDialog;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
* description: IM消息管理中心
 */

public class ChatMessageManager {
    /**
     * Recall window in milliseconds: 120 * 1000 = 120,000 ms, which is two minutes.
     */
    private final static long MIN_TIME_ALLOW_RECALL_MESSAGE = 120 * 1000;
    /**
     * Created on the first call to instance() with no locking, then reused for every caller.
     */
    private static ChatMessageManager instance;
    /**
     * Replaced on each showOperationWindow call, so dismissOperationWindow and isPopWindowShow
     * only ever see the most recent popup.
     */
    private PopupWindow popupWindow;
    private LinearLayout popupWindowView;
    /**
     * Set only for image and file messages by setPasteChatMessage, and reset to null whenever the
     * system primary clip changes.
     */
    private Message copyMessage;//复制的消息
    /**
     * Fetched once and kept, so the clip-changed listener is registered only once.
     */
    private ClipboardManager cm;
    /**
     * Outer key is the audio controller; the inner map records, per message content, whether it is
     * playing.
     */
    private ArrayMap<IAudioController, ArrayMap<MessageContent, Boolean>> audioPlayStatusMap = new ArrayMap<>();//音频播放状态

    public static ChatMessageManager instance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    /**
     * Marks the message as PLAY before persisting it. A null message skips the marking and is
     * still handed to the service.
     */
    public void updateAudioPlayStatus(Message ctChatMessage) {
        if (ctChatMessage != null) {
            ctChatMessage.setPlayStatus(MessagePlayStatus.PLAY);
        }
        IMPlusClient.getService(IMPlusChatService.class).updateMsgPlayStatus(ctChatMessage);
    }

    public void updateMessageContent(Message ctChatMessage) {
        IMPlusClient.getService(IMPlusChatService.class).updateMsgContent(ctChatMessage);
    }

    /**
     * 创建包含选项的popupwindow
     * <p>
     * 展示操作消息弹框
     *
     * @param v              消息视图
     * @param ctChatMessage  消息体
     * @param popActionsList 弹框选项列表
     * @param isGroupChat    是否为群聊
     * @param isMine         是否为自己发送的消息
     */
    public void showOperationWindow(View v, Message ctChatMessage, List<PopActions> popActionsList, boolean isGroupChat, boolean isMine){
        if (v == null || v.getContext() == null||ctChatMessage==null) {
            return;
        }

        // A fresh container is inflated on every call, so items from an earlier popup never carry
        // over.
        popupWindowView = (LinearLayout) View.inflate(v.getContext(), R.layout.implus_popup_message_operation, null);

        if (popActionsList == null) {
            popActionsList = new ArrayList<>();
        }
        // Works on a copy so the extra DELETE or RECALL entry is never added to the caller's list.
        List<PopActions> popActionsListCurrent = new ArrayList<>(popActionsList);
        // Only own messages that are already SENT go through the time check. Others' messages and
        // own messages in any other send state fall to the else branch and get DELETE.
        if (isMine&& ctChatMessage.getSendStatus() == MessageSendStatus.SENT) {//自己的消息
            //判断时间是否超过2分钟，不超过2分钟的支持撤回，超过2分钟的只有删除
            long current = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
            // Example: a message sent 30 s ago gives minus = 30,000, below 120,000, so RECALL is
            // offered unless a read receipt exists. At 150 s (150,000) only DELETE is offered.
            long minus = (current - ctChatMessage.getSendTime());
            // A negative minus, meaning the send time is later than the device clock, matches
            // neither branch, so neither RECALL nor DELETE is added.
            if (minus >= 0 && minus < MIN_TIME_ALLOW_RECALL_MESSAGE) {
                boolean isRead = MessageRecord.getInstance().getReceiptStatusIsRead(ctChatMessage.getPartnerId(), ctChatMessage.getMessageId());
                if (isRead) {
                    popActionsListCurrent.add(PopActions.DELETE);
                } else {
                    popActionsListCurrent.add(PopActions.RECALL);
                }
            } else if(minus >= MIN_TIME_ALLOW_RECALL_MESSAGE){
                popActionsListCurrent.add(PopActions.DELETE);
            }
        }else{//别人的消息
            popActionsListCurrent.add(PopActions.DELETE);
        }

        for (int i = 0; i < popActionsListCurrent.size(); i++) {
            PopActions poptAction = popActionsListCurrent.get(i);
            popupWindowView.addView(generateItem(v.getContext(), ctChatMessage, poptAction, isGroupChat));
            // Adds a divider after every item except the last. With three items, dividers follow i
            // = 0 and i = 1.
            if (popActionsListCurrent.size() > 1 && i <= popActionsListCurrent.size() - 2) {
                popupWindowView.addView(generateDivider(v.getContext()));
            }
        }

        // Measuring with unspecified specs gives the content's natural size, which then becomes
        // the fixed window size.
        popupWindowView.measure(0, 0);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Places the popup 5 px above the message, but never higher than status bar plus 50 dp
        // minus its own height. Example: status bar 24, 50 dp = 150, height 100, view top 300
        // gives max(74, 195) = 195. A view top of 120 gives max(74, 15) = 74.
        int y = Math.max(CtripStatusBarUtil.getStatusBarHeight(v.getContext()) + (DensityUtils.dp2px(v.getContext(), (float) 50)) -
                popupWindow.getHeight(), location[1] - popupWindow.getHeight() - 5);
        // Centres the popup horizontally over the view. Example: view width 600, popup width 200,
        // view left 40 gives (600 - 200) / 2 + 40 = 240.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (v.getWidth() - popupWindow.getWidth()) / 2 + location[0], y);
    }

    /**
     * Builds one white text item whose click first closes the popup, then runs the action bound to
     * it.
     */
    private TextView generateItem(final Context context, final Message ctChatMessage, final PopActions action, final boolean isGroupList) {
        TextView textView = new TextView(context);
        int padding5 = DensityUtils.dp2px(context, 5);
        textView.setPadding(padding5, padding5, padding5, padding5);
        textView.setText(action.getActionName());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        final Map map = new HashMap();
        map.put("ChannelCode", "im");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the confirm dialogs and other actions run with the popup
                // already gone.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (action == PopActions.COPY) {
                    handlerCopyMessage(context, ctChatMessage);
                } else if (action == PopActions.DELETE) {
                    // Delete and recall ask for confirmation; the handler runs only from the
                    // confirm button's listener.
                    BottomDialog.showNoticeDialog(v.getContext(), SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_delete_msg_not_in_history),
                            SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_delete),
                            SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_cancel),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleDeleteMessage(ctChatMessage);
                                }
                            });
                } else if (action == PopActions.FAVORITE) {
                    handleFavoriteMessage(ctChatMessage);
                } else if (action == PopActions.FORWARD) {
                    handleForwardMessage(ctChatMessage);
                } else if (action == PopActions.RECALL) {
                    BottomDialog.showNoticeDialog(v.getContext(), SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_revoke_this_msg), SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_confirm),
                            SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_cancel), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleRecallMessage(ctChatMessage);
                                }
                            });
                } else if (action == PopActions.EARPIECE) {//听筒播放
                    // Persists the choice under "play_speaker" before switching the player mode,
                    // so later playback can read the preference.
                    SharedPreferencesUtils.put(context, "play_speaker", false);
                    IMPlusPlayerManager.getInstance(context).changeToEarpieceMode();
                } else if (action == PopActions.SPEAKER) {//扩音器播放
                    SharedPreferencesUtils.put(context, "play_speaker", true);
                    IMPlusPlayerManager.getInstance(context).changeToSpeakerMode();
                } else if (action == PopActions.TRANSLATE) {//翻译
                    handleTranslateMessage(ctChatMessage);
                }
            }
        });

        return textView;
    }

    /**
     * Builds a 1 dp wide white divider that fills the row height, with 5 dp margins on both sides.
     */
    private View generateDivider(Context context) {
        View divider = new View(context);
        int padding5 = DensityUtils.dp2px(context, 5);
        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 1), ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParam.setMargins(padding5, 0, padding5, 0);
        divider.setLayoutParams(dividerParam);
        divider.setBackgroundColor(Color.WHITE);

        return divider;
    }

    /**
     * 删除消息
     */
    private void handleDeleteMessage(Message ctChatMessage) {
        // Only posts an event on the UI thread; subscribers to ActionDeleteMessageEvent do the
        // actual removal.
        EventBusManager.postOnUiThread(new ActionDeleteMessageEvent(ctChatMessage, ctChatMessage.getPartnerId()));
    }

    /**
     * 收藏消息
     */
    private void handleFavoriteMessage(Message ctChatMessage) {
    }

    /**
     * 转发消息
     */
    private void handleForwardMessage(Message ctChatMessage) {
        EventBusManager.postOnUiThread(new ActionForwardMessageEvent(ctChatMessage, ctChatMessage.getPartnerId()));
    }

    /**
     * 撤回消息
     */
    private void handleRecallMessage(Message ctChatMessage) {
        // The read receipt is checked again at confirm time, because the message may have been
        // read after the menu was built. If it was read, a toast is shown and no recall event is
        // posted.
        if (ctChatMessage != null) {
            boolean isRead = MessageRecord.getInstance().getReceiptStatusIsRead(ctChatMessage.getPartnerId(), ctChatMessage.getMessageId());
            if (isRead) {
                ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_revoke_failed_msg_read));
            } else {
                EventBusManager.postOnUiThread(new ActionRecallMessageEvent(ctChatMessage, ctChatMessage.getPartnerId()));
            }
        }
    }

    /**
     * 翻译消息
     */
    private void handleTranslateMessage(Message ctChatMessage) {
        EventBusManager.postOnUiThread(new ActionTranslateMessageEvent(ctChatMessage, false));
    }

    /**
     * The earlier copy is cleared first. Text goes straight to the system clipboard, while image
     * and file messages are kept in copyMessage instead. Any other content type just ends with the
     * copy cleared.
     */
    private void handlerCopyMessage(Context context, Message ctChatMesage) {
        if (ctChatMesage != null && ctChatMesage.getContent() != null && context != null) {
            resetCTChatMessage();
            if (ctChatMesage.getContent() instanceof TextMessage) {
                String copyText = ((TextMessage) ctChatMesage.getContent()).getText();
                getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(null, copyText));
            } else if (ctChatMesage.getContent() instanceof ImageMessage) {
                setPasteChatMessage(ctChatMesage);
            } else if (ctChatMesage.getContent() instanceof FileMessage) {
                setPasteChatMessage(ctChatMesage);
            }
        }
    }

    public void dismissOperationWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The listener is registered the first time only. From then on, any change of the primary
     * clip, from this app or elsewhere, clears copyMessage.
     */
    private ClipboardManager getClipboardManager(Context context) {
        if (cm == null) {
            cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    resetCTChatMessage();
                }
            });
        }
        return cm;
    }

    /**
     * Content that is neither an image nor a file leaves copyMessage unchanged.
     */
    public void setPasteChatMessage(Message ctChatMesage) {
        if (ctChatMesage.getContent() instanceof ImageMessage || ctChatMesage.getContent() instanceof FileMessage) {
            copyMessage = new Message();
            MessageContent messageContent = null;
            if (ctChatMesage.getContent() instanceof ImageMessage) {
                messageContent = new ImageMessage();
                ((ImageMessage) messageContent).setImagePath(((ImageMessage) ctChatMesage.getContent()).getImagePath());
                ((ImageMessage) messageContent).setImageUrl(((ImageMessage) ctChatMesage.getContent()).getImageUrl());
                ((ImageMessage) messageContent).setThumbHeight(((ImageMessage) ctChatMesage.getContent()).getThumbHeight());
                ((ImageMessage) messageContent).setThumbWidth(((ImageMessage) ctChatMesage.getContent()).getThumbWidth());
                ((ImageMessage) messageContent).setThumbPath(((ImageMessage) ctChatMesage.getContent()).getThumbPath());
                ((ImageMessage) messageContent).setThumbUrl(((ImageMessage) ctChatMesage.getContent()).getThumbUrl());
            } else if (ctChatMesage.getContent() instanceof FileMessage) {
                messageContent = new FileMessage();
                ((FileMessage) messageContent).setFileName(((FileMessage) ctChatMesage.getContent()).getFileName());
                ((FileMessage) messageContent).setExt(((FileMessage) ctChatMesage.getContent()).getExt());
                ((FileMessage) messageContent).setFilePath(((FileMessage) ctChatMesage.getContent()).getFilePath());
                ((FileMessage) messageContent).setFileSize(((FileMessage) ctChatMesage.getContent()).getFileSize());
                ((FileMessage) messageContent).setFileUrl(((FileMessage) ctChatMesage.getContent()).getFileUrl());
            }
            // Copies identity, direction, partner, read status and times. Send status and play
            // status are not copied, so they keep whatever defaults a new Message has.
            copyMessage.setMessageId(ctChatMesage.getMessageId());
            copyMessage.setConversationType(ctChatMesage.getConversationType());
            copyMessage.setContent(messageContent);
            copyMessage.setExtend(ctChatMesage.getExtend());
            copyMessage.setLocalId(ctChatMesage.getLocalId());
            copyMessage.setMessageDirection(ctChatMesage.getMessageDirection());
            copyMessage.setId(ctChatMesage.getId());
            copyMessage.setPartnerId(ctChatMesage.getPartnerId());
            copyMessage.setReadStatus(ctChatMesage.getReadStatus());
            copyMessage.setSendTime(ctChatMesage.getSendTime());
            copyMessage.setReceivedTime(ctChatMesage.getReceivedTime());
            // Clipboard setup is posted to the UI thread, so it runs after this method returns
            // when called off that thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSystemClipboard();
                }
            });
        }
    }

    public void showImagePreviewDialog(Context context, Message ctChatMessage, View.OnClickListener onSendClickListener) {
    }

    public void showSharePreviewDialog(Context context, String messageText, View.OnClickListener onSendClickListener) {
    }

    /**
     * 发起语音通话（VOIP 发送消息[-1] ,其 type=INIT）
     */
    public void sendVOIPInviteMessage(String jid) {
        // Builds an outgoing single-chat message that starts as SENDING and READ, with the
        // placeholder id "-1".
        Message message = new Message();
        message.setPartnerId(jid);

        //设置MessageId为临时为-1
        message.setMessageId("-1");
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(ConversationType.SINGLE);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReadStatus(MessageReadStatus.READ);

        try {
            JSONObject jsonObject = new JSONObject();
            // The custom content is the JSON text {"type":"INIT"}; building it can throw, which is
            // caught and logged below.
            jsonObject.put("type", "INIT");
            message.setContent(CustomMessage.obtain(jsonObject.toString()));

            doSendMessage(message, false, new SendMessageCallBack() {
                @Override
                public void onSent(Message message, MessageSendStatus status, String errorMessage) {
                    // The callback only logs the resulting status; nothing else reacts to the send
                    // result here.
                    L.e("----sendVOIPInviteMessage status" + status);
                }
            });
        } catch (Exception e) {
            L.e("error when sendVOIPInviteMessage: " + e);
            L.exception(e);
        }
    }

    public void doSendMessage(Message ctChatMesage, boolean needSaveLocal, SendMessageCallBack callBack) {
    }

    /**
     * Passes the message to the chat service and relays its result to the caller's callback when
     * one was given.
     */
    public void doShareMessage(Message ctChatMesage, final SendMessageCallBack callBack, boolean asOrderCard) {
        IMPlusClient.getService(IMPlusChatService.class).sendMessage(ctChatMesage, new SendMessageCallBack() {
            @Override
            public void onSent(Message message, MessageSendStatus statusOverride, String errorMessageOverride) {
                if (callBack != null) {
                    callBack.onSent(message, statusOverride, errorMessageOverride);
                }
            }
        });
    }

    /**
     * Clears only the in-memory copy; the system clipboard is left as it is.
     */
    public void resetCTChatMessage() {
        copyMessage = null;
    }

    /**
     * Returns null if nothing was copied or the clip has changed since the copy.
     */
    public Message getCTChatMessage() {
        return copyMessage;
    }

    /**
     * This fetches the clipboard and keeps it in cm, with its listener, if cm is not yet set. A
     * plain-text clip is put in only when there is no primary clip, so an existing clip is never
     * overwritten. Errors are logged, not thrown.
     */
    public void initSystemClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (!clipboard.hasPrimaryClip()) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                }
            }
            getClipboardManager(ContextHolder.getContext());
        } catch (Exception e) {
            L.e("error when initSystemClipboard: " + e);
            L.exception(e);
        }
    }

    /**
     * Returns false when the controller has no entry or that content has no recorded state. The
     * inner lookup depends on how MessageContent implements equals and hashCode.
     */
    public boolean isAudioPlaying(IAudioController iAudioController, AudioMessage audioMessage) {
        boolean isAudioPlaying = false;
        if (audioPlayStatusMap.containsKey(iAudioController)) {
            Boolean isAudioPlayingItem = audioPlayStatusMap.get(iAudioController).get(audioMessage);
            isAudioPlaying = (isAudioPlayingItem == null ? false : isAudioPlayingItem);
        }
        return isAudioPlaying;
    }

    /**
     * Creates the controller's inner map on first use; a later update for the same content
     * overwrites the earlier value.
     */
    public void updateAudioStatus(IAudioController iAudioController, MessageContent content, boolean isAudioPlaying) {
        if (!audioPlayStatusMap.containsKey(iAudioController)) {
            audioPlayStatusMap.put(iAudioController, new ArrayMap<MessageContent, Boolean>());
        }
        audioPlayStatusMap.get(iAudioController).put(content, isAudioPlaying);
    }

    /**
     * Drops every recorded status for the controller, then stops playback whatever is currently
     * playing.
     */
    public void stopAndClearAudio(IAudioController iAudioController, Context context) {
        audioPlayStatusMap.remove(iAudioController);

        AudioPlayManager.instance().stopAnyway(context);
    }

    public boolean isPopWindowShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Saves a copy of the image into the media folder and shows a success or failure toast. A null
     * url does nothing and shows no toast.
     */
    public void saveImage(Context context, String url) {
        if (url != null) {
            File fileCacheSource = null;
            // Remote images are read from Fresco's main disk cache. If the image has not been
            // cached under that key, the resource is null and the save fails.
            if (url.startsWith("http") || url.startsWith("https")) {//远程图片，取fresco缓存
                FileBinaryResource binaryResource = (FileBinaryResource)
                        Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(Uri.parse(url).toString()));
                if (binaryResource != null) {
                    fileCacheSource = binaryResource.getFile();
                }
            } else if (url.startsWith("/")) {//本地图片
                fileCacheSource = new File(url);
            }
            boolean isSuccess = false;
            if (fileCacheSource != null && fileCacheSource.exists()) {
                L.d("save image fresco cache="+fileCacheSource.getAbsolutePath());
                String imageSavePath = FileUtil.MEDIA_FOLDER + File.separator + "implus";
                File imageSaveDir = new File(imageSavePath);
                if (!imageSaveDir.exists()) {
                    imageSaveDir.mkdirs();
                }
                // Example name: image_name_1700000000000.jpg. The extension is always .jpg,
                // whatever the source format is.
                imageSavePath += File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";

                File imageSaveFile = new File(imageSavePath);
                try {
                    if (FileUtil.copyFile(new FileInputStream(fileCacheSource), new FileOutputStream(imageSaveFile))) {
                        String uriString = "file://" + imageSaveFile.getAbsolutePath();
                        // Asks the media scanner to index the new file so that gallery apps can
                        // see it.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uriString)));
                        isSuccess = true;
                    }
                }catch (Exception e){
                    // Any copy error leaves isSuccess false, so the failure toast is shown.
                    e.printStackTrace();
                }
            }

            if (isSuccess) {
                ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_save_picture_success));
            } else {
                ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_save_picture_failed));
            }
        }
    }

    /**
     * Each label is resolved once, with a null context, when the enum is first loaded.
     * setActionName changes the label for every later use of that constant.
     */
    public enum PopActions {
        COPY(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_copy)),
        DELETE(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_delete)),
        FAVORITE(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_collection)),
        FORWARD(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_forward)),
        TRANSLATE(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_translate)),
        LANGUAGE(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_language)),
        RECALL(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_revoke)),
        EARPIECE(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_earpiece_playback)),
        SPEAKER(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_speaker_playback));

        String actionName;

        PopActions(String name) {
            this.actionName = name;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }

    public interface OnPopActionProcessed {
        void onAction(Message ctChatMesage, PopActions action);
    }
}
