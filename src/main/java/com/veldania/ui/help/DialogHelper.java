/*
 * Static builders for the app's dialogs. Two AlertDialogs with confirm and cancel buttons are
 * shown at once. A comment action sheet is returned unshown and is pinned to the bottom of the
 * screen. Callers supply every listener, and none of these dialogs keeps state of its own.
 */
package com.veldania.ui.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.veldania.igupwyw.R;

public class DialogHelper
{
    /**
     * Shown immediately. Either listener may be null, and then that button only dismisses the
     * dialog.
     */
    public static void showAlert(Activity activity, int msgId, int titleId,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener)
    {
        new AlertDialog.Builder(activity).setTitle(titleId).setMessage(msgId)
                .setPositiveButton(R.string.confirm, okListener)
                .setNegativeButton(R.string.cancel, cancelListener).show();
    }

    /**
     * The title is always the app tip. The View listener is wrapped in a dialog button listener,
     * so okListener must not be null; a null one would throw when confirm is tapped.
     */
    public static void showLoginAlert(Activity activity, int msgId,
            final View.OnClickListener okListener)
    {
        new AlertDialog.Builder(activity).setTitle(R.string.app_tip).setMessage(msgId)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The wrapped listener receives a null View, so it must not read its
                        // argument.
                        okListener.onClick(null);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 底部弹出的操作框，按钮 comment_reply、comment_delete、comment_cancel 都交给clickListener
     */
    public static Dialog createCommentDialog(Context context,
            View.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        Dialog dialog = new Dialog(context);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_comment);
        // All three buttons share one listener, which has to tell them apart by view id.
        dialog.findViewById(R.id.comment_reply).setOnClickListener(clickListener);
        dialog.findViewById(R.id.comment_delete).setOnClickListener(clickListener);
        dialog.findViewById(R.id.comment_cancel).setOnClickListener(clickListener);
        dialog.setOnCancelListener(cancelListener);
        // A touch outside cancels the dialog, and that cancel reaches cancelListener, not
        // clickListener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height at the bottom edge, which makes it a bottom sheet rather
        // than a centred box.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returned unshown, so the caller decides when to call show().
        return dialog;
    }
}
