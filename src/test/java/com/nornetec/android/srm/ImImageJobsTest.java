/*
 * Runs three Robolectric UI tests of the chat's image features: picking an album photo, taking a
 * camera photo, and opening then saving a received image. Before each test, openChat starts an
 * ImStandIn server with two agents and a group, opens the web app and follows its intent into the
 * group chat; destroy logs out afterwards. The tests drive the chat's views and hand each
 * started-for-result intent back by hand. They check both the upload stored on the server and the
 * image bubbles in the chat list. Helpers build JPEGs and serve an in-memory media store, and
 * shadows redo Fresco's native memory and JPEG transcoding in Java.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.view.gallery.ImageBrowserActivity;
import com.ctrip.implus.kit.view.widget.photopicker.view.PhotoPickerActivity;
import com.ctrip.standin.ImStandIn;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import static com.nornetec.android.srm.ImJobsTest.texts;
import static com.nornetec.android.srm.ImJobsTest.waitFor;
import static com.nornetec.android.srm.ImMediaJobsTest.i18n;
import static com.nornetec.android.srm.ImMediaJobsTest.startedForResult;
import static com.nornetec.android.srm.ImMediaJobsTest.tapMoreAction;
import static com.nornetec.android.srm.ImMediaJobsTest.views;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM kit's image jobs from the app's start (bridge initArouseSessionViewIM, the IM home, a
 * group chat), against the IM stand-in's gateway, XMPP and image upload host: agent1 is driven
 * through the app, agent2 through the stand-in. Native graphics: the IM SDK reads an image's
 * type from BitmapFactory's outMimeType and Fresco decodes into reused bitmaps (inBitmap), which
 * only Robolectric's native BitmapFactory does. What Fresco's own native libraries do on a device
 * is done by the shadows at the end of the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ImImageJobsTest.ShadowNativeMemoryChunk.class, ImImageJobsTest.ShadowNativeJpegTranscoder.class,
        ImImageJobsTest.ShadowNativeJpegTranscoderSoLoader.class},
        instrumentedPackages = {"com.facebook.imagepipeline.memory", "com.facebook.imagepipeline.nativecode"})
public class ImImageJobsTest {
    // Counts runs in this JVM so each test logs in a fresh agent name, e.g. "agent1i1", then
    // "agent1i2".
    private static int runs;
    private String me;
    private ImStandIn im;
    private WebActivity web;
    private String group;
    private FragmentActivity chat;
    private View root;

    // Order matters: the server, agents, group and first message exist before the web app opens,
    // so the chat has history to show.
    @Before
    public void openChat() throws Exception {
        // Setting the system property im.log to true sends Robolectric's log output to standard
        // out.
        if (Boolean.getBoolean("im.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        im = ImStandIn.start();
        // The first agent is named by the run counter; agent2 keeps a fixed name and is reached
        // later through XmppPeer.
        me = "agent1i" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two");
        // The group holds both agents, so messages sent by me are delivered to agent2 and the
        // reverse.
        group = im.addGroup("Order 3003", 1, "B2C", me, "agent2");
        im.addMessage(group, "agent2", 0, "a photo of the room please");

        // as on a device, the public folders (Pictures) lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        Intent chatIntent = WebTestSupport.imGroupChatIntent(web, me, "Order 3003");
        chat = WebTestSupport.follow(chatIntent);
        root = chat.getWindow().getDecorView();
        // Seeing agent2's seeded message proves the chat list loaded history; the next wait holds
        // until me is logged into the server.
        assertTrue("the chat is open", waitFor(() -> texts(messages()).contains("a photo of the room please")));
        assertTrue(waitFor(() -> im.online(me)));
    }

    // Logs me out of the server through the web app after every test, pass or fail.
    @After
    public void destroy() throws Exception {
        WebTestSupport.imLogout(web, im, me);
    }

    /**
     * A photo from the album (MediaStore) is picked in the more panel's picture action,
     * uploaded to the image host and sent; agent2 receives it.
     */
    @Test
    public void albumPhotoIsPickedUploadedAndSent() throws Exception {
        // Pictures resolves under external storage because of the redirect set in openChat.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "room.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg(64, 48));
        // Registers the provider under the media store's authority, so the picker's image queries
        // read these rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, photo.getPath());
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Pictures");
        // The row carries the file's real length and a date in seconds, matching the columns the
        // provider's table declares.
        row.put(MediaStore.Images.ImageColumns.SIZE, photo.length());
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Storage access is granted before the tap, so the picture action can reach the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tapMoreAction(root, R.string.key_implus_picture);
        // Robolectric does not start activities itself: the test takes the intent, checks its
        // target and builds the picker from it.
        ShadowActivity.IntentForResult pick = startedForResult(chat);
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gv_photos_ar);
        // Exactly one child means the picker found the single row inserted above.
        assertTrue("the picker lists the album's photo", waitFor(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.cb_photo_RL).performClick();
        picker.findViewById(R.id.selected_send_btn).performClick();
        assertTrue(picker.isFinishing());

        // agent2 connects before the result is delivered, so it is online when the message goes
        // out; the try block closes its connection.
        try (XmppPeer agent2 = new XmppPeer("agent2", "t2")) {
            assertTrue(waitFor(() -> im.online("agent2")));
            // Feeds the picker's result into the chat as if the picker had returned, which starts
            // the upload and send.
            shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertTrue("the image message reaches the server", waitFor(() -> last(group).contains("image.fat.example")));
            // The last body is a JSON object whose url field names the uploaded file; the server's
            // copy must decode as the original 64x48.
            String url = new JSONObject(last(group)).getString("url");
            assertImage(im.stored(url), 64, 48);
            // Slashes in the received text appear escaped as \/, so the URL is escaped the same
            // way before searching.
            assertTrue("delivered to agent2", waitFor(() -> agent2.received.toString().contains(url.replace("/", "\\/"))));
        }
        // Exactly one image bubble: the sent photo, with no duplicate.
        assertTrue("the bubble joins the chat", waitFor(() -> views(messages(), R.id.chat_message_image).size() == 1));
    }

    /**
     * The more panel's camera action (camera and storage granted) has the camera write
     * into public Pictures through the FileProvider; the photo is scaled down, uploaded and sent.
     */
    @Test
    public void cameraPhotoIsTakenUploadedAndSent() throws Exception {
        // Both permissions are granted up front, so the camera action fires its capture intent
        // rather than asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapMoreAction(root, R.string.key_implus_take_photo);
        ShadowActivity.IntentForResult shot = startedForResult(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must belong to the app's FileProvider; the test writes the photo through
        // it as a camera would.
        assertEquals(chat.getPackageName() + ".fileprovider", output.getAuthority());
        // the camera app writes its photo where the app asked
        try (OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(1600, 1200));
        }
        // The result intent is empty because the photo is already at EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        assertTrue("the photo reaches the server", waitFor(() -> last(group).contains("image.fat.example")));
        // A 1600x1200 capture must arrive as 800x600, which checks that the app scaled it before
        // uploading.
        assertImage(im.stored(new JSONObject(last(group)).getString("url")), 800, 600);
        assertTrue(waitFor(() -> views(messages(), R.id.chat_message_image).size() == 1));
    }

    /**
     * Agent2's image bubble opens the image browser, which loads it through Fresco; a long
     * press saves it from Fresco's disk cache to FileUtil.MEDIA_FOLDER/implus.
     */
    @Test
    public void receivedImageOpensInTheBrowserAndIsSaved() throws Exception {
        byte[] bytes = jpeg(64, 48);
        // Stores the bytes on the server's image host and returns the URL they are served from.
        String url = im.addFile("image.fat.example", bytes, "image/jpeg");
        // agent2 sends a type 1 body carrying the image and thumbnail URLs and its size, which the
        // chat shows as an image bubble.
        im.send("agent2", group, 1, "{\"url\":\"" + url + "\",\"thumbUrl\":\"" + url + "\",\"width\":64,\"height\":48}");
        assertTrue(waitFor(() -> views(messages(), R.id.chat_message_image).size() == 1));
        views(messages(), R.id.chat_message_image).get(0).performClick();

        // The bubble's click starts the browser; the test takes that intent and builds the
        // activity itself.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), next.getComponent().getClassName());
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, next).setup().get();
        assertTrue("the browser shows a page", waitFor(() -> views(browser.getWindow().getDecorView(), R.id.page_image).size() == 1));
        assertTrue("Fresco fetched the image into its disk cache",
                waitFor(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(url))));

        ImageView page = (ImageView) views(browser.getWindow().getDecorView(), R.id.page_image).get(0);
        // A 64-pixel-wide bitmap shows Fresco decoded the full image, not a placeholder.
        assertTrue("the browser shows the image", waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 64));
        // A long press: ACTION_DOWN, then up to 3000 ms for the confirm dialog to show, then
        // ACTION_UP at the same point with the same down time.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        // The wait's result is not checked; the dialog text assertion fails instead if no dialog
        // appeared.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(i18n(R.string.key_implus_save_picture_confirm), String.valueOf(((TextView) ask.findViewById(R.id.content)).getText()));
        ask.findViewById(R.id.confirm).performClick();
        assertEquals(i18n(R.string.key_implus_save_picture_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(FileUtil.MEDIA_FOLDER, "implus").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        // Byte-for-byte equal to what was served, so the file is copied from the disk cache, not
        // re-encoded.
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
        // Takes the newest broadcast, which must carry the saved file's URI so the gallery can
        // index it.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("the gallery is told of it", Uri.fromFile(saved[0]), scan.getData());
    }

    // ---- helpers ----

    /** A photo as a camera or gallery holds it: a JPEG of the given size. */
    private static byte[] jpeg(int width, int height) throws Exception {
        // Left half one color, right half another, so the JPEG is not a flat fill and decodes to
        // the exact size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0x3366cc : 0xffcc33);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void assertImage(byte[] bytes, int width, int height) throws Exception {
        assertNotNull("uploaded", bytes);
        // ImageIO.read returns null for bytes it cannot decode, which the next assertion reports.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertNotNull("a decodable image was uploaded", image);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }

    // Returns "" when the conversation has no bodies, so contains() checks in waits stay false
    // instead of failing.
    private String last(String conv) {
        List<String> bodies = im.bodies(conv);
        return bodies.isEmpty() ? "" : bodies.get(bodies.size() - 1);
    }

    /** The device's media store as the picker reads it: image rows (path, album, size, date added). */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            // Column names match the media store's constants: _data, bucket_display_name, _size
            // and date_added.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, _size INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query, with the caller's projection, selection and order,
            // goes to the single images table.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }

    // The chat's message list, which the helpers search for bubbles and texts.
    private android.support.v7.widget.RecyclerView messages() {
        return (android.support.v7.widget.RecyclerView) root.findViewById(R.id.rv_chat);
    }

    // ---- Fresco's native libraries come packaged for Android's ABIs only, so the JVM cannot
    // load them: these shadows do in Java what they do on a device ----

    /** libimagepipeline.so for NativeMemoryChunk: blocks of memory addressed by number. */
    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
    public static class ShadowNativeMemoryChunk {
        /**
         * Static and shared by all chunks; every method is synchronized on the class, so
         * allocation and copies from Fresco's threads do not interleave.
         */
        private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
        /**
         * Addresses only grow and are never reused, so blocks never overlap: allocating 100 bytes
         * at 0x1000 moves next to 0x1000 + 116.
         */
        private static long next = 0x1000;

        /**
         * The empty body replaces the class's static initializer.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long address = next;
            next += size + 16;
            blocks.put(address, new byte[size]);
            return address;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            blocks.remove(address);
        }

        @Implementation
        protected static synchronized void nativeCopyToByteArray(long address, byte[] to, int offset, int count) {
            // floorEntry finds the block starting at or before the address; the difference is the
            // offset inside it, e.g. address 0x1010 in a block at 0x1000 reads from index 16.
            Map.Entry<Long, byte[]> b = blocks.floorEntry(address);
            System.arraycopy(b.getValue(), (int) (address - b.getKey()), to, offset, count);
        }

        @Implementation
        protected static synchronized void nativeCopyFromByteArray(long address, byte[] from, int offset, int count) {
            Map.Entry<Long, byte[]> b = blocks.floorEntry(address);
            System.arraycopy(from, offset, b.getValue(), (int) (address - b.getKey()), count);
        }

        @Implementation
        protected static synchronized void nativeMemcpy(long to, long from, int count) {
            // Copies through a temporary array, so overlapping source and target ranges in one
            // block give the same result as a memmove.
            byte[] bytes = new byte[count];
            nativeCopyToByteArray(from, bytes, 0, count);
            nativeCopyFromByteArray(to, bytes, 0, count);
        }

        @Implementation
        protected static synchronized byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> b = blocks.floorEntry(address);
            return b.getValue()[(int) (address - b.getKey())];
        }
    }

    /** libnative-imagetranscoder.so for NativeJpegTranscoder: rotates and scales a JPEG (by n/8). */
    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder")
    public static class ShadowNativeJpegTranscoder {
        @Implementation
        protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotation, int scale, int quality) throws IOException {
            BufferedImage source = ImageIO.read(in);
            // Scale is in eighths: a 1600x1200 source at scale 4 becomes 800x600, and no side
            // drops below 1.
            int w = Math.max(1, source.getWidth() * scale / 8);
            int h = Math.max(1, source.getHeight() * scale / 8);
            boolean turned = rotation == 90 || rotation == 270;
            // For 90 or 270 degrees the target swaps width and height, e.g. 800x600 becomes
            // 600x800.
            BufferedImage target = new BufferedImage(turned ? h : w, turned ? w : h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = target.createGraphics();
            // Moving the origin to the target's center and drawing the scaled image centered there
            // lets the rotation turn it in place to fill the target.
            g.translate(target.getWidth() / 2.0, target.getHeight() / 2.0);
            g.rotate(Math.toRadians(rotation));
            g.drawImage(source, -w / 2, -h / 2, w, h, null);
            g.dispose();
            ImageIO.write(target, "jpg", out);
        }

        @Implementation
        protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int orientation, int scale, int quality) throws IOException {
            // Maps EXIF orientations 6, 3 and 8 to 90, 180 and 270 degrees; any other value means
            // no rotation.
            nativeTranscodeJpeg(in, out, orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0, scale, quality);
        }
    }

    /** Its loader: the library is "loaded" with the shadow above. */
    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader")
    public static class ShadowNativeJpegTranscoderSoLoader {
        /**
         * Does nothing, so no native library is loaded before the shadowed transcoder runs.
         */
        @Implementation
        protected static void ensure() {
        }
    }
}
