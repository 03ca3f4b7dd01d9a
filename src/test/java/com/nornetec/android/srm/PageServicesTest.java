/*
 * Exercises the page's device services through WebActivity's bridge under Robolectric: network
 * type, encryption, clipboard, vibration and beep, the map-app chooser, current position, and
 * pictures from the camera, ID-card scan and gallery. Replies reach the page as a script, which
 * lastReply returns and reply() splits into the reply JSON plus its callback name. Device answers
 * are faked through shadows. The package manager gets a map app, and the location manager gets a
 * last fix. Camera and gallery results are delivered with receiveResult after test JPEGs are
 * written with ImageIO.
 */
package com.nornetec.android.srm;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ListView;

import com.nornetec.android.srm.utils.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.lastReply;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's device services: the utility calls, the map-app chooser, position, camera, gallery and ID card. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {
    /**
     * The Robolectric application, used here for its system services, package manager and cache
     * dir.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void utilityCallsUseTheDeviceAndAnswerThePage() throws Exception {
        // None of these services needs a backend; the URL only gives the page an address.
        WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");

        // Puts the device on Wi-Fi, so getNetType is expected to report WIFI.
        WebTestSupport.wifi();
        bridge(web).getNetType("{}", "onNet");
        assertEquals("WIFI", reply(lastReply(web)).getJSONObject("responseData").getString("networkType"));

        bridge(web).encrypt("{\"value\":\"room 302\"}", "onEncrypt");
        String sealed = reply(lastReply(web)).getJSONObject("responseData").getString("encryptString");
        // Decrypts the reply with triple DES in ECB mode with PKCS5 padding. The key is the UTF-8
        // bytes of Constant.DEV_CODE, cut or zero-padded to 24 bytes. The round trip shows the
        // bridge seals with that key and Base64 without line breaks.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(Constant.DEV_CODE.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        assertEquals("room 302", new String(cipher.doFinal(Base64.decode(sealed, Base64.NO_WRAP)), StandardCharsets.UTF_8));

        // pasteboard copies value to the system clipboard and answers with result success.
        bridge(web).pasteboard("{\"value\":\"ORD-7\"}", "onPaste");
        assertTrue(lastReply(web).contains("\"result\":\"success\""));
        assertEquals("ORD-7", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Pattern 0 is expected to vibrate for 500 ms.
        bridge(web).vibrate("{\"pattern\":\"0\"}", "");
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // No effect of beep is asserted; the call only has to complete without throwing.
        bridge(web).beep("{\"pattern\":\"1\"}", "");
    }

    @Test
    public void mapChooserOpensThePickedMapAppAtThePlace() throws Exception {
        // Registers one activity that handles geo view intents, so the chooser has an app to list
        // at position 0.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.MapActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, geo);
        WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");

        // Only googlePoint is given, as longitude then latitude, so 120.15,30.25 turns into
        // lat=30.25 and lon=120.15 in the map URI below.
        bridge(web).jumpMapApp("{\"address\":\"West Lake\",\"baiduPoint\":\"\",\"googlePoint\":\"120.15,30.25\",\"sogouPoint\":\"\"}", "");
        // The chooser is the latest dialog, and its list is found by searching the dialog's view
        // tree.
        ListView apps = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        apps.performItemClick(null, 0, 0);

        Intent map = shadowOf(web).getNextStartedActivity();
        assertEquals(amap, map.getComponent());
        // The place name is URL-encoded, so the space in West Lake becomes %20.
        assertEquals("androidamap://viewMap?sourceApplication=示例应用&poiname=West%20Lake&lat=30.25&lon=120.15&dev=0", map.getDataString());
    }

    @Test
    public void currentPositionComesFromTheDevicesFixInBaiduCoordinates() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A network fix at 30.25, 120.15 becomes the provider's last known location before the
        // page opens.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");
        // Runs the main looper so the activity can take the fix before it is asked for one.
        WebTestSupport.idle();

        // The position comes back directly as the return value, in the form longitude,latitude.
        String[] position = bridge(web).getCurrentPosition("{}", "").split(",");

        // The longitude is expected near 120.16 rather than the fix's 120.15, because the position
        // is converted to another coordinate system. The 0.02 tolerance covers that offset.
        assertEquals(120.16, Double.parseDouble(position[0]), 0.02);
        assertEquals(30.25, Double.parseDouble(position[1]), 0.02);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraGalleryAndIdCardPicturesComeBackToThePageCallbacks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");

        bridge(web).openCamera("{}", "onPhoto");
        answerCamera(web);
        assertPicture(reply(lastReply(web)), "onPhoto");

        // scanIDCard also goes through the camera, and its reply echoes the requested pageType.
        bridge(web).scanIDCard("{\"pageType\":\"front\"}", "onCard");
        answerCamera(web);
        JSONObject card = reply(lastReply(web));
        assertPicture(card, "onCard");
        assertEquals("front", card.getJSONObject("responseData").getString("pageType"));

        bridge(web).chooseImage("{}", "onPick");
        // chooseImage starts a GET_CONTENT picker for a result. The test answers it with the file
        // URI of a 64 by 48 JPEG in the cache dir.
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = new File(app.getCacheDir(), "chosen.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", chosen);
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertPicture(reply(lastReply(web)), "onPick");
    }

    /** Plays the camera app: writes a photo where the request asked and returns OK. */
    private void answerCamera(WebActivity web) throws Exception {
        // Takes the intent the page started for a result and checks that it is an image capture.
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written in the cache dir under the last segment of the requested output
        // URI, where the app is expected to read it back.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.getCacheDir(), output.getLastPathSegment()));
        // Returns OK with no data intent, because the photo is already where the request asked.
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Checks that the reply names the expected callback, reports success and carries a Base64
     * JPEG. The 64-pixel-wide test picture must come back 32 wide, so the app scales it down
     * before sending.
     */
    private static void assertPicture(JSONObject reply, String callback) throws Exception {
        assertEquals(callback, reply.getString("callback"));
        JSONObject data = reply.getJSONObject("responseData");
        assertEquals("success", data.getString("result"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(data.getString("image"), Base64.NO_WRAP)));
        assertEquals(32, image.getWidth());
    }

    /** The reply JSON of the script WebActivity.invokeJavascript ran, with the callback's name. */
    private static JSONObject reply(String script) throws Exception {
        // The script ends with })(name,{json}). open lands just past })( and comma on the first
        // comma after it, so the callback name must contain no comma. For })("onPhoto",{...}) the
        // name is "onPhoto", and the JSON runs from { to just before the final parenthesis.
        int open = script.indexOf("})(") + 3;
        int comma = script.indexOf(",", open);
        // The quoted name is parsed as a JSON string value, which strips its quotes and resolves
        // its escapes.
        return new JSONObject(script.substring(comma + 1, script.length() - 1))
                .put("callback", new JSONObject("{\"c\":" + script.substring(open, comma) + "}").getString("c"));
    }

    /**
     * Searches depth first and returns the first ListView in the tree, or null if the tree has
     * none.
     */
    private static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
