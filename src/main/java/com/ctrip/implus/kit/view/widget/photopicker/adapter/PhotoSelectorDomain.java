/*
 * Queries the MediaStore external image table on a background thread and posts the outcome to a
 * listener through ThreadUtils.runOnUiThread. getReccent and getAlbum both go through loadPhotos,
 * which returns image paths newest first, capped at RECENT_LIMIT for the recent list and uncapped
 * for an album. updateAlbum makes one pass over all images to build per-bucket counts, led by an
 * entry with an empty name that covers every image. A single instance, built lazily by
 * getInstance, holds the application context and its ContentResolver, which every query shares.
 */
package com.ctrip.implus.kit.view.widget.photopicker.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ctrip.implus.kit.view.widget.photopicker.view.AlbumFragment;
import com.ctrip.implus.kit.view.widget.photopicker.view.PhotoSelectFragment;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore off the UI thread and hands the results to the
 * listener on the UI thread: the latest images, one album's images, or the list of albums (the
 * first entry, with an empty name, being "latest photos" with all images).
 */
public class PhotoSelectorDomain {

    /**
     * Cap on the recent list; loadPhotos stops once this many images have passed its filters, so
     * rows skipped for a zero size or a missing file don't count toward it.
     */
    private static final int RECENT_LIMIT = 100;
    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static PhotoSelectorDomain instance;
    private final ContentResolver resolver;
    private final Context context;

    private PhotoSelectorDomain(Context context) {
        // Holding the application context means the singleton keeps no Activity alive; the given
        // context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
    }

    /**
     * synchronized so two threads calling at once can't both see null and build two instances.
     */
    public static synchronized PhotoSelectorDomain getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoSelectorDomain(context);
        }
        return instance;
    }

    /**
     * A null album leaves the query unfiltered and the limit is 100, so the listener gets at most
     * the 100 newest images that exist on disk.
     */
    public void getReccent(final PhotoSelectFragment.OnLocalReccentListener listener) {
        loadPhotos(null, RECENT_LIMIT, listener);
    }

    /**
     * A limit of -1 fails the limit > 0 test in loadPhotos, so every matching image is returned; a
     * null or empty name also drops the filter, giving all images with no cap.
     */
    public void getAlbum(String name, final PhotoSelectFragment.OnLocalReccentListener listener) {
        loadPhotos(name, -1, listener);
    }

    /**
     * Builds an optional bucket-name filter, reads DATA and SIZE newest first, keeps rows with a
     * positive size and a path to an existing file, and posts the list to the listener on the UI
     * thread. If the query throws, the exception is printed and whatever was collected so far,
     * possibly an empty list, is still delivered.
     */
    private void loadPhotos(final String album, final int limit, final PhotoSelectFragment.OnLocalReccentListener listener) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoModel> photos = new ArrayList<>();
                String selection = null;
                String[] args = null;
                // An empty or null album selects every image; otherwise the name is bound as the ?
                // argument rather than joined into the SQL text.
                if (!TextUtils.isEmpty(album)) {
                    selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
                    args = new String[]{album};
                }
                Cursor cursor = null;
                try {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE},
                            selection, args, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                    // query may return null, which this check treats like an empty result.
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Column 0 is DATA and 1 is SIZE, matching the projection order; changing
                        // the projection means changing these indexes.
                        if (cursor.getLong(1) > 0 && path != null && new File(path).exists()) {
                            photos.add(new PhotoModel(path));
                            // Counted after filtering: if 5 of the first 105 rows are skipped, the
                            // loop stops after reading row 105.
                            if (limit > 0 && photos.size() >= limit) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the cursor is released also when reading throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // photos is not changed after this point, so the UI-thread runnable reads a
                // finished list.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPhotoLoaded(photos);
                        }
                    }
                });
            }
        });
    }

    /**
     * Counts images per bucket in one pass over all images, newest first, and delivers a list
     * whose first entry is checked, has an empty name and the total count, followed by one entry
     * per bucket in the order each bucket was first met.
     */
    public void updateAlbum(final AlbumFragment.OnLocalAlbumListener listener) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumModel> albums = new ArrayList<>();
                // LinkedHashMap keeps buckets in first-seen order; since rows come newest first,
                // the bucket holding the newest image is listed first.
                Map<String, AlbumModel> byName = new LinkedHashMap<>();
                AlbumModel all = null;
                Cursor cursor = null;
                try {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE},
                            null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String name = cursor.getString(1);
                        // Rows with a size of zero or less, or no path, are left out of every
                        // count; this pass does not check that the file exists.
                        if (cursor.getLong(2) <= 0 || path == null) {
                            continue;
                        }
                        // The first kept row is the newest image, so its path is the one given to
                        // the all-images entry.
                        if (all == null) {
                            all = new AlbumModel("", 0, path);
                        }
                        all.increaseCount();
                        // An image with no bucket name still counts toward the total but joins no
                        // bucket entry.
                        if (name == null) {
                            continue;
                        }
                        AlbumModel model = byName.get(name);
                        if (model == null) {
                            // A new bucket starts at count 0 with the path of its first, newest,
                            // image; increaseCount just below brings it to 1.
                            model = new AlbumModel(name, 0, path);
                            byName.put(name, model);
                        }
                        model.increaseCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The empty name stands for "latest photos", which PhotoSelectFragment loads as the recent list.
                AlbumModel latest = new AlbumModel("", all == null ? 0 : all.getCount(), all == null ? null : all.getRecent());
                latest.setCheck(true);
                albums.add(latest);
                albums.addAll(byName.values());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAlbumLoaded(albums);
                        }
                    }
                });
            }
        });
    }
}
