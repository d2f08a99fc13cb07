/*
 * Reacts to a language picked in a spinner. The picked position indexes two parallel lists, codes
 * and display names, so both must have the same order and length. The code is saved to preferences
 * and applied through LocaleHelper. A short toast then names the language, and the activity is
 * recreated so its views reload in the new locale.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import locale.LocaleHelper;

import ro.priravik.compassandbarometer.Setting;

public final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    public final Setting activity;
    public final List languageCodes;
    public final List languageNames;

    public LanguageSelectedListener(Setting activity, List languageCodes, List languageNames) {
        super();
        this.activity = activity;
        this.languageCodes = languageCodes;
        this.languageNames = languageNames;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        // Selections are ignored until activity.spinnerTouched is true.
        if (this.activity.spinnerTouched) {
            SharedPreferences appPref = this.activity.preferences;
            // Saving before recreate() lets the new instance read the choice back. apply() updates
            // the in-memory preferences at once and writes to disk asynchronously.
            appPref.edit().putString("PREF_KEY_LANGUAGE", (String) this.languageCodes.get(index)).apply();
            Context ctx = this.activity.getBaseContext();
            LocaleHelper.setLocale(ctx, (String) this.languageCodes.get(index));
            Context ctx2 = this.activity.getBaseContext();
            StringBuilder toast = new StringBuilder();
            toast.append("Language ");
            Object name = this.languageNames.get(index);
            toast.append(name);
            toast.append(" selected.");
            Toast.makeText(ctx2, toast.toString(), Toast.LENGTH_SHORT).show();
            // Recreating is what makes the new locale visible; without it the current views keep
            // their old strings until the screen is rebuilt.
            this.activity.recreate();
        }
    }

    /**
     * When nothing is selected, the current language and preferences stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
