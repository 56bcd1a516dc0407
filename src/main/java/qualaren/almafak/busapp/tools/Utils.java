/*
 * Shows a titled message as a dialog with an OK button when the context is an Activity, otherwise
 * as a long Toast reading "Title: Message".
 */
package qualaren.almafak.busapp.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void ShowAlert(String Title, String Message, Context context) {
        if (context instanceof Activity) {
            // The null listener means OK only dismisses the dialog.
            new AlertDialog.Builder(context)
                    .setTitle(Title)
                    .setMessage(Message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // a service has no window to hold a dialog
            Toast.makeText(context, Title + ": " + Message, Toast.LENGTH_LONG).show();
        }
    }
}
