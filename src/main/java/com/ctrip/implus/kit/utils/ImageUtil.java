/*
 * Image helpers for chat messages. They read image dimensions without decoding pixels, size
 * thumbnail previews to a fixed range of screen-width ratios, and detect GIFs. They also choose
 * between a sender's local file and the remote URL, and build the destination path for an upload
 * thumbnail. The cache folder is resolved once, when the class loads, from the Context held by
 * ContextHolder.
 */
package com.ctrip.implus.kit.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Evaluated at class load, so ContextHolder must already hold a Context before any ImageUtil
     * member is used; the folder is implus under the external cache directory, or the internal
     * one.
     */
    private static String FOLDER = getCacheRoot() + "/implus";

    private static File getCacheRoot() {
        File dir = ContextHolder.getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        if (dir == null) {
            dir = ContextHolder.getContext().getCacheDir();
        }
        return dir.getAbsoluteFile();
    }


    //返回图片的尺寸
    public static int[] decodeBound(String filePath) {
        // inJustDecodeBounds makes BitmapFactory fill only outWidth and outHeight without
        // allocating a bitmap; if the file cannot be decoded, the outputs are typically -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int[] res = new int[2];
        res[0] = options.outWidth;
        res[1] = options.outHeight;
        return res;
    }

    /**
     * 不加载图片到内存的情况下读取图片的尺寸
     *
     * @param file 图片文件
     * @return 长度为2的int型数组，0为宽，1为高
     */
    public static int[] decodeBound(File file) {
        // Starts at {0, 0} so a missing file yields zero size rather than an exception.
        int[] size = {0, 0};
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            size = decodeBound(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return size;
    }

    /**
     * 不加载图片到内存的情况下读取图片的尺寸
     *
     * @param is 图片输入流
     * @return 长度为2的int型数组，0为宽，1为高
     */
    public static int[] decodeBound(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        int[] res = new int[2];
        res[0] = options.outWidth;
        res[1] = options.outHeight;
        return res;
    }

    /**
     * 根据原始图片的大小来计算缩略图预览图的显示尺寸
     * 显示规则：
     * <p>
     * 1、首先要满足比例
     * <p>
     * 2、其次判断以哪个为主 width or height:
     * （1）最小边即小于图片固定最小边时，以最小边为基数，确定显示的宽高
     * （2）最大边即大于图片固定最大边时，以最大边为基数，确定显示的宽高
     * <p>
     * 3、调整合适的边后，如果另一边有越界，则调整到指定的界限
     *
     * @param wOrg 原始图片宽度
     * @param hOrg 原始图片高度
     * @return 返回经过指定规则调整后的图片显示尺寸
     */
    public static ImageUtil.ImageSize getThumbnailDisplaySize(float wOrg, float hOrg) {

        // Both bounds scale with screen width; on a 1080-pixel-wide screen minEdge is 337 and
        // maxEdge is 556 after truncation.
        float minEdge = getImageMinEdge();
        float maxEdge = getImageMaxEdge();

        ImageSize imageSize;

        // Unknown or invalid sizes fall back to a square of the minimum edge, 337 by 337 in the
        // 1080 example.
        if (wOrg <= 0f || hOrg <= 0f) {  // 原始宽高中有一个小于等于0，不做处理
            imageSize = new ImageSize((int) minEdge, (int) minEdge);

        } else {

            float min, max;
            boolean widthSmaller;

            // Equal sides take the else branch, so a square image is treated as width-smaller;
            // both sides are equal, so the result is the same either way.
            if (hOrg < wOrg) {  // 宽度更大
                widthSmaller = false;
                min = hOrg;
                max = wOrg;

            } else {  // 高度更大或者相等
                widthSmaller = true;
                min = wOrg;
                max = hOrg;

            }

            // Raising the short side takes priority; 100 by 400 scales by 3.37 to min 337, and max
            // 1348 is clamped to 556, giving 337 by 556, so the ratio is not kept when clamping.
            if (min < minEdge) {  // 最小边小于限制的最小边时，等比例计算最大边的尺寸
                float scale = minEdge / min;
                min = minEdge;

                if (max * scale > maxEdge) {  // 等比重新计算得到的最大边长尺寸也超过了限制的最大边，则直接取限制的最大边
                    max = maxEdge;
                } else {
                    max = max * scale;
                }

            } else if (max > maxEdge) {  // 最大边超过最大边的限制时，等比例计算最小边的尺寸
                float scale = maxEdge / max;
                max = maxEdge;

                if (min * scale < minEdge) {  // 等比计算出来的最小边尺寸也小于限制的最小边，直接取限制的最小边
                    min = minEdge;
                } else {
                    min = min * scale;
                }
            }

            float width, height;

            if (widthSmaller) {
                width = min;
                height = max;
            } else {
                width = max;
                height = min;
            }

            // Truncating casts can drop up to one pixel from each side.
            imageSize = new ImageSize((int) width, (int) height);

        }

        return imageSize;
    }

    public static class ImageSize {
        public int width = 0;
        public int height = 0;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The decoded MIME type is checked first, so a GIF with another extension is still caught;
     * otherwise the text after the last dot is compared case-insensitively, so "a/b.GIF" returns
     * true.
     */
    public static boolean isGif(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outMimeType != null && options.outMimeType.contains("gif")) {
            return true;
        }
        // With no dot, lastIndexOf gives -1 and the whole path is compared, which matches only
        // when the path is exactly gif in any case.
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);

        if(TextUtils.isEmpty(fileType)) {
            return false;
        }
        if (!fileType.toLowerCase().equals("gif")) {
            return false;
        }
        return true;
    }

    // MAX边
    private static int getImageMaxEdge() {
        return (int) (0.515625 * DensityUtils.getScreenWidth());  // 固定比例
    }

    // MIN边
    private static int getImageMinEdge() {
        return (int) (0.3125 * DensityUtils.getScreenWidth());  // 固定比例
    }

    /**
     * 区分发送者，获取图片的显示路径或网络地址
     *
     * @param localPath 本地路径
     * @param remoteUrl 网络地址
     * @param senderUID 发送者UID
     * @return 图片的显示路径或网络地址
     */
    public static String getImageMessageUrl(String localPath, String remoteUrl, String senderUID) {

        // The sender is compared with the logged-in uid ignoring case. The local path wins only
        // for the user's own messages whose file still exists; everything else returns remoteUrl
        // unchanged.
        String myUID = IMPlusAccountManager.getInstance().getUid();

        if (!TextUtils.isEmpty(senderUID)
                && senderUID.equalsIgnoreCase(myUID)
                && !TextUtils.isEmpty(localPath)) {
            // 如果是自己发送的，则优先显示本地图片

            File file = new File(localPath);
            if (file.exists()) {
                remoteUrl = localPath;
            }
        }

        return remoteUrl;
    }

    /**
     * Uses one millisecond timestamp for both the subfolder and the file name,
     * imgTmp<ms>/thumbnail_img_<ms>.jpg under FOLDER, and returns whatever path the SDK's
     * createThumbnail reports.
     */
    public static String createUploadImage(String orgFilePath) {
        String time = String.valueOf(System.currentTimeMillis());
        String imageThumb = ImageUtil.FOLDER + File.separator + "imgTmp" + time + File.separator + "thumbnail_img_" + time + ".jpg";
        String thumbnailImagePath = ctrip.android.imlib.sdk.utils.ImageUtil.createThumbnail(orgFilePath, imageThumb);
        return thumbnailImagePath;
    }
}
