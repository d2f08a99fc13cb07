package ads

import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import consent.ConsentManager

/**
 * Answers the consent update: on success the form is shown if required, then the state says
 * whether ads may be requested; on failure the state stays false.
 */
class ConsentErrorHandler(private val model: ConsentManager) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateSuccess() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(model.activity) {
            model.state.postValue(model.consentInformation.canRequestAds())
        }
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.w(model.tag, "${error.errorCode}: ${error.message}")
    }
}
