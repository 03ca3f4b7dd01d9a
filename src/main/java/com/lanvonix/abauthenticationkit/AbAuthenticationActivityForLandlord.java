/*
 * Collects a real name and an ID card number, checks them locally, and submits them with the
 * landlord account, access token and business number passed in the starting intent. onCreate binds
 * the views, reads the intent, then wires text, touch and focus listeners. Each text change
 * recomputes the submit button's look, and a tap on the button re-validates before calling
 * AbAuthManager.authForLandlord. The ID field uses a custom keyboard in place of the system one,
 * while KeyboardHelper reports the system keyboard's height so the content can be shifted up;
 * results, errors and cancellation go to the listener taken from the SDK initializer.
 */
package com.lanvonix.abauthenticationkit;

import android.app.Activity;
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

import com.lanvonix.abauthenticationkit.callback.AbLandlordAuthListener;
import com.lanvonix.abauthenticationkit.net.AbAuthApiException;
import com.lanvonix.abauthenticationkit.utils.KeyboardHelper;
import com.lanvonix.abauthenticationkit.utils.Utils;
import com.lanvonix.abauthenticationkit.utils.ViewUtils;
import com.lanvonix.abauthenticationkit.view.CustomKeyboardView;
import com.lanvonix.abauthenticationkit.view.IdCardKeyboardView;

/**
 * Implements OnClickListener only for the submit button; every other view gets its own anonymous
 * listener.
 */
public class AbAuthenticationActivityForLandlord extends Activity implements View.OnClickListener {

    /**
     * 身份信息录入请求码
     */
    public static final int REQUEST_CODE = 100;

    /**
     * View references are null until initView runs, so anything that touches them must come after
     * that call in onCreate.
     */
    LinearLayout llBack;
    TextView tvTitle;
    RelativeLayout rlContent;
    EditText etInputRealName;
    ImageView ivClearRealName;

    EditText etInputIdCard;
    ImageView ivClearIdCard;

    Button btRegisterAction;

    CustomKeyboardView keyboardView;

    ImageView realNameDividerLine;
    ImageView idCardDividerLine;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Cached emptiness flags, recomputed on every call to setRegisterButtonState.
     */
    private boolean realNameIsEmpty;
    private boolean idCardIsEmpty;
    /**
     * realName is stored untrimmed, while idCard is trimmed in its watcher, so spaces count toward
     * the two-character name minimum.
     */
    private String realName;
    private String idCard;

    /**
     * Created lazily on the first touch or focus change of the ID field, and bound to the
     * keyboardView container.
     */
    private IdCardKeyboardView idCardKeyboardView;

