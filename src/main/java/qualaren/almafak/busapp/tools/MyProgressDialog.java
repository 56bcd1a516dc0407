/*
 * Builds and shows a dialog whose only added content is a spinning ProgressBar, styled with
 * R.style.NewDialog. The shorter show overloads fill in defaults and forward to the full one. The
 * full one sets the title, the cancel behaviour and the listener, adds the bar, and shows the
 * dialog before returning it.
 */
package qualaren.almafak.busapp.tools;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import qualaren.almafak.busapp.R;

public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message) {
        // By default the dialog is not cancelable and has no cancel listener, so back and an
        // outside tap won't close it; the caller must dismiss the returned dialog.
        return show(context, title, message, false);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        // A null listener, the default, leaves a cancel without any callback.
        dialog.setOnCancelListener(cancelListener);
        /* The next line will add the ProgressBar to the dialog. */
        dialog.addContentView(new ProgressBar(context), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        dialog.show();


        return dialog;
    }
}
