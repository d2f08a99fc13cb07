package review

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import ro.priravik.compassandbarometer.Setting
import util.Links

/** Launches the in-app review, or opens the store page when the review flow cannot start. */
class ReviewFlowListener(
    private val reviewManager: ReviewManager,
    private val setting: Setting,
    private val packageName: String,
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            reviewManager.launchReviewFlow(setting, task.result)
        } else {
            Links.openStorePage(setting, packageName)
        }
    }
}
