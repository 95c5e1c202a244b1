/*
 * Bridges a review-info Task to a suspended coroutine. It resumes it once with the ReviewInfo, or
 * with the task's exception on failure.
 */
package com.jalnoren.plugin.rate.manager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ReviewCompleteListener(
    private val continuation: Continuation<ReviewInfo>,
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            continuation.resume(task.result!!)
        } else {
            // A failed task without an exception still resumes the caller, with a generic error
            // instead of leaving it suspended.
            continuation.resumeWithException(
                task.exception ?: IllegalStateException("Unknown error")
            )
        }
    }
}
