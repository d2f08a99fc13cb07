package ro.priravik.artools.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/** The app's drop-down spinner (the language choice in Settings). */
class ArDropDownSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs)
