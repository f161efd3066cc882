package com.briviza.travelcompanion.util

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Utility class for handling Firebase-related tasks, such as retrieving
 * the Firebase Cloud Messaging (FCM) token.
 */
object FirebaseUtils {

    private const val LOG_TAG = "FirebaseUtils"

    /**
     * Fetches the current Firebase Cloud Messaging (FCM) token asynchronously.
     * This token is used to identify the device for push notifications.
     *
     * @param onTokenReceived Callback invoked with the FCM token once it's retrieved,
     *                        or null if there was an error.
     */
    fun getCurrentFirebaseMessagingToken(onTokenReceived: (String?) -> Unit) {
        // The callback runs later, when the task completes, on the main thread by default.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(LOG_TAG, "Fetching FCM token failed", task.exception)
                    onTokenReceived(null)
                    return@addOnCompleteListener
                }

                // Get the token from the task result
                val token = task.result
                onTokenReceived(token)
            }
    }
}
