/*
 * Describes a dialog for DialogManager: DialogModel is a read-only view whose getters all read
 * through to a serializable DialogModelBuilder. The builder is filled with chained setters that
 * each return the builder itself, and creat() wraps it in a model. Text fields start as empty
 * strings, flags mostly start as true, and the listener fields are transient so they stay out of
 * the serialized form. Because the model holds a reference rather than a copy, builder changes
 * made after creat() still show through the getters.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.view.View;

import java.io.Serializable;

/**
 * For Dialogs
 *
 */
public class DialogModel {

    /**
     * Shared reference to the builder; DialogManager also places this same object in the
     * fragment's Bundle.
     */
    public DialogModelBuilder dialogModelBuilder;
    /**
     * This is separate from the builder field of the same name, and creat() does not copy it.
     * DialogManager reads this one, and the builder's when this one is not set.
     */
    public View.OnClickListener compatibilityListener;

    /**
     * Every getter dereferences the builder, so a model built with a null builder throws
     * NullPointerException from any getter.
     */
    public DialogModel(DialogModelBuilder builder) {
        dialogModelBuilder = builder;
    }

    public DialogType getDialogType() {
        // The constructor overwrites the SINGLE default with whatever it is given; null or an
        // unmatched type makes DialogManager create no fragment.
        return dialogModelBuilder.dialogType;
    }

    public CharSequence getDialogTitle() {
        return dialogModelBuilder.dialogTitle;
    }

    public CharSequence getDialogContext() {
        return dialogModelBuilder.dialogContext;
    }

    /**
     * False unless setHasTitle(true) is called.
     */
    public boolean isHasTitle() {
        return dialogModelBuilder.hasTitle;
    }

    public CharSequence getPostiveText() {
        return dialogModelBuilder.postiveText;
    }

    public CharSequence getNegativeText() {
        return dialogModelBuilder.negativeText;
    }

    public String getTag() {
        return dialogModelBuilder.tag;
    }

    public CharSequence getSingleText() {
        return dialogModelBuilder.singleText;
    }

    /**
     * The three flags below default to true unless their setters change them.
     */
    public boolean isBussinessCancleable() {
        return dialogModelBuilder.isBussinessCancleable;
    }

    public boolean isBackable() {
        return dialogModelBuilder.isBackable;
    }

    public boolean isSpaceable() {
        return dialogModelBuilder.isSpaceable;
    }

    /**
     * Returns the raw int stored by setGravity, 17 by default.
     */
    public int getGravity() {
        return dialogModelBuilder.gravity;
    }

    public String getOldTag() {
        return dialogModelBuilder.oldTag;
    }

    public DialogType getOldDialogType() {
        return dialogModelBuilder.oldDialogType;
    }

    public boolean isSingleLine() {
        return dialogModelBuilder.isSingleLine;
    }

    public boolean isStatuBarTransparent() {
        return dialogModelBuilder.translucentStatusBar;
    }

    /**
     * Width and height stay 0 unless setLayoutParams is called.
     */
    public int getWidth() {
        return dialogModelBuilder.iWidth;
    }

    public int getHeight() {
        return dialogModelBuilder.iHeight;
    }

    /**
     * Unlike the text fields, editHint has no empty-string default and is null until set.
     */
    public String getEditHint() {
        return dialogModelBuilder.editHint;
    }

    public View.OnClickListener getCompatibilityNegativeListener() {
        return dialogModelBuilder.compatibilityNegativeListener;
    }

    public View.OnClickListener getCompatibilityPositiveListener() {
        return dialogModelBuilder.compatibilityPositiveListener;
    }

    /**
     * Builder 模式
     */
    public static class DialogModelBuilder implements Serializable {

        /**
         * Fixed version id for Java serialization of the builder stored in the Bundle.
         */
        private static final long serialVersionUID = -3685432164096360693L;
        /**
         * 弹框类型
         */
        private DialogType dialogType = DialogType.SINGLE;
        /**
         * oldDialogType and oldTag are only stored and returned through getters here.
         */
        private DialogType oldDialogType = DialogType.SINGLE;
        /**
         * 弹框标题
         */
        private CharSequence dialogTitle = "";
        /**
         * 弹框内容
         */
        private CharSequence dialogContext = "";
        private CharSequence dialogSubContext = "";
        /**
         * Defaults to false.
         */
        private boolean hasTitle = false;
        /**
         * 左右按钮文字
         */
        private CharSequence postiveText = "";
        private CharSequence negativeText = "";
        /**
         * 单个按钮文字 左侧
         */
        private CharSequence singleText = "";
        /**
         * 对应activity,主要用于flag控制
         */
        private String tag = "";
        private String oldTag = "";
        /**
         * 是否可以放回
         */
        private boolean isBackable = true;
        /**
         * 是否可以点空白关闭
         */
        private boolean isSpaceable = true;
        /**
         * 是否按钮完全自定义
         */
        private boolean isBussinessCancleable = true;
        /**
         * 单行多行文字 居中或者居左
         */
        private int gravity = 17;
        /**
         * 是否为单行
         */
        private boolean isSingleLine = true;
        /**
         * 状态栏是否透明
         */
        private boolean translucentStatusBar = false;
        /**
         * 弹框的宽度和高度
         */
        private int iWidth;
        private int iHeight;

