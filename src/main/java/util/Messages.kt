package util

import android.content.Context
import android.widget.Toast

/** Short notices to the user. */
object Messages {
    @JvmStatic
    fun show(ctx: Context, msg: String) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
    }
}
