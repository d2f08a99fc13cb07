package locale

import android.content.Context
import java.util.Locale

/** Applies a language code such as "en" or "en_US" to the app's resources. */
object LocaleHelper {
    @JvmStatic
    fun setLocale(ctx: Context, code: String): Locale {
        val parts = code.split("_")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
        Locale.setDefault(locale)
        val res = ctx.resources
        val config = res.configuration
        config.setLocale(locale)
        res.updateConfiguration(config, res.displayMetrics)
        return locale
    }
}
