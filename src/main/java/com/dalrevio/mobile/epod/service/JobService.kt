package com.dalrevio.mobile.epod.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.StrictMode

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.constance.Type
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.service.update.JobUpdate

import java.util.Timer
import java.util.TimerTask

class JobService : Service() {
    private lateinit var timer: Timer

    override fun onCreate() {
        super.onCreate()
        // Lifts StrictMode thread checks for the calling thread, so disk or network work there is
        // not flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // The service enters the foreground before any timer work is scheduled.
        startForeground()
        timer = Timer()
        // First run after 1000 ms, then every (60 * 3) * 1000 = 180000 ms; the period is a Long,
        // and the Timer runs each task on its own single background thread.
        timer.schedule(timerTask, 1000, (60 * 3) * 1000.toLong())
    }

    override fun onDestroy() {
        // Stops further runs; a run already in progress is allowed to finish.
        timer.cancel()
        super.onDestroy()
    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    private fun jobUpdate() {
        // JobUpdate gets a separate thread, so the timer thread goes straight on to callGetJob.
        Thread {
            JobUpdate(this).start()
        }.start()
    }

    /**
     * Initialized while the service is constructed, so it exists by the time onCreate schedules it
     * even though it is declared below.
     */
    private val timerTask = object : TimerTask() {
        override fun run() {
            // The employee type is read on every tick, so a change of role takes effect on the
            // next run without restarting the service.
            if (PreferencesManager(this@JobService).employeeType() == Type.DRIVER_PRO) {
                jobUpdate()
                callGetJob()
            }
        }
    }

    private fun callGetJob() {
        // A null result means no usable response and is ignored.
        EpodApiRepository.getInstance(this).callGetJobMV {
            it?.let {
                if (it.return_code == Status.SUCCESS && it.jobs.isNotEmpty()) {
                    // Only the first job's number is compared, while the title counts every job
                    // returned; an empty list has nothing to announce.
                    val newJob = it.jobs[0].jobNo
                    // Notifies only when the first job number changes. Example: saved "J1" and
                    // jobs [J1, J2] give no notification; saved "J1" and jobs [J3, J1] save "J3"
                    // and announce 2 jobs.
                    if (newJob != PreferencesManager(this).jobNotification()) {
                        PreferencesManager(this).jobNotification(newJob)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(
                            Intent("NOTIFICATION").putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_JOB")
                        )
                        Utils.createNotification(
                            this,
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("epod://notification/JOB")
                            ).putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_JOB"),
                            "คุณมีงานใหม่ ${it.jobs.size} งาน",
                            "เลขที่ใบงาน $newJob"
                        )
                    }
                }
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
        // Foreground notification id 7001 must be non-zero; UpdateService uses the same id and the
        // same my_service channel.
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

        // Creating a channel whose id already exists does not change its importance, so repeat
        // calls leave the first settings in place.
        val manager = getSystemService((Context.NOTIFICATION_SERVICE)) as NotificationManager

        //on the below line we are passing notification channel.
        manager.createNotificationChannel(notificationChannel)

        //on the below line we are simply returning our channel id.
        return "my_service"
    }
}
