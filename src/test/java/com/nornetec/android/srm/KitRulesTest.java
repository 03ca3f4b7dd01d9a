/*
 * Checks two sets of kit rules under Robolectric. First, the authentication screen's ID-card
 * keyboard keeps at most 18 characters, and the form rejects a number whose last character fails
 * the check. Second, both kits' init calls and the shared HTTP helper pass an error envelope or a
 * non-200 status on to the error callbacks with its code and text. The second test starts a local
 * kit API server and stops it in finally, so a failing assertion does not leave the server
 * running.
 */
package com.nornetec.android.srm;

import android.app.Application;
import android.inputmethodservice.Keyboard;
import android.widget.EditText;

import com.lanvonix.abauthenticationkit.AbAuthManager;
import com.lanvonix.abauthenticationkit.AbAuthenticationActivity;
import com.lanvonix.ablivedetectkit.AbLiveDetectManager;
import com.lanvonix.ablivedetectkit.net.APIClient;
import com.lanvonix.ablivedetectkit.net.AbHttpCallback;
import com.lanvonix.ablivedetectkit.net.AbHttpHelper;
import com.lanvonix.ablivedetectkit.net.AbLiveDetectApiException;
import com.lanvonix.ablivedetectkit.net.ResponseBaseBean;
import com.lanvonix.standin.KitApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.nornetec.android.srm.KitTestSupport.fillRealNameForm;
import static com.nornetec.android.srm.KitTestSupport.pressKey;
import static com.nornetec.android.srm.KitTestSupport.startApi;
import static com.nornetec.android.srm.KitTestSupport.tap;
import static org.junit.Assert.assertEquals;

/** The rules the kits' jobs rest on: ID-card input on the kit's keyboard, and the answers' error envelope. */
@RunWith(RobolectricTestRunner.class)
public class KitRulesTest {
    /**
     * The Robolectric application, which both kits' init calls receive as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idCardKeyboardTypesAtMostEighteenCharactersAndTheFormChecksTheCheckCharacter() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and the
        // ID-card keyboard exist before the form is filled.
        AbAuthenticationActivity page = Robolectric.buildActivity(AbAuthenticationActivity.class).setup().get();
        EditText idCard = (EditText) page.findViewById(R.id.activity_register_et_input_id_card);
        // Nineteen digits are typed and the field keeps only the first 18, so the final 9 is
        // dropped.
        fillRealNameForm(page, "张三", "1101011990030744779");
        assertEquals("110101199003074477", idCard.getText().toString());

        // Deleting the last 7 and typing X gives 18 characters ending in X. The form's check
        // rejects that last character, which shows as the toast asserted below.
        pressKey(page, Keyboard.KEYCODE_DELETE);
        pressKey(page, 'X');
        assertEquals("11010119900307447X", idCard.getText().toString());
        tap(page.findViewById(R.id.activity_register_bt_action));
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHttpHelpersPassTheEnvelopesErrorsOn() throws Exception {
        KitApiServer api = startApi();
        try {
            // The app is registered with one cert value, but the init calls below pass a different
            // one, so the server answers with error 1003.
            api.addApp("guest-app", "13800000000");
            KitTestSupport.Calls calls = new KitTestSupport.Calls();
            AbLiveDetectManager.init(app, "guest-app", "13900000000", calls); // ret false: errcode and errmsg as sent
            assertEquals("onErrorInit 1003 userCert不正确", calls.first());

            KitTestSupport.Calls auth = new KitTestSupport.Calls();
            AbAuthManager.init(app, "guest-app", "13900000000", auth);
            assertEquals("onErrorInit 1003 userCert不正确", auth.first());

            KitTestSupport.Calls status = new KitTestSupport.Calls();
            // The first argument is null and the path is unknown, so the server answers 404. The
            // helper reports that status and its text through onError.
            AbHttpHelper.getInstance().connectionHttp(null, APIClient.getHttpAddress("/api/sdk/auth/unknown.json"), "POST", "{}",
                    new AbHttpCallback<ResponseBaseBean>() { // an HTTP status other than 200: that status and its text
                        @Override
                        public void onSuccess(ResponseBaseBean response) {
                            status.onSuccess();
                        }

                        @Override
                        public void onError(AbLiveDetectApiException error) {
                            status.onError(error);
                        }
                    });
            assertEquals("onError 404 Not Found", status.first());
        } finally {
            api.stop();
        }
    }
}
