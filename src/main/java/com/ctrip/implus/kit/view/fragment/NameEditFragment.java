/*
 * Edits one of two names in a single screen: when a uid argument is present it changes the remark
 * name shown for that contact through the contact service, otherwise it changes the current
 * agent's own nickname through the agent service. The mode is fixed once in onActivityCreated and
 * decides the title, hint, input filter and which save path the right-hand menu button calls. Each
 * save path skips the network when the text is unchanged, validates with its own rules, posts a
 * change event on success and dismisses the fragment whether the update succeeded or failed.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.events.RemarkNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.ClearWriteEditText;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

public class NameEditFragment extends BaseFragment implements View.OnClickListener {

    private static final String NAME = "name";
    private static final String UID = "uid";
    /**
     * Public tag carried inside the NickNameChangeEvent posted after a successful nickname save.
     */
    public static final String NICK_NAME_CHANGE = "nick_name_change";
    /**
     * Maximum remark length in chars; enforced by the input filter, the typing warning and
     * checkValidRemark.
     */
    private static final int REMARK_NAME_LIMIT = 15;

    private String nickName, uid;
    private TextView tvSave;
    private ClearWriteEditText nickNameInput;
    /**
     * True when a non-empty uid was passed, meaning the remark of that contact is being edited.
     */
    private boolean isUpdateRemark;

    public static NameEditFragment newInstance(String nickName, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString(NAME, nickName);
        bundle.putString(UID, uid);
        NameEditFragment fragment = new NameEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_nickname_edit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments both fields stay null, which puts the screen in nickname mode.
        if(bundle != null){
            this.nickName = bundle.getString(NAME);
            this.uid = bundle.getString(UID);
        }

        if(StringUtils.isNotEmpty(uid)){
            isUpdateRemark = true;
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_remark), true);
        }else{
            isUpdateRemark = false;
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_my_info), true);
        }

        LinearLayout llMenuContent = (LinearLayout)$(getView(), R.id.ll_menu_content);
        llMenuContent.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        // The save button is inflated into the toolbar's menu container and then looked up by id
        // from the fragment's own view.
        layoutInflater.inflate(R.layout.implus_menu_right_text, llMenuContent);
        tvSave = (TextView)$(getView(), R.id.tv_menu_right);
        tvSave.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save));
        tvSave.setOnClickListener(this);

        TextView nameTip = (TextView)$(getView(), R.id.tv_name_tip);
        nickNameInput = (ClearWriteEditText) $(getView(), R.id.nick_name_input);
        // The starting text is set before the length filter below is installed, so the filter
        // limits later edits only.
        nickNameInput.setText(nickName);
        nickNameInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_nickname_format_tip));
        nickNameInput.setFocusable(true);
        nickNameInput.requestFocus();

        InputMethodUtils.showSoftKeyboard(nickNameInput);

        if(isUpdateRemark){
            nameTip.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark));
            // In remark mode this replaces the nickname hint set just above.
            nickNameInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark_name_limit));
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(REMARK_NAME_LIMIT);
            nickNameInput.setFilters(fArray);

            nickNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String remarkName = s.toString();
                    // Warns on every change that leaves the text at 15 or more chars, which with
                    // the filter means the cap has been reached.
                    if(remarkName.length() >= REMARK_NAME_LIMIT){
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark_name_limit));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_menu_right){
            if(isUpdateRemark){
                updateRemark();
            }else{
                save();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        InputMethodUtils.hideSoftKeyboard(nickNameInput);
        // Keyboard is hidden before dismissing so it does not stay open over the previous screen.
        return dismissSelf();
    }

    private void save(){
        final String nickName = nickNameInput.getText().toString();
        // An unchanged nickname is reported as saved and closes the screen with no service call.
        if(StringUtils.isEquals(nickName, this.nickName)){
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
            dismissSelf();
            return;
        }

        if(!checkValid(nickName))
            return;

        IMPlusAgentService service = IMPlusClient.getService(IMPlusAgentService.class);
        // Only the nickname is sent; the second argument is passed as null. The result toast is
        // shown from inside the callback without posting to the UI thread.
        service.updateAgentInfo(nickName, null, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if(statusCode == StatusCode.SUCCESS){
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                    EventBusManager.post(new NickNameChangeEvent(nickName, NICK_NAME_CHANGE));
                }else{
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_nickname_failed));
                }
                // Dismissed after both success and failure.
                dismissSelf();
            }
        });
    }

    private void updateRemark(){
        final String nickName = nickNameInput.getText().toString();
        // Same shortcut as save: unchanged text counts as a successful save without calling the
        // service.
        if(StringUtils.isEquals(nickName, this.nickName)){
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
            dismissSelf();
            return;
        }

        if(!checkValidRemark(nickName))
            return;

        IMPlusContactService service = IMPlusClient.getService(IMPlusContactService.class);
        service.updateRemarkName(uid, nickName, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode statusCode, Object info, String exception) {
                // Result handling is posted to the UI thread before toasting, firing the event and
                // dismissing.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(statusCode == StatusCode.SUCCESS){
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                            // Other screens learn the new remark through this event; on failure
                            // nothing is posted.
                            EventBusManager.post(new RemarkNameChangeEvent(nickName));
                        }else{
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_nickname_failed));
                        }
                        dismissSelf();
                    }
                });
            }
        });
    }

    /**
     * Weighs each char and rejects the name on the first disallowed one. Chars from 19968 to 40869
     * weigh 2; ASCII letters, digits, '-', '_' and '~' weigh 1; anything else, including spaces,
     * shows the format tip and fails at once. A total above 20 fails with the limit tip, for
     * example 10 chars of weight 2 give 20 and pass, while adding one letter gives 21 and fails.
     */
    private boolean checkValid(String nickName) {
        boolean isValid = false;
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_nickname_tip));
            // Empty input and bad characters shake the field; the over-length case below only
            // toasts.
            nickNameInput.setShakeAnimation();
        } else {
            int length = nickName.length();
            int codeLength = 0; //因为中文占两个字符
            for (int i = 0; i < length; i++) {
                char charAt = nickName.charAt(i);
                if (charAt >= 19968 && charAt <= 40869) {
                    codeLength += 2;
                } else if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z')) {
                    codeLength += 1;
                } else if (charAt == '-' || charAt == '_' || charAt == '~') {
                    codeLength += 1;
                } else if (charAt >= '0' && charAt <= '9') {
                    codeLength += 1;
                } else {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_nickname_format_tip));
                    nickNameInput.setShakeAnimation();
                    return isValid;
                }
            }

            if (codeLength > 20) {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_nickname_limit_tip));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * A non-empty name made only of whitespace is rejected, but an empty string passes with weight
     * 0, so a remark can be cleared. Every char weighs 1 in both branches of the loop, so the
     * check is plain length: 15 chars pass and 16 fail.
     */
    private boolean checkValidRemark(String nickName) {
        boolean isValid = false;
        int length = nickName.length();
        if(length > 0){
            String trimStr = nickName.trim();
            if(trimStr.length() == 0){
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_illegal_characters_not_support));
                return isValid;
            }
        }

        int codeLength = 0;
        for (int i = 0; i < length; i++) {
            char charAt = nickName.charAt(i);
            if (charAt >= 19968 && charAt <= 40869) {
                codeLength += 1;
            } else {
                codeLength += 1;
            }
        }

        if (codeLength > REMARK_NAME_LIMIT) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_remark_name_limit));
        } else {
            isValid = true;
        }
        return isValid;
    }
}
