/*
 * Hosts one text input used for six edits: creating or renaming a fast-reply group, creating or
 * editing fast-reply content, or setting the welcome or leave message. Callers build it through
 * newInstance, which packs the group, the content, the current text and a type string into the
 * arguments. onActivityCreated reads them back and picks one mode flag from the type and whether
 * text was given. That flag sets up the title, save button, hint, starting text and emoji filter.
 * Save routes by the same flags to one service call; success hides the keyboard, posts a
 * NickNameChangeEvent and closes after a delay of 300, while failure shows a retry toast and stays
 * open.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastReplyEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Keys for the arguments bundle that newInstance writes and onActivityCreated reads back; the
     * two sides must use the same keys.
     */
    private static final String FAST_REPLY_GROUP = "fast_reply_group";
    private static final String FAST_REPLY_CONTENT = "fast_reply_content";
    private static final String EDIT_CONTENT = "edit_content";
    private static final String EDIT_TYPE = "edit_type";
    /**
     * Type values a caller passes to newInstance; onActivityCreated compares the type argument
     * against these to choose the mode.
     */
    public static final String GROUP_TYPE = "fast_reply_group";
    public static final String CONTENT_TYPE = "fast_reply_content";
    public static final String WELCOME_TYPE = "welcome_content";
    public static final String LEAVE_TYPE = "leave_content";
    private TextView tvSave;
    /**
     * At most one of these six mode flags is set, and only in onActivityCreated; if the type
     * matches none of the known values, all stay false, no title is set and save does nothing.
     */
    private boolean isCreateReplyGroup;
    private boolean isCreateReplyContent;
    private boolean isUpdateReplyGroup;
    private boolean isUpdateReplyContent;
    private boolean isWelcomeContentSetting;
    private boolean isLeaveContentSetting;
    private String content;
    /**
     * The raw type argument, kept so the create and group-rename callbacks can echo it back in
     * their NickNameChangeEvent.
     */
    private String type;
    private EditText contentInput;
    private FastReplyGroup fastReplyGroup;
    private FastReplyContent fastReplyContent;

    /**
     * @param content  接待组或快速回复内容名称或see-上次的欢迎语或离线留言内容字符串
     * @param type  创建或更新分组-fast_reply_group，创建或更新快速回复内容-fast_reply_content
     */
    public static FastReplyEditFragment newInstance(FastReplyGroup fastReplyGroup, FastReplyContent fastReplyContent, String content, String type) {
        // Values go into the fragment arguments rather than fields, so Android can rebuild the
        // fragment with the same data after recreation.
        Bundle args = new Bundle();
        args.putParcelable(FAST_REPLY_GROUP, fastReplyGroup);
        args.putParcelable(FAST_REPLY_CONTENT, fastReplyContent);
        args.putString(EDIT_CONTENT, content);
        args.putString(EDIT_TYPE, type);
        FastReplyEditFragment fragment = new FastReplyEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.implus_fragment_fast_reply_edit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fastReplyGroup = bundle.getParcelable(FAST_REPLY_GROUP);
            fastReplyContent = bundle.getParcelable(FAST_REPLY_CONTENT);
            content = bundle.getString(EDIT_CONTENT);
            type = bundle.getString(EDIT_TYPE);

            // The create and update modes depend on both the type and whether text was supplied,
            // and these checks run first. Example: type fast_reply_group with content "Sales" sets
            // isUpdateReplyGroup, while an empty content sets isCreateReplyGroup. The welcome and
            // leave types ignore content, so either empty or filled text reaches their branches.
            if (StringUtils.isEmpty(content) && StringUtils.isEquals(type, GROUP_TYPE)) {
                //创建回复分组
                isCreateReplyGroup = true;
            } else if (StringUtils.isEmpty(content) && StringUtils.isEquals(type, CONTENT_TYPE)) {
                //创建回复内容
                isCreateReplyContent = true;
            } else if (StringUtils.isNotEmpty(content) && StringUtils.isEquals(type, GROUP_TYPE)) {
                //更新回复分组
                isUpdateReplyGroup = true;
            } else if (StringUtils.isNotEmpty(content) && StringUtils.isEquals(type, CONTENT_TYPE)) {
                //更新快速回复内容
                isUpdateReplyContent = true;
            } else if (StringUtils.isEquals(type, LEAVE_TYPE)) {
                //更新离线留言
                isLeaveContentSetting = true;
            } else if (StringUtils.isEquals(type, WELCOME_TYPE)) {
                //更新欢迎语
                isWelcomeContentSetting = true;
            }
        }

        //标题
        if (isCreateReplyGroup) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_add_group), true);
        } else if (isCreateReplyContent) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_add_quick_reply), true);
        } else if (isUpdateReplyGroup) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_update_group), true);
        } else if (isUpdateReplyContent) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_update_quick_reply), true);
        } else if (isWelcomeContentSetting) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_welcome_msg), true);
        } else if (isLeaveContentSetting) {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_auto_reply), true);
        }

        //保存
        LinearLayout llMenuContent = (LinearLayout) $(getView(), R.id.ll_menu_content);
        // The menu container is made visible before the right-hand text item is inflated into it;
        // passing the container as root attaches the item, so tv_menu_right can be found in the
        // fragment view afterwards.
        llMenuContent.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        layoutInflater.inflate(R.layout.implus_menu_right_text, llMenuContent);
        tvSave = (TextView) $(getView(), R.id.tv_menu_right);
        tvSave.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save));
        tvSave.setOnClickListener(this);

        //欢迎语和离线留言，添加提示文本
        TextView tvEditInputTip = (TextView) $(getView(), R.id.tv_edit_input_tip);
        // Only the welcome and leave modes get an explanatory tip; in the other modes the tip view
        // keeps whatever the layout gives it.
        if (isWelcomeContentSetting) {
            tvEditInputTip.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_enter_chat_auto_send));
        } else if (isLeaveContentSetting) {
            tvEditInputTip.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_offwork_leave_auto_send));
        }

        //输入框
        contentInput = (EditText) $(getView(), R.id.fast_reply_input);

        //输入框提示
        if (isCreateReplyGroup) {
            // No hint is set for the two update modes, because they start with the existing text
            // already in the field.
            contentInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_group_name_limit));
        } else if (isCreateReplyContent) {
            contentInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_input_quick_reply));
        } else if (isWelcomeContentSetting) {
            contentInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_input_welcome_msg));
        } else if (isLeaveContentSetting) {
            contentInput.setHint(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_auto_reply_content));
        }

        //输入框显示内容，如果没有则为null
        contentInput.setText(content);
        contentInput.setFocusable(true);
        contentInput.requestFocus();
        InputMethodUtils.showSoftKeyboard(contentInput);

        //过滤emoji表情输入
        if (isCreateReplyGroup || isWelcomeContentSetting || isLeaveContentSetting || isUpdateReplyGroup) {
            // Returning an empty string from filter drops the whole inserted chunk and shows a
            // toast, while returning null accepts it unchanged; pasting text with a single
            // matching character therefore rejects the entire paste.
            InputFilter inputFilter = new InputFilter() {
                Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_illegal_characters_not_support));
                        return "";
                    }

                    return null;
                }
            };

            // setFilters replaces the field's filter array, so this filter becomes the field's
            // only one.
            contentInput.setFilters(new InputFilter[]{inputFilter});
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_menu_right) {
            //创建分组和更新分组
            if (isCreateReplyGroup || isUpdateReplyGroup) {
                //内容校验
                boolean isValid = checkValid(contentInput.getText().toString());
                if (!isValid) {
                    return;
                }
            }

            // Dispatches to one save routine by the mode flag; the validation above has already
            // returned early for an invalid group name.
            if (isCreateReplyGroup) {
                //创建回复分组
                createReplyGroup();
            } else if (isCreateReplyContent) {
                //创建回复内容
                createReplyContent();
            } else if (isUpdateReplyGroup) {
                //更新回复分组
                updateReplyGroup();
            } else if (isUpdateReplyContent) {
                //更新快速回复内容
                updateReplyContent();
            } else if (isLeaveContentSetting || isWelcomeContentSetting) {
                //更新欢迎语和离线留言
                updateAgentWords();
            }
        }
    }

    /**
     * 点击物理back键
     *
     * @return 是否自行处理back事件
     */
    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden first and closing waits a delay of 300, so the keyboard is gone
        // before the page is dismissed.
        InputMethodUtils.hideSoftKeyboard(contentInput);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭当前页面
                dismissSelf();
            }
        }, 300);

        // Returning true tells the caller this fragment handled the back press, so no default back
        // behaviour follows.
        return true;
    }

    /**
     * Returns false after showing a toast when the name is empty or too long, and true otherwise.
     */
    private boolean checkValid(String name) {
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_input_content));
            return false;
        }

        // Measures a weighted length in which characters from 0x4e00 to 0x9fa5 count as two and
        // all others as one. Example: "Sales" weighs 5, fifteen of the double-weight characters
        // weigh 30 and pass, and ten of them plus eleven ASCII letters weigh 31 and fail.
        int borderLength = 0;
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if (c >= 0x4e00 && c <= 0x9fa5) {
                borderLength += 2;//中文字
            } else {
                borderLength++;//非中文字
            }
        }

        // The limit is inclusive: a weighted length of exactly 30 is accepted.
        if (borderLength > 30) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_character_limit));
            return false;
        }

        return true;
    }

    /**
     * 创建回复分组
     */
    private void createReplyGroup() {
        // The name is read from the field at call time, so edits made while the request is pending
        // are not sent.
        IMPlusClient.getService(IMPlusAgentService.class).createFastReplyGroup(contentInput.getText().toString(), new ResultCallBack<FastReplyGroup>() {
            @Override
            public void onResult(StatusCode statusCode, FastReplyGroup fastReplyGroup, String reason) {
                // Success requires both a success status and a returned group; a success status
                // with a null group still shows the failure toast.
                if (statusCode == StatusCode.SUCCESS && fastReplyGroup != null) {
                    //收回键盘
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    //提示
                    ToastUtils.showShortToast(getContext(),
                            SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                    //eventbus发送事件
                    EventBusManager.post(new NickNameChangeEvent(null, type));

                    //启动线程，关闭当前页面
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭当前页面
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    ToastUtils.showShortToast(getContext(),
                            SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 创建快速回复内容
     */
    private void createReplyContent() {
        // Without a parent group there is no code to add the reply under, so the save tap silently
        // does nothing.
        if (fastReplyGroup != null) {
            IMPlusClient.getService(IMPlusAgentService.class).addFastReplyContent(fastReplyGroup.getCode(), contentInput.getText().toString(), new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object data, String reason) {
                    if (statusCode == StatusCode.SUCCESS) {
                        //收回键盘
                        InputMethodUtils.hideSoftKeyboard(contentInput);
                        //提示
                        ToastUtils.showShortToast(getContext(),
                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                        //eventbus发送事件
                        EventBusManager.post(new NickNameChangeEvent(null, type));
                        // A second event carries the parent group's name with the group type, so
                        // listeners for both content and group changes are told about the new
                        // reply.
                        EventBusManager.post(new NickNameChangeEvent(fastReplyGroup.getName(), GROUP_TYPE));

                        //启动线程，关闭当前页面
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭当前页面
                                dismissSelf();
                            }
                        }, 300);
                    } else {
                        ToastUtils.showShortToast(getContext(),
                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                    }
                }
            });
        }
    }

    /**
     * 更新回复分组
     */
    private void updateReplyGroup() {
        // The rename needs the existing group's id; when the group argument was absent, save does
        // nothing.
        if (fastReplyGroup != null) {
            // Captured as a final local so the callback can report the exact name that was sent,
            // even if the field changes meanwhile.
            final String newGroupName = contentInput.getText().toString();
            IMPlusClient.getService(IMPlusAgentService.class).updateFastReplyGroup(fastReplyGroup.getId(), newGroupName, new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object data, String reason) {
                    if (statusCode == StatusCode.SUCCESS) {
                        //收回键盘
                        InputMethodUtils.hideSoftKeyboard(contentInput);
                        //提示
                        ToastUtils.showShortToast(getContext(),
                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                        //eventbus发送事件
                        EventBusManager.post(new NickNameChangeEvent(newGroupName, type));

                        //启动线程，关闭当前页面
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭当前页面
                                dismissSelf();
                            }
                        }, 300);
                    } else {
                        ToastUtils.showShortToast(getContext(),
                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                    }
                }
            });
        }
    }

    /**
     * 更新快速回复内容
     */
    private void updateReplyContent() {
        if (fastReplyContent != null) {
            final String newContentName = contentInput.getText().toString();
            // The content id is turned into a string by concatenating it with an empty string, and
            // null is passed for the third argument. This path always posts CONTENT_TYPE rather
            // than the stored type.
            IMPlusClient.getService(IMPlusAgentService.class).updateFastReplyContent(fastReplyContent.getId() + "", newContentName, null, new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object data, String reason) {
                    if (statusCode == StatusCode.SUCCESS) {
                        //收回键盘
                        InputMethodUtils.hideSoftKeyboard(contentInput);
                        //eventbus发送事件
                        EventBusManager.post(new NickNameChangeEvent(newContentName, CONTENT_TYPE));

                        //启动线程，关闭当前页面
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭当前页面
                                dismissSelf();
                            }
                        }, 300);
                    } else {
                        ToastUtils.showShortToast(getContext(),
                                SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                    }
                }
            });
        }
    }

    /**
     * 更新欢迎语和离线留言
     */
    private void updateAgentWords() {
        //未编辑的一项传null
        final String welcome;
        // Exactly one of the two values is filled from the field; the leave branch is the default
        // whenever the welcome flag is false.
        final String leave_content;

        if (isWelcomeContentSetting) {
            //如果设置为欢迎语
            welcome = contentInput.getText().toString();
            leave_content = null;
        } else {
            welcome = null;
            leave_content = contentInput.getText().toString();
        }

        // Only the non-null message is the one being edited; the service gets both parameters in
        // one call.
        IMPlusClient.getService(IMPlusAgentService.class).updateAgentWords(welcome, leave_content, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String reason) {
                if (statusCode == StatusCode.SUCCESS) {
                    //收回键盘
                    InputMethodUtils.hideSoftKeyboard(contentInput);

                    //eventbus发送事件
                    if (isWelcomeContentSetting) {
                        //欢迎语
                        EventBusManager.post(new NickNameChangeEvent(null, WELCOME_TYPE));
                    } else {
                        //离线留言
                        EventBusManager.post(new NickNameChangeEvent(null, LEAVE_TYPE));
                    }

                    //启动线程，关闭当前页面
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //提示
                            ToastUtils.showShortToast(getContext(),
                                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_save_success));
                            //关闭当前页面
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    ToastUtils.showShortToast(getContext(),
                            SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }
}
