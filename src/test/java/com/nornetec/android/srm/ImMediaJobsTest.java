package com.nornetec.android.srm;

import android.app.Activity;
import android.app.Dialog;
import android.common.lib.permission.PermissionActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.AudioRecordManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.activity.FilePreviewActivity;
import com.ctrip.standin.ImStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMVideoMessage;
import ctrip.android.imlib.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.sdk.msg.MessageBuilder;

import static com.nornetec.android.srm.ImJobsTest.item;
import static com.nornetec.android.srm.ImJobsTest.texts;
import static com.nornetec.android.srm.ImJobsTest.waitFor;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM kit's media jobs from the app's start (bridge initArouseSessionViewIM, the IM home, a
 * group chat), against the IM stand-in's gateway, XMPP and its voice/file upload hosts: agent1 is
 * driven through the app, agent2 through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMediaJobsTest {
    /**
     * Counts the tests run in this JVM, so each one logs in as agent1m1, agent1m2 and so on, for
     * the same reason as ImJobsTest's counter.
     */
    private static int runs;
    private String me;
    private ImStandIn im;
    private WebActivity web;
    private String group;
    private FragmentActivity chat;
    /**
     * Kept so the sticker test can open the same chat a second time from the same intent.
     */
    private Intent chatIntent;
    /**
     * The chat's decor view; every view lookup in these tests, and messages(), searches from here.
     */
    private View root;

    @Before
    public void openChat() throws Exception {
        im = ImStandIn.start();
        me = "agent1m" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two");
        group = im.addGroup("Order 2002", 1, "B2C", me, "agent2");
        im.addMessage(group, "agent2", 0, "send me the papers");

        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        chatIntent = WebTestSupport.imGroupChatIntent(web, me, "Order 2002");
        chat = WebTestSupport.follow(chatIntent);
        root = chat.getWindow().getDecorView();
        // Waiting for the history message also fixes what last(group) returns before any send,
        // which uploadGivesUpAfterThreeResumes relies on.
        assertTrue("the chat is open", waitFor(() -> texts(messages()).contains("send me the papers")));
        // Sends and agent2's messages go over XMPP, so each test starts only once agent1 is
        // online.
        assertTrue(waitFor(() -> im.online(me)));
    }

    @After
    public void destroy() throws Exception {
        WebTestSupport.imLogout(web, im, me);
    }

    /** A classic emoji from the emoji panel goes into the input and is sent with the text. */
    @Test
    public void emojiIsInsertedAndSent() throws Exception {
        root.findViewById(R.id.ifv_emoji).performClick();
        View emojiPanel = root.findViewById(R.id.chat_emoji_layout);
        assertNotNull("the emoji panel opens", emojiPanel);
        // The panel fills in after the click, so the test polls until a one-glyph emoji appears.
        assertTrue(waitFor(() -> firstEmoji(emojiPanel) != null));
        View emoji = firstEmoji(emojiPanel);
        String glyph = String.valueOf(((TextView) emoji).getText());
        // Walks up from the glyph's TextView to the RecyclerView's direct child, so the click
        // lands on the cell rather than the inner text.
        View cell = emoji;
        while (!(cell.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        TextView input = (TextView) root.findViewById(R.id.chat_input);
        // The input holds only the glyph because the chat starts with an empty input.
        assertEquals(glyph, String.valueOf(input.getText()));

        root.findViewById(R.id.ifv_send_message).performClick();
        assertTrue("the emoji reaches the server", waitFor(() -> im.bodies(group).contains(glyph)));
        assertTrue(waitFor(() -> texts(messages()).contains(glyph)));
    }

    /**
     * The emoji panel's GIF tab asks for the storage permission, downloads the CDN's sticker
     * pack (after the cellular warning) and unpacks it; a tapped sticker goes to the server as a
     * custom message with action CBZ05 and shows in the chat. A chat opened later shows the
     * unpacked pack at once, without a second download.
     */
    @Test
    public void gifStickerPackIsDownloadedAndAStickerSent() throws Exception {
        im.addSticker("im_emoji_youyou_thanks").addSticker("im_emoji_youyou_ok").addSticker("im_emoji_youyou_smile");
        root.findViewById(R.id.ifv_emoji).performClick();
        android.support.v7.widget.RecyclerView tabs = root.findViewById(R.id.chat_emoji_category_indicator);
        // Index 0 is the classic tab and index 1 the GIF tab.
        assertTrue("classic and GIF tabs", waitFor(() -> tabs.getChildCount() == 2));
        tabs.getChildAt(1).performClick();

        Intent ask;
        // Drains any activities started before the permission request; if none is a
        // PermissionActivity the loop ends on null and the assert below fails.
        do {
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (ask != null && !PermissionActivity.class.getName().equals(ask.getComponent().getClassName()));
        assertNotNull("the storage permission is asked for", ask);
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The permission is granted in the shadow application first, then the grant result is
        // handed to the asking activity so the kit goes on as if the user had agreed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});

        View download = root.findViewById(R.id.emotion_download);
        assertTrue("the GIF tab offers the pack", waitFor(() -> download.isShown()));
        download.performClick();
        assertTrue("the cellular warning", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains(i18n(R.string.key_implus_download_remind)));
        // right_btn accepts the cellular warning, which starts the download.
        warning.findViewById(R.id.right_btn).performClick();
        String ok = i18n(R.string.key_implus_all_right);
        // Done when a sticker labelled with the "all right" string shows and the download offer
        // has hidden.
        assertTrue("the pack is downloaded and unpacked", waitFor(() -> item(root, ok) != null && !download.isShown()));
        // Exactly one CDN request for the pack's zip.
        assertEquals(Arrays.asList("/platform/h5/im/imyoyo.zip"), im.cdnLog());

        item(root, ok).performClick();
        assertTrue("the sticker reaches the server", waitFor(() -> last(group).contains("CBZ05")));
        JSONObject sticker = new JSONObject(last(group));
        // The sent body is JSON: the title is the sticker's label in brackets, and ext.emotionName
        // names the sticker, which ties the "all right" label to im_emoji_youyou_ok.
        assertEquals("[" + ok + "]", sticker.getString("title"));
        assertEquals("im_emoji_youyou_ok", sticker.getJSONObject("ext").getString("emotionName"));
        assertTrue("the chat shows it", waitFor(() -> views(messages(), R.id.chat_emoji_img).size() == 1));

        // another chat: the unpacked pack shows at once
        FragmentActivity again = WebTestSupport.follow(chatIntent);
        View root2 = again.getWindow().getDecorView();
        root2.findViewById(R.id.ifv_emoji).performClick();
        android.support.v7.widget.RecyclerView tabs2 = root2.findViewById(R.id.chat_emoji_category_indicator);
        assertTrue(waitFor(() -> tabs2.getChildCount() == 2));
        tabs2.getChildAt(1).performClick();
        assertTrue(waitFor(() -> item(root2, ok) != null && item(root2, ok).isShown()));
        // The CDN log still holds a single entry, so the second chat used the unpacked pack.
        assertEquals("no second download", Arrays.asList("/platform/h5/im/imyoyo.zip"), im.cdnLog());
    }

    /**
     * A document picked through the more panel's file action is confirmed, uploaded to the
     * file host (the connection drops half-way: a 206, getoffset, and the rest from the offset) and
     * sent as a file message. Agent2's file message opens the preview, which downloads it.
     */
    @Test
    public void fileIsUploadedResumedSentAndPreviewed() throws Exception {
        byte[] pdf = document();
        // Judging by the expected log, this makes one upload drop after 1000 bytes: the 3000-byte
        // document first ends with a 206 at 1000, getoffset returns 1000, and the second upload
        // finishes with a 200 at 3000.
        im.dropUploads(1, 1000);
        sendDocument(pdf);

        assertTrue("uploaded after resuming", waitFor(() -> im.uploadLog().contains("upload 200 3000")));
        assertEquals(Arrays.asList("upload 206 1000", "getoffset 1000", "upload 200 3000"), im.uploadLog());
        assertTrue("the file message reaches the server", waitFor(() -> last(group).contains("offer.pdf")));
        String url = new JSONObject(last(group)).getJSONObject("file").getString("url");
        assertTrue(url, url.startsWith("http://file.fat.example/"));
        // The stored file must match byte for byte, so a resume from the wrong offset would fail
        // here.
        assertArrayEquals(pdf, im.stored(url));
        assertTrue(waitFor(() -> texts(messages()).contains("offer.pdf")));

        // agent2 sends the same document back; its bubble opens the preview, which downloads it
        JSONObject body = new JSONObject(last(group));
        // A new filename lets the bubble be found apart from offer.pdf, and the local filePath is
        // cleared.
        body.getJSONObject("file").put("filename", "signed.pdf").put("filePath", "");
        im.send("agent2", group, 5, body.toString());
        assertTrue(waitFor(() -> texts(messages()).contains("signed.pdf")));
        item(messages(), "signed.pdf").findViewById(R.id.file_layout).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        FilePreviewActivity previewer = Robolectric.buildActivity(FilePreviewActivity.class, preview).setup().get();
        TextView button = previewer.findViewById(R.id.file_open);
        // The preview's button first offers the download and, once the file is saved, changes to
        // the open-in-another-app label, which the wait below checks.
        assertEquals(i18n(R.string.key_implus_download_start), String.valueOf(button.getText()));
        button.performClick();
        // Accepts the download confirmation and any cellular warning the preview shows.
        confirmDialogs();
        assertTrue("downloaded", waitFor(() -> i18n(R.string.key_implus_file_open_other_app).equals(String.valueOf(button.getText()))));
        // The preview saves into the external cache's implus/download folder; exactly one file
        // must be there, and it must hold the uploaded bytes.
        File downloaded = new File(previewer.getExternalCacheDir(), "implus/download");
        File[] got = downloaded.listFiles();
        assertNotNull(got);
        assertEquals(1, got.length);
        assertArrayEquals(pdf, Files.readAllBytes(got[0].toPath()));
    }

    /**
     * A clip recorded by holding the record button over a second is uploaded to the voice
     * host and sent; agent2's clip is downloaded from the stand-in when its bubble is tapped (its
     * playback is checked by ImSettingsJobsTest.voicePlaybackRouting).
     */
    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Robolectric's MediaInfo takes a duration of 600000 ms and a preparation delay of 0, so
        // any clip the kit opens can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        root.findViewById(R.id.ifv_voice).performClick();
        View record = root.findViewById(R.id.recordButton);
        assertEquals("the record button replaces the input", View.VISIBLE, record.getVisibility());
        // A long click starts the recording; the test then writes the clip itself into the
        // recorder's current output path.
        record.performLongClick();
        // what the microphone records into the recorder's output file
        byte[] amr = ("#!AMR\n" + new String(new char[600]).replace('\0', 'v')).getBytes("ISO-8859-1");
        File clip = new File(AudioRecordManager.getInstance(null).getCurrentFilePath());
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), amr);
        // Holds for 1.5 s, so the clip passes the one-second length the test is about.
        waitFor(() -> false, 1500);
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at (5, 5), inside the button, ends the recording and sends the clip.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue("the voice message reaches the server", waitFor(() -> last(group).contains("voice.fat.example")));
        JSONObject body = new JSONObject(last(group));
        // The duration is in whole seconds, so a 1.5 s hold gives at least 1.
        assertTrue(body.getJSONObject("audio").getInt("duration") >= 1);
        assertArrayEquals(amr, im.stored(body.getJSONObject("audio").getString("url")));
        assertTrue(waitFor(() -> views(messages(), R.id.recorder_length).size() == 1));

        // Agent2 sends back the same body, with the same voice URL, so its bubble downloads the
        // bytes agent1 uploaded.
        im.send("agent2", group, 4, body.toString());
        assertTrue(waitFor(() -> views(messages(), R.id.recorder_length).size() == 2));
        View theirs = null;
        for (View bubble : views(messages(), R.id.recorder_length)) {
            if (messages().getChildAdapterPosition(messages().findContainingItemView(bubble)) == 0) {
                theirs = bubble; // the list runs newest first
            }
        }
        assertNotNull(theirs);
        theirs.performClick();
        File downloads = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "implus/download");
        // The download is done once the folder holds one file that is not a .bak and whose bytes
        // equal the recorded clip.
        assertTrue("downloaded from the stand-in", waitFor(() -> downloads.listFiles() != null && downloads.listFiles().length == 1
                && !downloads.listFiles()[0].getName().endsWith(".bak") && Arrays.equals(amr, Files.readAllBytes(downloads.listFiles()[0].toPath()))));
    }

    /**
     * The SDK's video send uploads a clip it has only on disk to the video host and takes the
     * clip's and its cover's addresses from the reply (the SDK has no wire form for a video body).
     */
    @Test
    public void aVideoOnDiskIsUploadedToTheVideoHost() throws Exception {
        // The 3000-byte test pattern stands in for the clip's bytes; the check only needs them to
        // reach the video host unchanged.
        byte[] mp4 = document();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), mp4);
        IMMessage message = MessageBuilder.creatVideoMessage(ConversationType.GROUP_CHAT, group, "clip", clip.getPath(), "", 3000, "", "");
        message.setLocalId("video-1");
        // The callback is ignored: the test polls the message's content, whose URL and cover the
        // send fills in from the host's reply.
        IMSendMessageManager.instance().sendVideoMessage(message, (sent, status, error) -> { });

        IMVideoMessage video = (IMVideoMessage) message.getContent();
        assertTrue("uploaded", waitFor(() -> video.getUrl() != null && video.getCover() != null && !video.getCover().isEmpty()));
        assertTrue(video.getUrl(), video.getUrl().startsWith("http://video.fat.example/"));
        assertArrayEquals(mp4, im.stored(video.getUrl()));
    }

    /**
     * An upload resumes from the server's offset at most three times; when the connection
     * keeps dropping, the file message is not sent and shows the resend mark.
     */
    @Test
    public void uploadGivesUpAfterThreeResumes() throws Exception {
        // Judging by the log, this drops each upload after every 500 bytes, so each resume gets
        // 500 bytes further: 206s at 500, 1000 and 1500, each followed by getoffset, and no fourth
        // upload.
        im.dropUploads(10, 500);
        sendDocument(document());
        // Exactly one shown chat_message_status view is the failed file message's resend mark.
        assertTrue(waitFor(() -> views(messages(), R.id.chat_message_status).size() == 1));
        assertEquals(Arrays.asList("upload 206 500", "getoffset 500", "upload 206 1000", "getoffset 1000",
                "upload 206 1500", "getoffset 1500"), im.uploadLog());
        // The last body on the server is still the setup's message, so no file message was sent.
        assertEquals("send me the papers", last(group));
    }

    // ---- helpers ----

    private static byte[] document() {
        // The bytes vary with position, since each is i * 7 cut to a byte (i = 40 gives 280,
        // stored as 24), so a chunk written at the wrong offset changes the content.
        byte[] pdf = new byte[3000];
        for (int i = 0; i < pdf.length; i++) {
            pdf[i] = (byte) (i * 7);
        }
        return pdf;
    }

    /** Picks offer.pdf through the more panel's file action (a document picker answers) and confirms. */
    private void sendDocument(byte[] pdf) throws Exception {
        // The file the picker's answer points to is written into the external cache.
        File doc = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "offer.pdf");
        Files.write(doc.toPath(), pdf);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(getContent, picker);

        tapMoreAction(root, R.string.key_implus_file);
        // Plain starts queued on the chat are skipped, down to the picker's start for a result.
        ShadowActivity.IntentForResult pick = startedForResult(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the picker with RESULT_OK and a file Uri for offer.pdf, as a real document
        // picker would.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // Accepts the send confirmation and any cellular warning that follows.
        confirmDialogs();
    }

    private android.support.v7.widget.RecyclerView messages() {
        // Looked up at each call from root.
        return (android.support.v7.widget.RecyclerView) root.findViewById(R.id.rv_chat);
    }

    private String last(String conv) {
        List<String> bodies = im.bodies(conv);
        // Returns an empty string when the conversation has no bodies, so contains checks simply
        // fail rather than throw.
        return bodies.isEmpty() ? "" : bodies.get(bodies.size() - 1);
    }

    static String i18n(int key) {
        return SharkI18NManager.getInstance().getI18NString(null, key);
    }

    /** The next activity the chat started for a result (skipping plain starts still queued). */
    static ShadowActivity.IntentForResult startedForResult(Activity chat) {
        // startActivity reaches startActivityForResult with request code -1, so records with a
        // negative code are plain starts and are skipped; null means nothing was started for a
        // result.
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(chat).getNextStartedActivityForResult();
        } while (r != null && r.requestCode < 0);
        return r;
    }

    /** Opens the more panel and taps the action with the given title. */
    static void tapMoreAction(View root, int titleKey) throws Exception {
        root.findViewById(R.id.iv_more).performClick();
        String title = i18n(titleKey);
        assertTrue("the more panel shows " + title, waitFor(() -> item(root, title) != null));
        item(root, title).performClick();
        // Idles 200 ms so the work the tap starts runs before the caller looks for its result.
        waitFor(() -> false, 200);
    }

    /** Answers yes to the confirm dialogs the kit shows (send/download, cellular warning). */
    private void confirmDialogs() throws Exception {
        // Two rounds cover up to two dialogs in a row; each round idles 200 ms, then clicks
        // dialog_ok only on a dialog that is still showing and has that button, and otherwise does
        // nothing.
        for (int i = 0; i < 2; i++) {
            waitFor(() -> false, 200);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.dialog_ok) != null) {
                d.findViewById(R.id.dialog_ok).performClick();
            }
        }
    }

    /**
     * Depth-first, including v itself; a view counts only when it has the id and is shown, so
     * hidden rows with the id are left out.
     */
    static List<View> views(View v, int id) {
        List<View> out = new java.util.ArrayList<>();
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((android.view.ViewGroup) v).getChildAt(i), id));
            }
        }
        return out;
    }

    private static View firstEmoji(View v) {
        // Matches a visible TextView whose whole text is one code point above U+FFFF (a surrogate
        // pair), so tab labels and single plain letters are passed over.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && String.valueOf(((TextView) v).getText()).codePointCount(0, ((TextView) v).getText().length()) == 1
                && Character.isSupplementaryCodePoint(String.valueOf(((TextView) v).getText()).codePointAt(0))) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = firstEmoji(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