    // 房东auth相关参数与回调监听
    private String landlordAccount;
    /**
     * These three are copied from intent extras and passed unchanged to authForLandlord; each is
     * null if its extra is absent.
     */
    private String landlordAccessToken;
    private String foreignBizNo;
    /**
     * Read once in onCreate, so a listener registered on the initializer later is not seen by this
     * screen.
     */
    private AbLandlordAuthListener landlordAuthListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanvonix_auth);

        // Must run before the intent is read, because the title and hints are written into views
        // that initView looks up.
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("activity_title");
            String realNameHint = intent.getStringExtra("real_name_hint");
            String idCardHint = intent.getStringExtra("id_card_hint");

            this.landlordAccount = intent.getStringExtra("landlordAccount");
            this.landlordAccessToken = intent.getStringExtra("landlordAccessToken");
            this.foreignBizNo = intent.getStringExtra("foreignBizNo");

            this.landlordAuthListener = AbAuthSDKInitializer.getDefault().getLandlordAuthListener();

            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(realNameHint)) {
                etInputRealName.setHint(realNameHint);
            }
            if (!TextUtils.isEmpty(idCardHint)) {
                etInputIdCard.setHint(idCardHint);
            }
        }

        addRealNameChangeListener();

        addIdCardChangeListener();


        initAnimation();

        addIdCardFocusChangeListener();

        // The helper is built only after the layout is set, and its callbacks move rlContent.
        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.onCreate();
        keyboardHelper.setOnKeyboardStatusChangeListener(onKeyBoardStatusChangeListener);
    }


    private KeyboardHelper keyboardHelper;
    /**
     * Moves the content up when the system keyboard would cover it. For example, screen 1920 px
     * and keyboard 800 px leave 1120 px; content 1200 px plus 48 dp (144 px at density 3) gives
     * 1344, so topMargin becomes 1120 - 1344 = -224.
     */
    private KeyboardHelper.OnKeyboardStatusChangeListener onKeyBoardStatusChangeListener =
            new KeyboardHelper.OnKeyboardStatusChangeListener() {
                @Override
                public void onKeyboardShow(int keyboardHeight) {
                    int screenHeight = ViewUtils.getScreenHeight(AbAuthenticationActivityForLandlord.this); //获取设备的分辨率
                    int remainingHeight = screenHeight - keyboardHeight;
                    int contentHeight = rlContent.getHeight() + ViewUtils.dip2px(AbAuthenticationActivityForLandlord.this, 48);
                    if (remainingHeight < contentHeight) {
                        int offset = remainingHeight - contentHeight;
                        // The cast requires rlContent's parent to give it margin-capable layout
                        // params, or it throws ClassCastException.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlContent.getLayoutParams();
                        params.topMargin = offset;
                        rlContent.setLayoutParams(params);
                    }
                }

                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlContent.getLayoutParams();
                    // Resets only when a shift was applied, so a hide with no prior shift causes
                    // no extra layout pass.
                    if (params.topMargin != 0) {
                        params.topMargin = 0;
                        rlContent.setLayoutParams(params);
                    }
                }
            };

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

        keyboardView = (CustomKeyboardView) findViewById(R.id.activity_register_id_card_keyboard_view_container);

        realNameDividerLine = (ImageView) findViewById(R.id.activity_register_iv_real_name_divider_line);
        idCardDividerLine = (ImageView) findViewById(R.id.activity_register_iv_id_card_divider_line);


        // A tap on empty content dismisses both keyboards. Moving focus to rlContent also takes
        // focus from the ID field, whose focus listener then runs setIdCardKeyboardState(false).
        rlContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (etInputRealName != null) {
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //从控件所在的窗口中隐藏
                    inputMethodManager.hideSoftInputFromWindow(etInputRealName.getWindowToken(), 0);

                    etInputRealName.clearFocus();
                }

                if (idCardKeyboardView != null && idCardKeyboardView.isShowing()) {
                    keyboardView.setAnimation(slideOutAnimation);
                    slideOutAnimation.startNow();
                    idCardKeyboardView.hideKeyboard();
                }

                rlContent.setFocusable(true);
                rlContent.setFocusableInTouchMode(true);
                rlContent.requestFocus();
                // Returning true consumes the touch, so views behind the content do not receive
                // it.
                return true;
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is reported before finish, so the caller hears of it even though no
                // result intent is set.
                if (landlordAuthListener != null) {
                    landlordAuthListener.onCancel();
                }
                finish();
            }
        });
    }


    /**
     * 初始化键盘动画
     */
    private void initAnimation() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.lanvonix_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.lanvonix_slide_out_bottom);
    }


    /**
     * 添加真实姓名修改监听
     */
    private void addRealNameChangeListener() {

        // Name length is capped at 20 characters on input; the special-character filter runs
        // first, and the two-character minimum is checked later.
        etInputRealName.setFilters(new InputFilter[]{Utils.specialCharFilter, new InputFilter.LengthFilter(20)});
        etInputRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                realName = etInputRealName.getText().toString();
                setRegisterButtonState();
            }
        });
    }

    /**
     * 添加身份证修改监听
     */
    private void addIdCardChangeListener() {
        etInputIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed so that leading or trailing spaces neither count as content nor reach
                // the ID validator.
                idCard = editable.toString().trim();
                setRegisterButtonState();
            }
        });
        etInputIdCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only on ACTION_DOWN, so a single tap triggers one show attempt rather than
                // one per move or up event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (idCardKeyboardView == null) {
                        idCardKeyboardView = new IdCardKeyboardView(AbAuthenticationActivityForLandlord.this, keyboardView);
                    }

                    ViewUtils.hideSoftKeyBoard(etInputIdCard);
                    // isShowing is checked when the task is posted, not when it runs 300 ms later
                    // on the main thread, after the hide request above.
                    if (!idCardKeyboardView.isShowing()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                idCardKeyboardView.attachTo(etInputIdCard);
                                idCardKeyboardView.showKeyboard();
                                keyboardView.setAnimation(slideInAnimation);
                                slideInAnimation.startNow();
                            }
                        }, 300);
                    }
                }
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places its cursor as usual.
                return false;
            }
        });
    }

    private void addIdCardFocusChangeListener() {
        etInputIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setIdCardKeyboardState(hasFocus);
            }
        });
    }

    /**
     * Shared by the focus listener. Gaining focus swaps the system keyboard for the custom one;
     * losing focus slides the custom keyboard out and hides it.
     */
    private void setIdCardKeyboardState(boolean hasFocus) {

        if (idCardKeyboardView == null) {
            idCardKeyboardView = new IdCardKeyboardView(AbAuthenticationActivityForLandlord.this, keyboardView);
        }

        //隐藏软键盘
        if (hasFocus) {
            ViewUtils.hideSoftKeyBoard(etInputIdCard);
            if (!idCardKeyboardView.isShowing()) {
                // A no-argument Handler binds to the calling thread's looper, here the main
                // thread, so the delayed show runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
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
     * 设置登录使用按钮的状态
     */
    private void setRegisterButtonState() {
        // Recomputed from the cached strings on every edit of either field.
        realNameIsEmpty = TextUtils.isEmpty(realName);
        idCardIsEmpty = TextUtils.isEmpty(idCard);

        ivClearRealName.setVisibility(realNameIsEmpty ? View.GONE : View.VISIBLE);
        ivClearIdCard.setVisibility(idCardIsEmpty ? View.GONE : View.VISIBLE);

        // The enabled look needs both fields non-empty, a name of at least two characters and an
        // ID accepted by Utils.isIdCardValidate. For example, "Li" passes the name check and "L"
        // does not. Only the colors and the background change; the button stays clickable either
        // way.
        if (!realNameIsEmpty
                && !idCardIsEmpty
                && (realName.length() >= 2)
                && Utils.isIdCardValidate(idCard)) {

            realNameDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_F13D44)));
            idCardDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_F13D44)));

            btRegisterAction.setBackgroundResource(R.mipmap.lanvonix_btn_login_enable);
        } else {
            realNameDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_D6D6D6)));
            idCardDividerLine.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.font_color_D6D6D6)));
            btRegisterAction.setBackgroundResource(R.mipmap.lanvonix_btn_login_disable);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == btRegisterAction) {
            clickRegister();
        }
    }

    public void clickRegister() {
        // Rapid repeat taps and empty fields return silently with no toast, and the checks below
        // repeat the button-state rules because the button is never disabled.
        if (Utils.isFastDoubleClick() || TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            return;
        }

        if (TextUtils.isEmpty(realName) || (realName.length() < 2)) {
            Toast.makeText(this, "姓名不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(idCard) || !Utils.isIdCardValidate(idCard)) {
            Toast.makeText(this, "身份证号不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The ID number is passed before the name, and foreignBizNo goes through as received from
        // the intent.
        AbAuthManager.authForLandlord(landlordAccount, landlordAccessToken, idCard, realName, foreignBizNo,
                new AbLandlordAuthListener() {
                    @Override
                    public void onSuccess(String idNo, String name, String requestBizNo) {
                        if (landlordAuthListener != null) {
                            landlordAuthListener.onSuccess(idNo, name, requestBizNo);
                        }
                        // Finishes only on success; on error the screen stays open, so the user
                        // can correct the input and submit again.
                        finish();
                    }

                    @Override
                    public void onError(AbAuthApiException abAuthApiException, String idNo, String name) {
                        if (landlordAuthListener != null) {
                            landlordAuthListener.onError(abAuthApiException, idNo, name);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super.onKeyDown is not called and false is returned, so the default back
        // handling does not run and close decides what happens.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * A back press while the custom keyboard is showing only hides it; the next back press reports
     * cancel and finishes. If the keyboard was never created, the first press cancels at once.
     */
    private void close() {
        if (idCardKeyboardView == null) {
            if (landlordAuthListener != null) {
                landlordAuthListener.onCancel();
            }
            finish();
        } else {
            if (idCardKeyboardView.isShowing()) {
                keyboardView.setAnimation(slideOutAnimation);
                slideOutAnimation.startNow();
                idCardKeyboardView.hideKeyboard();
            } else {
                if (landlordAuthListener != null) {
                    landlordAuthListener.onCancel();
                }
                finish();
            }
        }
    }
}
