/*
 * Turns a DialogModel into a dialog fragment and shows it through a FragmentManager.
 * createDialogFragmentByModel puts the model's serializable builder into a Bundle and picks one of
 * four fragment classes from the dialog type. showDialogFragment then copies listeners and
 * callbacks straight onto the fragment instance, because they are transient or live outside the
 * builder and are not part of its serialized form. Finally it adds the fragment under the model's
 * tag in a single transaction.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Dialog管理类
 *
 */
public class DialogManager {


    /**
     * Request code handed to setTargetFragment, so the target fragment can recognise results
     * coming from these dialogs.
     */
    public static final int DIALOG_REQUEST_CODE = 0x2001;


    public static BaseDialogFragment showDialogFragment(FragmentManager fragmentManager, DialogModel dialogModel, Fragment targetFragment,FragmentActivity baseActivity) {
        // Only this overload checks for a null FragmentManager up front.
        if (fragmentManager == null) {
            throw new NullPointerException("FragmentManager can not be null!");
        }

        // A null callback container means only the compatibility listeners from the model are
        // attached.
        return showDialogFragment(fragmentManager, dialogModel, null, targetFragment, baseActivity);
    }

    public static BaseDialogFragment showDialogFragment(FragmentManager fragmentManager,
                                                        DialogModel dialogModel,
                                                        DialogCallBackContainer dialogCallBackContainer,
                                                        Fragment targetFragment,
                                                        FragmentActivity baseActivity) {

        /**Rebuild DialogFragment*/
        BaseDialogFragment baseDialogFragment = createDialogFragmentByModel(dialogModel);


        // A null result, from a null model, a null dialog context or an unmatched type, skips all
        // wiring and the transaction, and null is returned.
        if(baseDialogFragment != null) {
            /**compatibility*/
            baseDialogFragment.compatibilityListener = dialogModel.compatibilityListener != null ? dialogModel.compatibilityListener : dialogModel.dialogModelBuilder.compatibilityListener;
            baseDialogFragment.compatibilityNegativeListener = dialogModel.getCompatibilityNegativeListener();
            baseDialogFragment.compatibilityPositiveListener = dialogModel.getCompatibilityPositiveListener();

            if (dialogCallBackContainer != null) {
                baseDialogFragment.singleClickCallBack = dialogCallBackContainer.singleClickCallBack;
                baseDialogFragment.positiveClickCallBack = dialogCallBackContainer.positiveClickCallBack;
                baseDialogFragment.negativeClickCallBack = dialogCallBackContainer.negativeClickCallBack;
                baseDialogFragment.dismissCallBack = dialogCallBackContainer.dismissCallBack;
                baseDialogFragment.onStopCallBack = dialogCallBackContainer.onStopCallBack;
                baseDialogFragment.onCancelCallBack = dialogCallBackContainer.onCancelCallBack;
            }
        }

        if (baseDialogFragment != null) {
            try {
                // The target fragment is optional; without one no request code is registered.
                if (null != targetFragment) {
                    baseDialogFragment.setTargetFragment(targetFragment, DIALOG_REQUEST_CODE);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.add(baseDialogFragment, dialogModel.getTag());
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, at the cost that this add may be lost on restore.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return baseDialogFragment;
    }

    private static BaseDialogFragment createDialogFragmentByModel(DialogModel dialogModel) {
        if (dialogModel != null) {
            Bundle bundle = new Bundle();
            /*转为数据保存*/
            bundle.putSerializable("BaseDialogFragment", dialogModel.dialogModelBuilder);

            DialogType dialogType = dialogModel.getDialogType();
            Object dialogContext = dialogModel.getDialogContext();
            // The builder defaults the context to an empty string, so this is null only after
            // setDialogContext(null); in that case no fragment is created for any type.
            if (dialogContext != null) {

                if (dialogType == DialogType.SINGLE) {
                    return SingleInfoDialogFragment.getInstance(bundle);

                } else if (dialogType == DialogType.EXCUTE) {
                    return HandleInfoDialogFragment.getInstance(bundle);

                } else if (dialogType == DialogType.CUSTOMER) {
                    return CustomerDialogFragment.getInstance(bundle);
                } else if (dialogType == DialogType.PROGRESS)  {
                    return ProgressDialogFragment.getInstance(bundle);
                }
            }
        }
        return null;
    }
}
