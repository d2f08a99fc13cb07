/*
 * Handles the keyboard's Done action by hiding the soft keyboard and, from Android O, refreshing
 * the system UI; other actions stay unhandled.
 */
package ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import util.updateSystemUi

class ImeDoneListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var res = false
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                // Hide keyboard
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The cast assumes the view's context is the hosting Activity itself.
                    updateSystemUi(v.context as Activity)
                }
                res = true
            }
        }
        // True reports Done as consumed; false lets default handling run for every other action.
        return res
    }
}
