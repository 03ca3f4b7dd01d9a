package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanvonix.abauthenticationkit.callback.AbAuthListener;
import com.lanvonix.abauthenticationkit.callback.AbAuthSDKInitializerListener;
import com.lanvonix.abauthenticationkit.callback.AbLandlordAuthListener;
import com.lanvonix.abauthenticationkit.net.AbAuthApiException;
import com.lanvonix.abauthenticationkit.view.CustomKeyboardView;
import com.lanvonix.ablivedetectkit.callback.AbLiveDetectInitializerListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultLandlordListener;
import com.lanvonix.ablivedetectkit.callback.AbLiveResultListener;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.standin.KitApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the kits' job tests: the kit API stand-in, the main looper while waiting, the screens the kits start. */
final class KitTestSupport {
    private KitTestSupport() {
    }

    static KitApiServer startApi() throws Exception {
        KitApiServer api = new KitApiServer();
        api.start();
        return api;
    }

    /** Runs the main looper (the kits post their results there) until done holds, at most 10 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Shows the next screen started (by an activity or the application), which must be of the given type. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent intent = started[0];
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, after the half second (of wall-clock time) that the kits' double-tap guard wants between taps. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Fills the real-name form as a user does: types the name, touches the ID-card field and types the number on the kit's keyboard. */
    static void fillRealNameForm(Activity page, String name, String idNo) {
        ((EditText) page.findViewById(R.id.activity_register_et_input_real_name)).setText(name);
        touch(page.findViewById(R.id.activity_register_et_input_id_card), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the keyboard slides in 300 ms after the touch
        for (char c : idNo.toCharArray()) {
            pressKey(page, c);
        }
    }

    /** Presses the ID-card keyboard's key with this code (a digit, 'X' or Keyboard.KEYCODE_DELETE) where it is drawn. */
    static void pressKey(Activity page, int code) {
        CustomKeyboardView keyboard = (CustomKeyboardView) page.findViewById(R.id.activity_register_id_card_keyboard_view_container);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                touch(keyboard, keyboard.getPaddingLeft() + key.x + key.width / 2, keyboard.getPaddingTop() + key.y + key.height / 2);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Every kit listener at once; keeps each call as one line ("onError -1 token失效"). */
    static class Calls implements AbLiveDetectInitializerListener, AbLiveResultListener, AbLiveResultLandlordListener,
            AbAuthSDKInitializerListener, AbAuthListener, AbLandlordAuthListener {
        final List<String> lines = new ArrayList<>();

        /** The first call made, waiting for it while the main looper runs. */
        String first() throws InterruptedException {
            waitUntil(() -> !lines.isEmpty());
            return lines.isEmpty() ? null : lines.get(0);
        }

        @Override public void onSuccessInit() { lines.add("onSuccessInit"); }
        @Override public void onErrorInit(AbLiveDetectApiException e) { lines.add("onErrorInit " + e.getEcode() + " " + e.getEmsg()); }
        @Override public void onErrorInit(AbAuthApiException e) { lines.add("onErrorInit " + e.getEcode() + " " + e.getEmsg()); }
        @Override public void onSuccess() { lines.add("onSuccess"); }
        @Override public void onSuccess(String requestBizNo) { lines.add("onSuccess " + requestBizNo); }
        @Override public void onSuccess(String idNo, String idName) { lines.add("onSuccess " + idNo + " " + idName); }
        @Override public void onSuccess(String idNo, String name, String requestBizNo) { lines.add("onSuccess " + idNo + " " + name + " " + requestBizNo); }
        @Override public void onError(AbLiveDetectApiException e) { lines.add("onError " + e.getEcode() + " " + e.getEmsg()); }
        @Override public void onError(AbAuthApiException e, String idNo, String name) { lines.add("onError " + e.getEcode() + " " + e.getEmsg()); }
        @Override public void onCancel() { lines.add("onCancel"); }
    }
}
