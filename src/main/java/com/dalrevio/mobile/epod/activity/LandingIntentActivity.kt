/*
 * Receives notification taps as a view intent, turns them into in-app events and then closes
 * itself without animation. A URI with host notification is either relayed as a local NOTIFICATION
 * broadcast carrying a click message, or, when isNewTask is true, replaced by a fresh
 * SplashActivity start. Any other input just finishes.
 */
package com.dalrevio.mobile.epod.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class LandingIntentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            if (intent.data != null) {
                // The data URI is re-parsed from its string form, and only its host is checked.
                // Path and query are ignored.
                val uri = Uri.parse(intent.data!!.toString())

                if (uri.host == "notification") {

                    // When isNewTask is false, the click is forwarded as a local "NOTIFICATION"
                    // broadcast. Otherwise the app is started from SplashActivity. Message values
                    // other than the three below only close the activity.
                    if (!isNewTask) {
                        // A missing NOTIFICATION_MESSAGE extra makes the elvis expression call
                        // finish and return from onCreate. Each known message maps to a click
                        // message; for example, NOTIFICATION_JOB becomes NOTIFICATION_JOB_CLICK.
                        when (intent.getStringExtra("NOTIFICATION_MESSAGE") ?: return finish()) {
                            "NOTIFICATION_FUEL" -> {
                                val intentNotification = Intent("NOTIFICATION")
                                    .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_FUELCLICK")
                                // finish only marks the activity to close, so the broadcast below
                                // is still sent during this call.
                                finish()
                                LocalBroadcastManager.getInstance(this@LandingIntentActivity)
                                    .sendBroadcast(intentNotification)
                            }
                            "NOTIFICATION_JOB" -> {
                                val intentNotification = Intent("NOTIFICATION")
                                    .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_JOB_CLICK")
                                finish()
                                LocalBroadcastManager.getInstance(this@LandingIntentActivity)
                                    .sendBroadcast(intentNotification)
                            }
                            "NOTIFICATION_BILL_BOOKING" -> {
                                val intentNotification = Intent("NOTIFICATION")
                                    .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_BILL_CLICK")
                                finish()
                                LocalBroadcastManager.getInstance(this@LandingIntentActivity)
                                    .sendBroadcast(intentNotification)
                            }
                            else -> finish()
                        }
                    } else {
                        val intentSplash = Intent(this@LandingIntentActivity, SplashActivity::class.java)
                        finish()
                        startActivity(intentSplash)
                    }

                } else {
                    finish()
                }

            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Every exit path in onCreate goes through this override, which passes zero for both
     * animations so that no closing transition plays.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
}
