/*
 * Extracts a zip archive entry by entry into a target folder, creating folders as needed and
 * overwriting existing files. Before anything is written, each entry's resolved path is checked
 * against the target folder.
 */
package com.nornetec.android.srm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressFile {

    /**
     * Unpacks the zip file into outDir, replacing files of the same name.
     */
    public static void unzip(String zipPath, String outDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // Both paths are made canonical, so "..", "." and symbolic links are resolved
                // before comparing.
                String base = new File(outDir).getCanonicalPath();
                String path = target.getCanonicalPath();
                // Example: with base "/data/out", the entry "../x" resolves to "/data/x" and
                // throws. Adding the separator stops "/data/out2/x" from passing as a prefix
                // match. Files written before the throw stay on disk.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can arrive without a preceding directory entry, so the parent folders
                // are created for every file.
                target.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(target);
                try {
                    int len;
                    // zis.read returns -1 at the end of the current entry only, so each file gets
                    // exactly its own bytes.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
