/*
 * Builds alert dialogs without showing them: each overload returns the created AlertDialog, and
 * the caller must call show(). The resource-id overload with one button resolves its ids through
 * the context and hands the strings to the String overload. The two-button overload passes its ids
 * straight to the builder.
 */
package de.gartetix.vaccc.common.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds the app's alert dialogs; the caller shows them.
 */
public class DialogHelper {

    public static AlertDialog ShowAlertDialog(Context context, boolean cancelable, int titleId, int messageId,
                                              int positiveId, DialogInterface.OnClickListener positiveListener) {
        // getString runs before the builder, so an id with no string resource throws here rather
        // than when the dialog is shown.
        return ShowAlertDialog(context, cancelable, context.getString(titleId), context.getString(messageId),
                context.getString(positiveId), positiveListener);
    }

    /**
     * Only this overload adds a negative button; the other two build dialogs with a positive
     * button alone.
     */
    public static AlertDialog ShowAlertDialog(Context context, boolean cancelable, int titleId, int messageId,
                                              int positiveId, int negativeId,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        // With cancelable false, back and taps outside the dialog do not dismiss it, so the
        // buttons are the only way out.
        return new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, positiveListener)
                .setNegativeButton(negativeId, negativeListener)
                .create();
    }

    public static AlertDialog ShowAlertDialog(Context context, boolean cancelable, String title, String message,
                                              String positive, DialogInterface.OnClickListener positiveListener) {
        return new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .create();
    }
}