        private String editHint;
        //兼容listener用于控制单一的点击动作
        public transient View.OnClickListener compatibilityListener;
        public transient View.OnClickListener compatibilityPositiveListener;
        public transient View.OnClickListener compatibilityNegativeListener;
        public transient View.OnClickListener compatibilityCancelListener;

        /**
         * The tag given here becomes the fragment tag in DialogManager's transaction.
         */
        public DialogModelBuilder(DialogType dialogType, String tag) {
            this.dialogType = dialogType;
            this.tag = tag;
        }

        public DialogModelBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogModelBuilder setOldTag(String oldTag) {
            this.oldTag = oldTag;
            return this;
        }

        public DialogModelBuilder setOldDialogType(DialogType oldDialogType) {
            this.oldDialogType = oldDialogType;
            return this;
        }

        public DialogModelBuilder setDialogType(DialogType dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public DialogModelBuilder setDialogTitle(CharSequence dialogTitle) {
            this.dialogTitle = dialogTitle;
            // Null is normalised to an empty string, as in the positive, negative and single text
            // setters.
            if (null == this.dialogTitle) {
                this.dialogTitle = "";
            }
            return this;
        }

        public DialogModelBuilder setDialogContext(CharSequence dialogContext) {
            this.dialogContext = dialogContext;
            if (null == this.dialogTitle) {
                dialogTitle = "";
            }
            return this;
        }

        public DialogModelBuilder setDialogSubContext(CharSequence dialogSubContext) {
            this.dialogSubContext = dialogSubContext;
            return this;
        }

        public DialogModelBuilder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public DialogModelBuilder setPostiveText(CharSequence postiveText) {
            this.postiveText = postiveText;
            if (null == this.postiveText) {
                this.postiveText = "";
            }

            return this;
        }

        public DialogModelBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            if (null == this.negativeText) {
                this.negativeText = "";
            }
            return this;
        }

        public DialogModelBuilder setSingleText(CharSequence singleText) {
            this.singleText = singleText;
            if (null == this.singleText) {
                this.singleText = "";
            }
            return this;
        }

        public DialogModelBuilder setBackable(boolean isBackable) {
            this.isBackable = isBackable;
            return this;
        }

        public DialogModelBuilder setBussinessCancleable(boolean isBussinessCancleable) {
            this.isBussinessCancleable = isBussinessCancleable;
            return this;
        }

        public DialogModelBuilder setSpaceable(boolean isSpaceable) {
            this.isSpaceable = isSpaceable;
            return this;
        }

        public DialogModelBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogModelBuilder setCompatibilityListener(View.OnClickListener compatibilityListener) {
            this.compatibilityListener = compatibilityListener;
            return this;
        }

        public DialogModelBuilder setCompatibilityPositiveListener(View.OnClickListener compatibilityPositiveListener) {
            this.compatibilityPositiveListener = compatibilityPositiveListener;
            return this;
        }

        public DialogModelBuilder setCompatibilityNegativeListener(View.OnClickListener compatibilityNegativeListener) {
            this.compatibilityNegativeListener = compatibilityNegativeListener;
            return this;
        }

        public DialogModelBuilder setCompatibilityCancelListener(View.OnClickListener compatibilityCancelListener) {
            this.compatibilityCancelListener = compatibilityCancelListener;
            return this;
        }

        public DialogModelBuilder setEditHint(String editHint) {
            this.editHint = editHint;
            return this;
        }

        public DialogModelBuilder setIsSingleLine(boolean isSingleLine) {
            this.isSingleLine = isSingleLine;
            return this;
        }

        public DialogModelBuilder setStatusBarTransparent(boolean translucentStatusBar) {
            this.translucentStatusBar = translucentStatusBar;
            return this;
        }

        /**
         * Values are stored as given, with no unit conversion.
         */
        public DialogModelBuilder setLayoutParams(int width, int height) {
            iWidth = width;
            iHeight = height;
            return this;
        }

        public DialogModel creat() {
            // Each call wraps this same builder, so models created from one builder share all
            // settings.
            return new DialogModel(this);
        }
    }
}
