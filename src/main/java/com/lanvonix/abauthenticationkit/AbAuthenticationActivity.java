/*
 * A real-name verification screen where the user enters a name and an ID card number, and a valid
 * pair is sent to AbAuthManager.auth. The result is forwarded to the listener held by
 * AbAuthSDKInitializer, and on success the screen finishes. The ID field uses a custom on-screen
 * keyboard instead of the system one. Its touch, focus, background taps and the back key all go
 * through the same show or hide steps with slide animations. KeyboardHelper reports the keyboard
 * height so the content block can be pushed up by a negative top margin while the keyboard covers
 * it. The title, hints, order number and guest phone come from intent extras.
 */
package com.lanvonix.abauthenticationkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvonix.abauthenticationkit.callback.AbAuthListener;
import com.lanvonix.abauthenticationkit.net.AbAuthApiException;
import com.lanvonix.abauthenticationkit.utils.KeyboardHelper;
import com.lanvonix.abauthenticationkit.utils.Utils;
import com.lanvonix.abauthenticationkit.utils.ViewUtils;
import com.lanvonix.abauthenticationkit.view.CustomKeyboardView;
import com.lanvonix.abauthenticationkit.view.IdCardKeyboardView;

public class AbAuthenticationActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_CODE = 100;
    RelativeLayout rlContent;
    LinearLayout llBack;
    TextView tvTitle;
    EditText etInputRealName;
    ImageView ivClearRealName;
    EditText etInputIdCard;
    ImageView ivClearIdCard;
    Button btRegisterAction;
    CustomKeyboardView keyboardView;
    ImageView realNameDividerLine;
    ImageView idCardDividerLine;

    /**
     * Both flags are recomputed from realName and idCard on every text change in
     * setRegisterButtonState and are only read there.
     */
    private boolean realNameIsEmpty;
    private boolean idCardIsEmpty;
    /**
     * Holds the name field's raw text without trimming, so leading or trailing spaces count toward
     * the two-character minimum. idCard below is trimmed.
     */
    private String realName;
    private String guestPhone;
    private String idCard;

    private String orderNo;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private KeyboardHelper keyboardHelper;
    private AbAuthListener authListener;
    /**
     * Created lazily on the first touch or focus of the ID field, so it stays null until then. The
     * background touch handler and close() check for that.
     */
    private IdCardKeyboardView idCardKeyboardView;
    private KeyboardHelper.OnKeyboardStatusChangeListener onKeyBoardStatusChangeListener = new KeyboardHelper.OnKeyboardStatusChangeListener() {
        @Override
        public void onKeyboardShow(int keyboardHeight) {
            // Worked example: screen 1920 px and keyboard 800 px give contentTop 1120. A content
            // height of 1200 px plus 48 dp (144 px at density 3) gives 1344. Since 1120 < 1344,
            // the top margin becomes -224 and the block moves up 224 px.
            int screenHeight = ViewUtils.getScreenHeight(AbAuthenticationActivity.this);
            int contentTop = screenHeight - keyboardHeight;
            int contentHeight = rlContent.getHeight() + ViewUtils.dip2px(AbAuthenticationActivity.this, 48.0F);
            // shift the content up when the keyboard would cover it
            if (contentTop < contentHeight) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlContent.getLayoutParams();
                lp.topMargin = contentTop - contentHeight;
                rlContent.setLayoutParams(lp);
            }
        }

        @Override
        public void onKeyboardHidden(int keyboardHeight) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rlContent.getLayoutParams();
            // The margin is only written back when it was changed, so hiding the keyboard without
            // a prior shift triggers no layout update.
            if (lp.topMargin != 0) {
                lp.topMargin = 0;
                rlContent.setLayoutParams(lp);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lanvonix_auth);

        // Must run before the intent is read, because the extras are written into the views it
        // looks up.
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            String activityTitle = intent.getStringExtra("activity_title");
            String realNameHint = intent.getStringExtra("real_name_hint");
            String idCardHint = intent.getStringExtra("id_card_hint");
            orderNo = intent.getStringExtra("order_no");
            guestPhone = intent.getStringExtra("guest_phone");
            // Read only when an intent exists. Otherwise authListener stays null, and auth results
            // then just finish or toast without notifying anyone.
            authListener = AbAuthSDKInitializer.getDefault().getAuthListener();

            if (!TextUtils.isEmpty(activityTitle)) {
                tvTitle.setText(activityTitle);
            }

            if (!TextUtils.isEmpty(realNameHint)) {
                etInputRealName.setHint(realNameHint);
            }

            if (!TextUtils.isEmpty(idCardHint)) {
                etInputIdCard.setHint(idCardHint);
            }
        }

        // These listeners rely on the views bound by initView. The slide animations are loaded
        // before any touch or focus event can use them.
        addRealNameChangeListener();
        addIdCardChangeListener();
        initAnimation();
        addIdCardFocusChangeListener();

        // KeyboardHelper is set up first, and then the listener is attached that shifts rlContent
        // while the system keyboard is visible.
        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.onCreate();
        keyboardHelper.setOnKeyboardStatusChangeListener(onKeyBoardStatusChangeListener);

    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.activity_lay_left);
        tvTitle = (TextView) findViewById(R.id.activity_tv_center);
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        etInputRealName = (EditText) findViewById(R.id.activity_register_et_input_real_name);
        ivClearRealName = (ImageView) findViewById(R.id.activity_sign_in_iv_clear_real_name);
        ivClearRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etInputRealName.setText("");
            }
        });
        etInputIdCard = (EditText) findViewById(R.id.activity_register_et_input_id_card);
        ivClearIdCard = (ImageView) findViewById(R.id.activity_sign_in_iv_clear_id_card);
        ivClearIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etInputIdCard.setText("");
            }
        });
        btRegisterAction = (Button) findViewById(R.id.activity_register_bt_action);
        btRegisterAction.setOnClickListener(this);
        keyboardView = (CustomKeyboardView) this.findViewById(R.id.activity_register_id_card_keyboard_view_container);
        realNameDividerLine = (ImageView) findViewById(R.id.activity_register_iv_real_name_divider_line);
        idCardDividerLine = (ImageView) findViewById(R.id.activity_register_iv_id_card_divider_line);
        // Tapping the background hides the system keyboard and slides out the custom one if it is
        // visible. Requesting focus on the container then takes focus away from the edit fields,
        // which also fires the ID field's focus listener. Returning true consumes the touch.
        rlContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (etInputRealName != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etInputRealName.getWindowToken(), 0);
                    etInputRealName.clearFocus();
                }

                if (idCardKeyboardView != null) {
                    if (idCardKeyboardView.isShowing()) {
                        keyboardView.setAnimation(slideOutAnimation);
                        slideOutAnimation.startNow();
                        idCardKeyboardView.hideKeyboard();
                    }
                }
                rlContent.setFocusable(true);
                rlContent.setFocusableInTouchMode(true);
                rlContent.requestFocus();
                return true;
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAnimation() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.lanvonix_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.lanvonix_slide_out_bottom);
    }

    private void addRealNameChangeListener() {
        // Applies the special-character filter plus a 20-character cap. Input filters run on typed
        // and pasted text alike.
        etInputRealName.setFilters(new InputFilter[]{Utils.specialCharFilter, new InputFilter.LengthFilter(20)});//限制长度
        etInputRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read from the field rather than from s, and stored untrimmed.
                realName = etInputRealName.getText().toString();
                setRegisterButtonState();
            }
        });
    }

    private void addIdCardChangeListener() {
        etInputIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before storing, so a field of only spaces counts as empty for the clear
                // icon and the validity check.
                idCard = s.toString().trim();
                setRegisterButtonState();
            }
        });
        // On touch down the system keyboard is hidden and the custom keyboard is shown after a
        // delay. Returning false lets the EditText still handle the touch itself, so it gains
        // focus and places the cursor. That in turn can run setIdCardKeyboardState(true).
        etInputIdCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (idCardKeyboardView == null) {
                        idCardKeyboardView = new IdCardKeyboardView(AbAuthenticationActivity.this, keyboardView);
                    }
                    ViewUtils.hideSoftKeyBoard(etInputIdCard);
                    if (!idCardKeyboardView.isShowing()) {
                        // The show is posted 300 ms later, after the system keyboard has been
                        // asked to hide. Attaching binds the custom keyboard's key presses to this
                        // field before it becomes visible.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                idCardKeyboardView.attachTo(etInputIdCard);
                                idCardKeyboardView.showKeyboard();
                                keyboardView.setAnimation(slideInAnimation);
                                slideInAnimation.startNow();
                            }
                        }, 300);
                    }
                }
                return false;
            }
        });
    }

    private void addIdCardFocusChangeListener() {
        etInputIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                setIdCardKeyboardState(isFocus);
            }
        });
    }

    /**
     * Gaining focus follows the same path as a touch. Losing focus always plays the slide-out and
     * calls hideKeyboard, whether or not the keyboard is showing.
     */
    private void setIdCardKeyboardState(boolean isFocus) {
        if (idCardKeyboardView == null) {
            idCardKeyboardView = new IdCardKeyboardView(AbAuthenticationActivity.this, keyboardView);
        }
        if (isFocus) {
            ViewUtils.hideSoftKeyBoard(etInputIdCard);
            if (!idCardKeyboardView.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        idCardKeyboardView.attachTo(etInputIdCard);
                        idCardKeyboardView.showKeyboard();
                        keyboardView.setAnimation(slideInAnimation);
                        slideInAnimation.startNow();
                    }
                }, 300);
            }
        } else {
            keyboardView.setAnimation(slideOutAnimation);
            slideOutAnimation.startNow();
            idCardKeyboardView.hideKeyboard();
        }
    }

    /**
     * Runs after every edit of either field. It toggles each clear icon by its own field's
     * emptiness and switches the divider colours and button image together.
     */
    private void setRegisterButtonState() {
        realNameIsEmpty = TextUtils.isEmpty(realName);
        idCardIsEmpty = TextUtils.isEmpty(idCard);

        ivClearRealName.setVisibility(realNameIsEmpty ? View.GONE : View.VISIBLE);
        ivClearIdCard.setVisibility(idCardIsEmpty ? View.GONE : View.VISIBLE);

        // The empty checks come first, so realName.length() is never reached with a null name. For
        // example, "Li" with an ID that passes Utils.isIdCardValidate gets the red dividers and
        // the enabled image, while "L" stays grey. Only the appearance changes, because clicks are
        // still routed to clickRegister, which repeats the checks.
        if (realNameIsEmpty || idCardIsEmpty || realName.length() < 2 || !Utils.isIdCardValidate(idCard)) {
            realNameDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_D6D6D6)));
            idCardDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_D6D6D6)));
            btRegisterAction.setBackgroundResource(R.mipmap.lanvonix_btn_login_disable);
        } else {
            realNameDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_F13D44)));
            idCardDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_F13D44)));
            btRegisterAction.setBackgroundResource(R.mipmap.lanvonix_btn_login_enable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btRegisterAction) {
            clickRegister();
        }
    }

    public void clickRegister() {
        // Rapid repeated taps are dropped before any validation, so one burst of clicks sends at
        // most one request.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        // Returns silently when either field is empty, so the toasts below appear only for
        // non-empty but invalid input.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            return;
        }

        if (TextUtils.isEmpty(realName) || realName.length() < 2) {
            Toast.makeText(this, "姓名不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(idCard) || !Utils.isIdCardValidate(idCard)) {
            Toast.makeText(this, "身份证号不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The order number and guest phone from the intent are sent along with the trimmed ID and
        // the untrimmed name.
        AbAuthManager.auth(orderNo, guestPhone, idCard, realName, new AbAuthListener() {
            @Override
            public void onSuccess(String id_no, String id_name) {
                // The external listener gets the ID number and name as returned by the auth call,
                // and the screen then closes.
                if (authListener != null) {
                    authListener.onSuccess(id_no, id_name);
                }
                finish();
            }

            @Override
            public void onError(final AbAuthApiException e, String id_no, String id_name) {
                // Error code 3002 is handled like a final result: it is forwarded to the external
                // listener and the screen closes. Every other error keeps the screen open and at
                // most shows its message.
                if (e.getEcode() == 3002) {
                    if (authListener != null) {
                        authListener.onError(e, id_no, id_name);
                    }
                    finish();
                    return;
                }

                if (!TextUtils.isEmpty(e.getEmsg())) {
                    // The toast is posted to the UI thread so it works whichever thread delivers
                    // the callback. Errors with an empty message show nothing at all.
                    AbAuthenticationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AbAuthenticationActivity.this, e.getEmsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // For the back key the default handling is skipped and close() decides what happens. All
        // other keys go to the Activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    /**
     * A back press while the custom keyboard is visible only slides it out. A later press, or any
     * press before the keyboard was ever created, finishes the activity without notifying the
     * listener.
     */
    private void close() {
        if (idCardKeyboardView == null) {
            finish();
        } else {
            if (idCardKeyboardView.isShowing()) {
                keyboardView.setAnimation(slideOutAnimation);
                slideOutAnimation.startNow();
                idCardKeyboardView.hideKeyboard();
            } else {
                finish();
            }
        }
    }
}
