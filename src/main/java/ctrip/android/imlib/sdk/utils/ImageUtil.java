/*
 * Turns local image files into JPEG thumbnails and upload copies. Each creator reads the
 * dimensions with getImageOpts, decodes the file, scales or crops it, and hands the result to
 * saveBitmap2File, which lowers JPEG quality until the bytes fit a limit, writes the file and
 * recycles the bitmap. resizeBitmapPixel also recycles its input when it produces a new bitmap, so
 * callers must not reuse bitmaps passed to either. Thumbnail creators fall back to the original
 * path when saving fails, while createUploadImage returns null.
 */
package ctrip.android.imlib.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 80 * 1024;
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024;
    public static final String FILDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "ctrip";

    /**
     * The sample factor is the longer side divided by lenghtW, truncated and raised to at least 1.
     * For a 4000x3000 image and lenghtW 200 it is 20, which the decoder rounds down to the power
     * of two 16, giving about 250x187.
     */
    public static String createThumbnail(String originImagePath, String thumbnailPath, int lenghtW) {
        BitmapFactory.Options opts = getImageOpts(originImagePath);

        int sample = (int) (Math.max(opts.outWidth, opts.outHeight) / (float) lenghtW);
        if (sample <= 0) {
            sample = 1;
        }
        opts.inSampleSize = sample;
        // getImageOpts leaves inJustDecodeBounds true; without clearing it, decodeFile would
        // return null instead of a bitmap.
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(originImagePath, opts);

        if (saveBitmap2File(bmp, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return thumbnailPath;
        } else {
            return originImagePath;
        }
    }

    /**
     * 缩略图裁切规则
     * 1. 图片宽度不小于高度
     * a. 宽度大于540px，等比例缩放到540px
     * b. 宽度不大于540px，图片不改变
     * 2. 图片宽度小于高度
     * a. 宽度大于300px时，等比例缩放到宽度为300px
     * b. 宽度不大于300px时，图片不缩放
     * c. 高度大于540px，居中剪切高度为540px；否则不做处理
     */
    public static String createThumbnail(String originImagePath, String thumbnailPath) {
        BitmapFactory.Options opts = getImageOpts(originImagePath);

        int originImageWidth = opts.outWidth;
        int originImageHeight = opts.outHeight;

        Bitmap srcBitmap = null;
        // Worked through the rules above: 1080x720 is scaled by 0.5 to 540x360. 600x1600 is scaled
        // by 0.5 to 300x800, then center-cropped from y = (800 - 540) / 2 = 130 to 300x540.
        if (originImageWidth >= originImageHeight) {
            if (originImageWidth > 540) {
                int tempWidth = 540;
                float scale = tempWidth / (float) originImageWidth;
                srcBitmap = BitmapFactory.decodeFile(originImagePath);
                srcBitmap = resizeBitmapPixel(srcBitmap, 0, 0, scale, scale);
            } else {
                srcBitmap = BitmapFactory.decodeFile(originImagePath);
            }
        } else {
            int tempWidth = 300;
            int tempHeight = 540;
            if (originImageWidth > 300) {
                float scale = tempWidth / (float) originImageWidth;
                srcBitmap = BitmapFactory.decodeFile(originImagePath);
                srcBitmap = resizeBitmapPixel(srcBitmap, 0, 0, scale, scale);
            } else {
                srcBitmap = BitmapFactory.decodeFile(originImagePath);
            }
            // The crop test uses the height after any scaling, so a 250x600 image is not scaled
            // but is still cropped to 250x540.
            if (srcBitmap.getHeight() > tempHeight) {
                int retX = 0;
                int retY = (srcBitmap.getHeight() - tempHeight) / 2;
                Bitmap destBitmap = Bitmap.createBitmap(srcBitmap, retX, retY, srcBitmap.getWidth(), tempHeight, null, false);
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                srcBitmap = destBitmap;
            }
        }

        if (saveBitmap2File(srcBitmap, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return thumbnailPath;
        }
        return originImagePath;
    }

    /**
     * Decodes bounds only, so no pixels are loaded; returns a MIME type such as "image/jpeg", or
     * null for an empty path or a file the decoder cannot read.
     */
    public static String getMediaType(String path) {
        String mediaType = null;
        if (TextUtils.isEmpty(path)) {
            mediaType =
                null;
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            mediaType = opt.outMimeType;

        }
        return mediaType;
    }

    /**
     * Takes the centered square from createSquareBitmap and shrinks it to length x length only
     * when its side is at least length. For example, 1200x800 gives an 800 square, which with
     * length 200 becomes 200x200, while a 150 square is saved unchanged. A non-empty path is
     * required, since an empty one gives a null bitmap here.
     */
    public static String createSquareThumbnail(String originImagePath, String thumbnailPath, int length) {
        Bitmap destBitmap = createSquareBitmap(originImagePath);
        boolean saved;
        if (destBitmap.getWidth() < length) {
            saved = saveBitmap2File(destBitmap, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        } else {
            destBitmap = resizeBitmapPixel(destBitmap, length, length, 0, 0);
            saved = saveBitmap2File(destBitmap, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        }

        return saved ? thumbnailPath : originImagePath;
    }

    /**
     * 获取正方形Bitmap
     */
    public static Bitmap createSquareBitmap(String originImagePath) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(originImagePath)) {
            BitmapFactory.Options opts = getImageOpts(originImagePath);
            int w = opts.outWidth;
            int h = opts.outHeight;
            // The side is the shorter dimension and the offset centers the square on the longer
            // one: 1200x800 gives side 800 at x = (1200 - 800) / 2 = 200, y = 0.
            int wh = w > h ? h : w;
            int retX = w > h ? (w - h) / 2 : 0;
            int retY = w > h ? 0 : (h - w) / 2;

            bitmap = BitmapFactory.decodeFile(originImagePath);
            // A square image has zero offsets and is returned as decoded, with no copy.
            if (retX != 0 || retY != 0) {
                Bitmap destBitmap = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = destBitmap;
            }
        }

        return bitmap;
    }

    /**
     * 对本地图片进行缩放压缩
     */
    public static String createUploadImage(String originImagePath, String uploadImagePath, int maxImageFileSize) {
        // Only width is checked: images up to 1280 wide are saved as decoded, and wider ones are
        // scaled so the width is 1280, e.g. 2560x1920 by 0.5 to 1280x960. A tall narrow image
        // keeps its full height.
        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int width = opts.outWidth;
        int tempWidth = 1280;
        if (width <= tempWidth) {
            Bitmap srcBitmap = BitmapFactory.decodeFile(originImagePath);
            if (saveBitmap2File(srcBitmap, uploadImagePath, maxImageFileSize)) {
                return uploadImagePath;
            }
        } else {
            float scale = tempWidth / (float) width;
            Bitmap srcBitmap = BitmapFactory.decodeFile(originImagePath);
            Bitmap destBitmap = resizeBitmapPixel(srcBitmap, 0, 0, scale, scale);
            if (saveBitmap2File(destBitmap, uploadImagePath, maxImageFileSize)) {
                return uploadImagePath;
            }
        }
        return null;
    }

    /**
     * Center-crops an image whose long side exceeds three times the short one down to 3:1. The
     * ratio uses integer division, so 700x200 (3.5) is left uncut, while 1000x200 (5) becomes
     * 600x200 taken from x = 200. The input is recycled only when a crop is made.
     */
    private static Bitmap handleLongPicture(Bitmap destBitmap) {
        int width = destBitmap.getWidth();
        int height = destBitmap.getHeight();
        Bitmap bitmap = destBitmap;
        if (width > height) {
            if (width / height > 3) {
                int tempwidth = height * 3;
                int retx = (width - tempwidth) / 2;
                bitmap = Bitmap.createBitmap(destBitmap, retx, 0, tempwidth, height, null, false);
                if (destBitmap != null && !destBitmap.isRecycled()) {
                    destBitmap.recycle();
                }
            }
        } else {
            if (height / width > 3) {
                int tempheight = width * 3;
                int rety = (height - tempheight) / 2;
                bitmap = Bitmap.createBitmap(destBitmap, 0, rety, width, tempheight, null, false);
                if (destBitmap != null && !destBitmap.isRecycled()) {
                    destBitmap.recycle();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap resizeBitmapPixel(Bitmap oldBitmap, int newWidth, int newHeight, float fw, float fh) {
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        float scaleWidth = fw;
        float scaleHeight = fh;
        // Explicit target sizes win only when both are non-zero; for example, 800x800 to 200x200
        // gives factors of 0.25. Otherwise fw and fh are used, and a zero factor leaves that axis
        // at scale 1.
        if (newWidth != 0 && newHeight != 0) {
            scaleWidth = newWidth / (float) oldWidth;
            scaleHeight = newHeight / (float) oldHeight;
        }
        if (scaleWidth == 0)
            scaleWidth = 1;
        if (scaleHeight == 0)
            scaleHeight = 1;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbm = Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        // createBitmap may hand back the source itself when nothing changes, so the old bitmap is
        // recycled only when a distinct one was produced.
        if (oldBitmap != null && !oldBitmap.isRecycled() && newbm != oldBitmap) {
            oldBitmap.recycle();
        }
        return newbm;
    }

    /**
     * Reads only the header, filling outWidth, outHeight and outMimeType. inJustDecodeBounds is
     * left true, so a caller reusing these options to decode pixels must set it false first, as
     * createThumbnail does.
     */
    public static BitmapFactory.Options getImageOpts(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        return opts;
    }

    /**
     * A limit of zero or less falls back to DEFAULT_MAX_UPLOAD_SIZE; the bitmap is recycled
     * whether the write succeeds or fails, and false is returned only on an IOException while
     * writing.
     */
    public static boolean saveBitmap2File(Bitmap img, String path, int maxFileSize) {
        int maxSize = maxFileSize <= 0 ? DEFAULT_MAX_UPLOAD_SIZE : maxFileSize;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 20 while the bytes exceed the limit, trying 80, 60, 40, 20 and 0; at 0
        // the loop stops and that output is written even if it is still too large. For example,
        // 500 KB at 100, 260 KB at 80 and 180 KB at 60 under a 200 KB limit writes the quality-60
        // bytes.
        while (baos.size() > maxSize && quality > 0) {
            quality -= 20;
            baos.reset();
            img.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File imageFile = new File(path);
        File parentDir = new File(imageFile.getParent());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(imageFile));
            out.write(baos.toByteArray());
            out.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                baos.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            if (!img.isRecycled()) {
                img.recycle();
            }
        }
        return true;
    }

    /**
     * Reads the file into an array sized by available() and returns it as Base64 without line
     * breaks; an empty path or any exception gives "".
     */
    public static String getImageStr(String imgFilePath) {
        if (!TextUtils.isEmpty(imgFilePath)) {
            InputStream in = null;
            byte[] data = null;
            try {
                in = new FileInputStream(imgFilePath);
                data = new byte[in.available()];
                in.read(data);
                in.close();

                return Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Maps a saved thumbnail's size to the suffix for the createThumbnail rules, checked in order:
     * 540x360 gives "_W_540_0", 300x540 or 250x540 give "_R_300_540", 300x400 gives "_W_300_0",
     * 400x300 gives "_W_540_0" and 200x400 gives "_W_0_540".
     */
    public static String getThumbnailSizeForServer(String thumPath) {
        BitmapFactory.Options opt = getImageOpts(thumPath);
        int tempWidth = opt.outWidth;
        int tempHeight = opt.outHeight;
        String thumbStr;
        if (tempWidth == 540) {
            thumbStr = "_W_540_0";
        } else if (tempWidth == 300 && tempHeight == 540) {
            thumbStr = "_R_300_540";
        } else if (tempWidth < 300 && tempHeight == 540) {
            thumbStr = "_R_300_540";
        } else if (tempWidth == 300) {
            thumbStr = "_W_300_0";
        } else if (tempWidth >= tempHeight) {
            thumbStr = "_W_540_0";
        } else {
            thumbStr = "_W_0_540";
        }
        return thumbStr;
    }

}
