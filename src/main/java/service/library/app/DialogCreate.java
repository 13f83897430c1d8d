/*
 * Static helpers that build platform AlertDialogs and show them at once, with either one button or
 * a positive and a negative button; the single button uses the text_dialog_ok string unless a
 * label is given. The last helper builds a non-cancelable ProgressDialog with a fixed message and
 * returns it without showing it.
 */
package service.library.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import service.library.R;

public class DialogCreate {
    public static void Alert(Context context, CharSequence message, CharSequence title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener gives a button that only closes the dialog; this dialog can also be
        // closed with the back key.
        builder.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), null);
        builder.show();
    }

    public static void Alert(Context context, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), null);
        builder.show();
    }

    public static void Alert(Context context, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Back key and outside touches are turned off, so the dialog only closes through its
        // button.
        builder.setCancelable(false);
        builder.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), onClickListener);
        builder.show();
    }

    public static void Alert(Context context, CharSequence message, CharSequence button, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(button, onClickListener);
        builder.show();
    }

    /**
     * onClickListener1 goes with the positive button and onClickListener2 with the negative one,
     * in that order in the parameter list even though the negative button is set first.
     */
    public static void Alert2Button(Context context, String message, String strPositiveButton, String strNegativeButton, DialogInterface.OnClickListener onClickListener1, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(strNegativeButton, onClickListener2);
        builder.setPositiveButton(strPositiveButton, onClickListener1);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The dialog is returned unshown, so the caller calls show() and dismiss(); its message is a
     * fixed string, not a resource.
     */
    public static ProgressDialog ProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("กำลังตรวจสอบข้อมูล...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
