/*
 * Foreground service that every two minutes, while the stored employee type is E_POD, runs
 * BillUpdate when Utils.uploading reports "N", then UserUpdate. During a bill run, each upload
 * error is grouped under its job number in a map local to that run; the other BillUpdate callbacks
 * do nothing. Timer setup and teardown mirror JobService: created in onCreate, cancelled in
 * onDestroy, with onBind returning null. The foreground notification uses id 7001 and the
 * my_service channel, the same as JobService.
 */
package com.dalrevio.mobile.epod.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.os.StrictMode

import androidx.core.app.NotificationCompat

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.constance.Type
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.service.update.BillUpdate
import com.dalrevio.mobile.epod.service.update.UserUpdate

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import service.library.util.ValidateUtils

class UpdateService : Service() {
    private lateinit var timer: Timer

    override fun onCreate() {
        super.onCreate()
        // Lifts StrictMode thread checks for the calling thread, so disk or network work there is
        // not flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        startForeground()
        timer = Timer()
        // First run after 1000 ms, then every 120 * 1000 = 120000 ms, on the Timer's single
        // background thread.
        timer.schedule(timerTask, 1000, 120 * 1000.toLong())
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    private fun userUpdate() {
        // Started straight from the timer thread; no new thread is created here, unlike
        // JobService's JobUpdate.
        UserUpdate(this).start()
    }

    private fun billUpdate() {
        // Any value other than "N" skips bill uploading for this tick; the next check comes two
        // minutes later.
        if (Utils.uploading(this) == "N") {
            // A fresh map per run, so errors never carry over from one tick to the next.
            val uploadFail: HashMap<String, ArrayList<String>> =
                HashMap()
            BillUpdate(this, object : BillUpdate.OnUpdateBillListener {
                override fun onStartUpdate() {
                }

                override fun onUpdateError(job_no: String, bill_no: String, error: String) {
                    // If ValidateUtils.isEmpty does not report the job's list as empty, the entry
                    // is appended to it; otherwise a new one-item list becomes the job's entry.
                    if (!ValidateUtils.isEmpty(uploadFail[job_no])) {
                        val bill = uploadFail[job_no]!!
                        // Entries read "bill_no : Auto : error"; for example, bills B1 and B2
                        // failing under job J1 give uploadFail["J1"] = ["B1 : Auto : e1", "B2 :
                        // Auto : e2"].
                        bill.add("$bill_no : ${"Auto : $error"}")
                        uploadFail[job_no] = bill
                    } else {
                        val bill: ArrayList<String> = ArrayList()
                        bill.add("$bill_no : ${"Auto : $error"}")
                        uploadFail[job_no] = bill
                    }
                }

                override fun onUpdateBillSuccess(job_no: String, bill_no: String) {
                }

                override fun onUpdateImageSuccess(job_no: String, bill_no: String) {
                }

                override fun onUpdatingImage(bill_no: String, index: Int, total: Int) {
                }

                override fun onUpdatingDeliveryFail(bill_no: String, index: Int, total: Int) {
                }

                override fun onUpdatingDeliverySuccess(bill_no: String, index: Int, total: Int) {
                }

                // The completion totals are not acted on here.
                override fun onFinishUpdate(isNotData: Boolean, total_bill: Int, total_image: Int) {
                }

            })
                .start()
        }
    }

    private val timerTask = object : TimerTask() {
        override fun run() {
            // The role check runs on every tick, so switching away from E_POD stops both updates
            // from the next run on.
            if (PreferencesManager(this@UpdateService).employeeType() == Type.E_POD) {
                // Bill upload is started before the user update on each tick.
                billUpdate()
                userUpdate()
            }
        }
    }

    private fun startForeground() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //On below line we are checking if we are having oreo or not.
        //below method to create the notification channel
        val CHANNEL_ID = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel()
        else
            ""

        // Below Android O the empty channel id is passed, and the builder does not use a channel
        // there.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        val notification = notificationBuilder.setOngoing(true)
            .setContentTitle("Service Running...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        startForeground(7001, notification)
    }

    private fun createNotificationChannel(): String {

        //here we are creating a new notification channel.
        val notificationChannel = NotificationChannel("my_service", "My Background Service",
            NotificationManager.IMPORTANCE_HIGH)

        //now inside this we are adding light color and lock screen visibility.
        notificationChannel.lightColor = Color.BLUE
        // The channel is registered with this importance, replacing the HIGH passed to the
        // constructor.
        notificationChannel.importance = NotificationManager.IMPORTANCE_NONE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        // Whichever service creates my_service first sets its settings; a later create with the
        // same id does not change its importance.
        val manager = getSystemService((Context.NOTIFICATION_SERVICE)) as NotificationManager

        //on the below line we are passing notification channel.
        manager.createNotificationChannel(notificationChannel)

        //on the below line we are simply returning our channel id.
        return "my_service"
    }
}
