package ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Makes the map-scale field editable again after ScaleInputKeyListener took its focus away.
 */
class ScaleInputClickListener(private val input: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.requestFocus()
        val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
