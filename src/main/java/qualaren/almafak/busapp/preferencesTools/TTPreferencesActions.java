/*
 * Stores and reads single string values in one app-private SharedPreferences file, which both
 * methods open by the same name, so a later read with a key returns what was last set under it.
 */
package qualaren.almafak.busapp.preferencesTools;

import android.content.Context;
import android.content.SharedPreferences;

public class TTPreferencesActions {

    static String USER_PREFERENCES = "USER_PREFERENCES";

    public static String GetFromPreference(String Key, String DefaultValue, Context context) {
        SharedPreferences preferencesSettings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return preferencesSettings.getString(Key, DefaultValue);
    }

    public static void SetToPreference(String Key, String Value, Context context) {
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit();
        preferencesEditor.putString(Key, Value);
        // apply() updates the in-memory values at once and writes the file in the background.
        preferencesEditor.apply();
    }
}
