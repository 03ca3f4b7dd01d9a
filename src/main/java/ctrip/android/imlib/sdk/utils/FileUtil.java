/*
 * Derives a file's name, size and lower-case extension from a path string, and maps an extension
 * to the media type an upload uses. getFileType builds on getFileName, and its result can feed
 * generateFileMediaType. Empty or unknown input gives an empty string, zero or a generic binary
 * type rather than an exception.
 */
package ctrip.android.imlib.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * File name, size and type helpers for media messages.
 */
public class FileUtil {

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only '/' is treated as a separator: "/sdcard/a/b.mp4" gives "b.mp4", a name with no
        // slash comes back whole, and a trailing slash gives "".
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // A missing file counts as size 0, the same as an empty path.
        return file.exists() ? file.length() : 0;
    }

    /** The lower-case extension without the dot, "" when there is none. */
    public static String getFileType(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        // A dot in last place yields "", so "report." has no type while "photo.JPG" gives "jpg". A
        // leading dot counts, so ".bashrc" gives "bashrc".
        return index >= 0 && index < name.length() - 1 ? name.substring(index + 1).toLowerCase(Locale.ENGLISH) : "";
    }

    /** The media type an upload of a file with this extension is sent with. */
    public static String generateFileMediaType(String fileType) {
        if (fileType == null) {
            fileType = "";
        }
        // Locale.ENGLISH keeps lower-casing stable under locales such as Turkish; null and
        // unlisted extensions both end at application/octet-stream.
        switch (fileType.toLowerCase(Locale.ENGLISH)) {
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            case "zip":
                return "application/zip";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "amr":
                return "audio/amr";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }
}
