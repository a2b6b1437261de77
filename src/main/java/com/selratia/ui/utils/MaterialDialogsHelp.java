/*
 * Wraps MaterialDialog builders in static helpers that build and show a dialog in one call. A
 * progress dialog is kept in one static field so a later dismissProgress can close it; the other
 * dialogs are shown and not kept. The message helpers take content as text or as a string resource
 * id, set a title when one is given, add positive or negative buttons only for non-zero ids, and
 * run a callback on the positive button. The prompt helpers show fixed confirm and cancel buttons
 * and open the sign-in or bind-phone screen on confirm.
 */
package com.selratia.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selratia.R;
import com.selratia.ui.activity.user.UserBindPhoneActivity;
import com.selratia.ui.activity.user.UserSignInActivity;

/**
 * 对话框容器
 */
public class MaterialDialogsHelp {

    // 等待对话框对象
    private static MaterialDialog dialog;

    /**
     * 无按钮对话框
     */
    public static void showProgress(Context context, String messagePromptId) {
        // The user cannot cancel this dialog, so it stays until dismissProgress is called.
        createProgressDialog(context, false, messagePromptId);
    }

    /**
     * 无按钮对话框(可取消)
     */
    public static void showCancelableProgress(Context context, String messagePromptId) {
        // A back press or an outside touch can close this one; the static field still points to it
        // afterwards.
        createProgressDialog(context, true, messagePromptId);
    }

    /**
     * 等待对话框
     */
    private static void createProgressDialog(Context context, boolean cancelable, String messagePromptId) {
        // Each call replaces the shared static reference, so only the latest progress dialog is
        // held; dismissProgress closes it.
        dialog = new MaterialDialog.Builder(context).title(R.string.progress_dialog)
                .content(messagePromptId).progress(true, 0).cancelable(cancelable).show();
    }

    /**
     * 关闭等待对话框
     */
    public static void dismissProgress() {
        // Nothing happens if no progress dialog has been shown yet; the field is not cleared, so
        // it still refers to the last dialog after that dialog closes.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // ---------普通新的回调-----------

    /**
     * 提示新的对话框
     */
    public static void showMessage(Context context, String messagePromptId,
                                   int positiveTextId, int negativeTextId) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // The String overload sets the text itself as content, while the int overload below treats
        // the value as a string resource id.
        builder.content(messagePromptId);

        // A zero id leaves that button off; with both ids zero the dialog shows only its content.
        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        // Nothing is returned or kept, so callers cannot close this dialog from code.
        builder.show();
    }

    /**
     * 提示新的对话框
     */
    public static void showMessage(Context context, int messagePromptId,
                                   int positiveTextId, int negativeTextId) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Here messagePromptId is a string resource id.
        builder.content(messagePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.show();
    }

    /**
     * 提示新的对话框
     */
    public static void showMessageWithCallback(Context context,
                                               String messagePromptId,
                                               int positiveTextId, int negativeTextId,
                                               MaterialDialog.SingleButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        // Only the positive button runs the callback; a negative press gets no callback from this
        // helper.
        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 提示新的对话框
     */
    public static void showMessageWithCallback(Context context,
                                               int messagePromptId,
                                               int positiveTextId, int negativeTextId,
                                               MaterialDialog.SingleButtonCallback callback) {

        // Content is a resource id here; as above, only the positive button calls back.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.onPositive(callback);
        builder.show();
    }

    // -----------标题提示 普通新的对话框-----------------

    /**
     * 带标题的提示新的对话框
     */
    public static void showMessageWithCallback(Context context, int titlePromptId,
                                               String messagePromptId,
                                               int positiveTextId, int negativeTextId,
                                               MaterialDialog.SingleButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);
        // The title is a string resource id, while the content is plain text in this overload.
        builder.title(titlePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 带标题的提示新的对话框
     */
    public static void showMessageWithCallback(Context context,
                                               int titlePromptId,
                                               int messagePromptId,
                                               int positiveTextId, int negativeTextId,
                                               MaterialDialog.SingleButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);
        // Both title and content are resource ids in this overload.
        builder.title(titlePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 带标题的提示新的对话框
     */
    public static void showMessageWithCallbackAndDismiss(Context context,
                                               int titlePromptId,
                                               int messagePromptId,
                                               int positiveTextId, int negativeTextId,
                                               MaterialDialog.SingleButtonCallback callback,
                                               DialogInterface.OnDismissListener dismiss) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);
        builder.title(titlePromptId);
        // The dismiss listener runs on any close of the dialog, not only on the negative button,
        // so work in it may follow the positive callback.
        builder.dismissListener(dismiss);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 带标题的提示新的对话框
     */
    public static void showTitledMessageWithCallback(Context context, String titlePromptId,
                                                     String messagePromptId,
                                                     int positiveTextId, int negativeTextId,
                                                     MaterialDialog.SingleButtonCallback callback) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messagePromptId);
        // Both title and content are passed as text here, unlike the overloads that take resource
        // ids.
        builder.title(titlePromptId);

        if (positiveTextId != 0) {
            builder.positiveText(positiveTextId);
        }

        if (negativeTextId != 0) {
            builder.negativeText(negativeTextId);
        }

        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 登录提示
     */
    public static void showSignInPrompt(final Context context, int messageStrId) {
        // The same context shows the dialog and later starts the sign-in screen, so it must be one
        // that can do both; no extras are passed to that screen.
        new MaterialDialog.Builder(context).content(messageStrId)
                .positiveText(R.string.dialog_positive_text).negativeText(R.string.dialog_negative_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                        // Confirming only opens the sign-in screen; this dialog gives no result
                        // back to the caller.
                        Intent intent = new Intent(context, UserSignInActivity.class);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * 登录提示
     */
    public static void showSignInPromptMessage(final Context context, String messageStrId) {
        // Same as showSignInPrompt, except that the message is given as text rather than as a
        // resource id.
        new MaterialDialog.Builder(context).content(messageStrId)
                .positiveText(R.string.dialog_positive_text).negativeText(R.string.dialog_negative_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                        Intent intent = new Intent(context, UserSignInActivity.class);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * 绑定手机提示
     */
    public static void showBindPhonePrompt(final Context context, int messageStrId) {
        // Confirm opens the bind-phone screen with no extras; cancel only closes the dialog.
        new MaterialDialog.Builder(context).content(messageStrId)
                .positiveText(R.string.dialog_positive_text).negativeText(R.string.dialog_negative_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                        Intent intent = new Intent(context, UserBindPhoneActivity.class);
                        context.startActivity(intent);
                    }
                }).show();
    }

}
