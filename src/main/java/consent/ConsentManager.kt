package consent

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.google.android.ump.ConsentInformation

/**
 * What one consent request needs: the activity, the ads app id, the log tag, the state (true when
 * ads may be shown) and the consent information it asks.
 */
class ConsentManager {
    lateinit var activity: Activity
    var appId = ""
    var tag = ""
    lateinit var state: MutableLiveData<Boolean>
    lateinit var consentInformation: ConsentInformation
}
