/*
 * Handles file paths and content for file messages: naming and sizing files, deciding which types
 * may be sent, copying streams, unpacking archives and turning picked content uris into local
 * paths. The name helpers go through getFileNameWithSuffix, which strips a URL's query and
 * fragment before taking the last segment. getFileType and getFileName then split that segment at
 * its last dot. getPathFromContentUri relies on copyFile to write a cache copy when the provider
 * offers no usable path. copyFile closes both streams on success and on failure.
 */
package com.ctrip.implus.kit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * IM working folder on external storage, ending with a separator.
     */
    public static final String FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Ctrip" + File.separator + "im" + File.separator;

    /**
     * Public pictures folder, where saved images become visible to gallery apps.
     */
    public static final String MEDIA_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    /**
     * File types that can be sent as file messages.
     */
    private static final List<String> SEND_FILE_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "pdf", "ppt", "pptx", "txt");

    public static boolean isFileExist(String path) {
        // An empty or null path counts as missing without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Gives 0 both for a missing file and for an empty one, so the result cannot tell them
        // apart.
        return file.exists() ? file.length() : 0;
    }

    /**
     * 1023 gives "1023B", 2048 gives "2.00KB", then MB and GB likewise.
     */
    public static String formatFileSize(long size) {
        // Two fixed decimals; e.g. 1536 becomes 1536 / 1024 = 1.5, printed as 1.50KB.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // Reached for sizes from 1 MB up to just below 1 GB; the int product 1024 * 1024 *
            // 1024 is 1073741824, which fits in an int.
            return df.format(size / (1024d * 1024)) + "MB";
        }
        // Sizes of 1073741824 bytes and up end here; e.g. 3221225472 gives 3.00GB.
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * Extension after the last dot, lower-cased; "" when there is none.
     */
    public static String getFileType(String path) {
        String name = getFileNameWithSuffix(path);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A name with a trailing dot, such as "notes.", or with no dot, such as "readme", has no
        // type.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public static boolean canSendFile(String type) {
        // The check is case-insensitive, so "PDF" passes like "pdf"; any type outside the list,
        // such as an image type, returns false.
        return !TextUtils.isEmpty(type) && SEND_FILE_TYPES.contains(type.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Last path segment without its extension; query and fragment of a URL are dropped first.
     */
    public static String getFileName(String path) {
        String name = getFileNameWithSuffix(path);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps dot-leading names whole: ".bashrc" stays ".bashrc", while "a.tar.gz"
        // becomes "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path;
        // The query is cut first, so "/x/f.doc?v=2#top" loses "?v=2#top" in one step and leaves
        // "/x/f.doc".
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        // Only '/' separates segments; a path without one is returned whole.
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /**
     * MIME type for an extension, the any-type pattern when unknown.
     */
    public static String generateFileMediaType(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return "*/*";
        }
        // The extension is lowered before lookup; e.g. "PDF" maps to application/pdf.
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType.toLowerCase(Locale.ENGLISH));
        return mime == null ? "*/*" : mime;
    }

    /**
     * Copies and closes both streams; false when the copy failed.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Buffered output is pushed out before success is reported.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each close has its own try, so a failing close of in still lets out be closed; close
            // errors never change the returned result.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean deleteFileFromSdcard(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false both when the file is absent and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Unpacks every entry of zipFile under folder, creating folders as needed. Entries that would
     * land outside folder are refused.
     */
    public static void unZipFile(File zipFile, File folder) throws IOException {
        // The target folder must exist or be created before any entry is read.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can not create folder " + folder);
        }
        // The canonical root ends with a separator, so a sibling folder such as "out2" cannot pass
        // the prefix test for "out".
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Canonical paths collapse ".." parts, so an entry such as "../x" resolves outside
                // root and aborts the unpack with an IOException; files already written stay.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here because an archive need not list a folder
                    // entry before the files inside it.
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
                // read returns -1 at the end of each entry, which ends the copy loop; closeEntry
                // then moves on to the next one.
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * File path behind a picked uri: file uris give their path, MediaStore uris their DATA column,
     * and other content uris are copied into the cache folder under their display name.
     */
    public static String getPathFromContentUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // file uris already hold a path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        Cursor cursor = null;
        try {
            // A null projection returns every column, so both DATA and DISPLAY_NAME can be looked
            // for on the first row.
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    // The DATA path is returned only when a file really exists there; otherwise
                    // the display name is used for a copy.
                    if (!TextUtils.isEmpty(data) && new File(data).exists()) {
                        return data;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged; the copy below still runs, with the last path segment
            // as the fallback name.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(displayName)) {
            // Fallback name used when the provider gave none.
            displayName = uri.getLastPathSegment();
        }
        // The external cache is preferred, and the internal cache is used when it is unavailable;
        // mkdirs does no harm when the folder already exists.
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "implus" + File.separator + "upload");
        dir.mkdirs();
        // '?' and '#' become '_': callers read the type and name from this path with
        // getFileNameWithSuffix, which would cut the name there.
        File target = new File(dir, TextUtils.isEmpty(displayName) ? "" : displayName.substring(displayName.lastIndexOf('/') + 1).replace('?', '_').replace('#', '_'));
        try {
            InputStream in = resolver.openInputStream(uri);
            // A provider may return no stream; then no path is produced.
            if (in == null) {
                return null;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (IOException e) {
                // The input is closed here because copyFile, which would close it, is never
                // reached when the target cannot be opened.
                in.close();
                throw e;
            }
            // copyFile has already closed both streams, whether it succeeded or not.
            if (!copyFile(in, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Absolute path of the cache copy; picking a file with the same display name again
        // overwrites it.
        return target.getAbsolutePath();
    }
}
