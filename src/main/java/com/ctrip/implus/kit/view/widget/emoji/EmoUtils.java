/*
 * Holds the built-in emoji sets and the file helpers for downloadable GIF emoji packs.
 * classicEmotion holds 52 entries: three groups of 20, 20 and 9 code points, each followed by an
 * entry built from -1. youyouEmotion holds 20 GIF entries of type "youyou", whose labels are
 * looked up once when the class loads. The path helpers derive every location from one pack folder
 * name under emotionPath, and needLoadAll checks whether the pack's zip is present. The unzip and
 * delete helpers do their file work on a background thread, and unzip results are posted back on
 * the UI thread.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.view.KeyEvent;
import android.widget.EditText;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class EmoUtils {
    /**
     * Root of all packs. Each pack lives in a subfolder named after it, such as emotionPath +
     * "youyou" + separator.
     */
    public static final String emotionPath = FileUtil.FOLDER + "Emotion" + File.separator;
    //经典Emoji
    public static List<ClassicEmojiItemInfo> classicEmotion =
            Arrays.asList(
                    /*20个：*/
                    new ClassicEmojiItemInfo(0x1F601), new ClassicEmojiItemInfo(0x1F602), new ClassicEmojiItemInfo(0x1F603), new ClassicEmojiItemInfo(0x1F604), new ClassicEmojiItemInfo(0x1F605), new ClassicEmojiItemInfo(0x1F606), new ClassicEmojiItemInfo(0x1F609), new ClassicEmojiItemInfo(0x1F60A), new ClassicEmojiItemInfo(0x1F60B), new ClassicEmojiItemInfo(0x1F60D),
                    new ClassicEmojiItemInfo(0x1F618), new ClassicEmojiItemInfo(0x1F61A), new ClassicEmojiItemInfo(0x1F60F), new ClassicEmojiItemInfo(0x1F623), new ClassicEmojiItemInfo(0x1F625), new ClassicEmojiItemInfo(0x1F62A), new ClassicEmojiItemInfo(0x1F62B), new ClassicEmojiItemInfo(0x1F60C), new ClassicEmojiItemInfo(0x1F61C), new ClassicEmojiItemInfo(0x1F61D),
                    new ClassicEmojiItemInfo(-1),
                    /*20个：*/
                    new ClassicEmojiItemInfo(0x1F612), new ClassicEmojiItemInfo(0x1F613), new ClassicEmojiItemInfo(0x1F614), new ClassicEmojiItemInfo(0x1F632), new ClassicEmojiItemInfo(0x1F616), new ClassicEmojiItemInfo(0x1F61E), new ClassicEmojiItemInfo(0x1F624), new ClassicEmojiItemInfo(0x1F622), new ClassicEmojiItemInfo(0x1F62D), new ClassicEmojiItemInfo(0x1F628),
                    new ClassicEmojiItemInfo(0x1F629), new ClassicEmojiItemInfo(0x1F630), new ClassicEmojiItemInfo(0x1F631), new ClassicEmojiItemInfo(0x1F633), new ClassicEmojiItemInfo(0x1F635), new ClassicEmojiItemInfo(0x1F621), new ClassicEmojiItemInfo(0x1F620), new ClassicEmojiItemInfo(0x1F637), new ClassicEmojiItemInfo(0x1F44C), new ClassicEmojiItemInfo(0x1F44D),
                    new ClassicEmojiItemInfo(-1),
                    /*9个：*/
                    new ClassicEmojiItemInfo(0x1F64F), new ClassicEmojiItemInfo(0x1F4AA), new ClassicEmojiItemInfo(0x1F47F), new ClassicEmojiItemInfo(0x1F47B), new ClassicEmojiItemInfo(0x1F49D), new ClassicEmojiItemInfo(0x1F381), new ClassicEmojiItemInfo(0x1F382), new ClassicEmojiItemInfo(0x1F388), new ClassicEmojiItemInfo(0x1F4B0),
                    new ClassicEmojiItemInfo(-1)
            );

    //有优GIF
    public static List<GifEmotionItemInfo> youyouEmotion =
            Arrays.asList(
                    /*gif图名称;描述;表情类型*/
                    new GifEmotionItemInfo("im_emoji_youyou_thanks", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_thanks), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_ok", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_all_right), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_smile", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_smile), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_dianzan", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_like), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_bye", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_bye), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_moe", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_acting_cute), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_hi", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_hi), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_holdon", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_hold_on), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_shock", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_shock), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_please", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_please), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_heihei", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_heyhey), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_jiong", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_jiong), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_hahaha", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_hahaha), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_pu", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_smirking), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_weiqu", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_wronged), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_cahan", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_sweat), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_chu", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_muah), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_hug", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_hug), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_wua", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_cry), "youyou"),
                    new GifEmotionItemInfo("im_emoji_youyou_sign", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_helpless), "youyou")
            );

    /**
     * 模拟一次delete按键事件
     *
     * @param editText
     */
    public static void backspace(EditText editText) {
        if (editText != null) {
            // Sends only a key-down for KEYCODE_DEL, with zero times and repeat count, flagged as
            // coming from the soft keyboard. No key-up follows, and a null EditText is ignored.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            editText.dispatchKeyEvent(event);
        }
    }

    //表情集目录
    public static String getEmotionFolder(String type) {
        // For type "youyou" this yields emotionPath + "youyou" + separator, and every path helper
        // below starts from it.
        return emotionPath + type + File.separator;
    }

    //gif路径
    public static String getEmotionPath(String emoName, String emoFolderName) {
        // For example, ("im_emoji_youyou_ok", "youyou") gives the youyou folder plus
        // "im_emoji_youyou_ok.gif".
        return getEmotionFolder(emoFolderName) + emoName + ".gif";
    }

    //gif图封面
    public static String getEmotionCoverPath(String emoName, String emoFolderName) {
        // Uses the same folder and base name as the GIF, with "_cover.png" in place of ".gif".
        return getEmotionFolder(emoFolderName) + emoName + "_cover.png";
    }

    //全部gif图集合
    public static String getEmotionZipPath(String emoFolderName) {
        // The zip is named after its own folder, so "youyou" maps to youyou/youyou.zip inside
        // emotionPath.
        return getEmotionFolder(emoFolderName) + emoFolderName + ".zip";
    }

    //表情集是否被删除了
    public static boolean needLoadAll(String emoFolderName) {
        File emotionZipFile = new File(getEmotionZipPath(emoFolderName));
        // Only the zip's presence is checked and extracted files are not looked at. A pack whose
        // zip was removed by deleteZipEmotion therefore reports true even while its GIFs are still
        // on disk.
        if (emotionZipFile == null || !emotionZipFile.exists()) {//提示下载
            return true;
        }
        return false;
    }

    /**
     * Extracts the pack's own zip, getEmotionZipPath(emoName), into getEmotionFolder(emoName),
     * which is the same folder that holds the zip.
     */
    public static void unZipEmotion(final String emoName, final ResultCallBack callBack) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Starts as SUCCESS and becomes FAILED only when unZipFile throws IOException.
                ResultCallBack.StatusCode result = ResultCallBack.StatusCode.SUCCESS;
                File emotionZipFile = new File(getEmotionZipPath(emoName));
                File unZipFolder = new File(getEmotionFolder(emoName));
                try {
                    FileUtil.unZipFile(emotionZipFile, unZipFolder);
                } catch (IOException e) {
                    result = ResultCallBack.StatusCode.FAILED;
                    e.printStackTrace();
                }
                final ResultCallBack.StatusCode finalResult = result;
                // The callback runs on the UI thread with null for its other two arguments, and a
                // null callback is skipped.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onResult(finalResult, null, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the overload above, emoUrl is used directly as the local file path of the zip, and
     * only the target folder comes from emoFolderName.
     */
    public static void unZipEmotion(final String emoUrl, final String emoFolderName, final ResultCallBack callBack) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ResultCallBack.StatusCode result = ResultCallBack.StatusCode.SUCCESS;
                File emotionZipFile = new File(emoUrl);
                File unZipFolder = new File(getEmotionFolder(emoFolderName));
                try {
                    FileUtil.unZipFile(emotionZipFile, unZipFolder);
                } catch (IOException e) {
                    result = ResultCallBack.StatusCode.FAILED;
                    e.printStackTrace();
                }
                final ResultCallBack.StatusCode finalResult = result;
                // Reports back in the same way as the first overload: SUCCESS or FAILED on the UI
                // thread, with a null callback skipped.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onResult(finalResult, null, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes only the pack's zip, on a background thread, and returns before the delete is done.
     * Once the file is gone, needLoadAll reports true for that pack.
     */
    public static void deleteZipEmotion(final String emoFolderName) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFileFromSdcard(EmoUtils.getEmotionZipPath(emoFolderName));
            }
        });
    }
}
