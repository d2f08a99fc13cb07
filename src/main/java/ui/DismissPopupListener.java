/*
 * Closes the update popup when its cancel button is tapped. It detaches the popup's root view from
 * the container it was added to. When the settings screen has an editor, it then saves the
 * timestamp it was built with as the next update check time.
 */
package ui;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import popup.PopupBinding;

import ro.priravik.compassandbarometer.Setting;

public final class DismissPopupListener implements View.OnClickListener {
    public final ConstraintLayout container;
    public final PopupBinding popUpView;
    public final Setting setting;
    public final long timestamp;

    public DismissPopupListener(ConstraintLayout container, PopupBinding popUpView, Setting setting, long timestamp) {
        super();
        this.container = container;
        this.popUpView = popUpView;
        this.setting = setting;
        this.timestamp = timestamp;
    }

    @Override
    public final void onClick(View view) {
        ViewGroup parent = this.container;
        PopupBinding popUp = this.popUpView;
        // Detaching the root takes every child view of the popup off screen with it.
        parent.removeView(popUp.root);
        SharedPreferences.Editor currentEditor = this.setting.editor;
        if (currentEditor != null) {
            // The timestamp is written as given, so the caller must pass an absolute time. apply()
            // commits in the background along with any other edits pending on this shared editor.
            currentEditor.putLong("PREF_KEY_NEXT_UPDATE_CHECK", this.timestamp);
            SharedPreferences.Editor editor = this.setting.editor;
            editor.apply();
        }
    }
}
