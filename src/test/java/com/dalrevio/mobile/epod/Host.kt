package com.dalrevio.mobile.epod

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The host's part in the tests: what the device and the user do (permissions, a location fix,
 * taps, the passing of time), and waiting for the app's answers from the servers.
 */
object Host {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The user grants every permission the manifest asks for. */
    fun grantPermissions() {
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    /** The device has a GPS fix. */
    fun locationFix(latitude: Double = 13.7563, longitude: Double = 100.5018) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    /** Lets time pass on the main thread until the condition holds (10 s of real time at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for the app to start an activity of the given class and returns its intent. */
    fun waitForStart(activity: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor("start of ${activity.simpleName}") {
            intent = nextStarted()
            while (intent != null && intent!!.component?.className != activity.name) intent = nextStarted()
            intent != null
        }
        return intent!!
    }

    /** The device plays sounds: every media source the app opens is a playable clip. */
    fun playableMedia() =
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600_000, 0) }

    /** The bodies (those with the field) of the requests to the path, as the app's HTTP log (the device's log) shows them. */
    fun sent(path: String, field: String): List<String> {
        val lines = ShadowLog.getLogsForTag("OkHttp").map { it.msg }
        if (lines.none { it.startsWith("--> POST") && it.endsWith("api/epod/$path") }) return emptyList()
        return lines.filter { it.startsWith("{") && it.contains("\"$field\":") }
    }

    /** The dialog shown last. */
    fun dialog(): android.app.Dialog? = ShadowDialog.getLatestDialog()

    /** The message of the library dialog (service.library.app.Dialog) on screen, or null. */
    fun message(): String? = dialog()?.takeIf { it.isShowing }
        ?.findViewById<android.widget.TextView>(service.library.R.id.textMessage)?.text?.toString()

    /** A button of the dialog shown last. */
    fun button(id: Int): android.view.View = dialog()!!.findViewById(id)

    /** The user taps a button of the dialog shown last. */
    fun tapDialog(id: Int) {
        button(id).performClick()
    }

    /** The user taps the row at the position of a list. */
    fun tapRow(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A driver of the data file is logged in, as LoginActivity leaves the preferences. */
    fun loggedIn(username: String, employeeId: String, type: Int, passCode: String = "1234") {
        val user = com.google.gson.JsonParser.parseString(java.io.File("stubs/backend/data.json").readText()).asJsonObject
            .getAsJsonArray("users").map { it.asJsonObject }.first { it.get("username").asString == username }
        com.dalrevio.mobile.epod.helper.PreferencesManager(app).apply {
            employeeId(employeeId)
            employeeName(user.get("employee_name").asString)
            licenseVehicle(user.get("license_vehicle").asString)
            route(user.get("route").asString)
            employeeUserName(username)
            employeeType(type)
            passCode(passCode)
        }
    }

    /** The user opens each page of the drawer in turn, each before the one before has its answers. */
    fun hurryThrough(home: androidx.fragment.app.FragmentActivity, vararg menus: Int) {
        for (menu in menus) {
            home.findViewById<android.view.View>(menu).performClick()
            home.supportFragmentManager.executePendingTransactions()
        }
        Thread.sleep(500)
    }

    /** The FTP server (the one the runner started, outside the app's sandbox) is down during the block. */
    fun withoutFtp(block: () -> Unit) {
        val ftp = ClassLoader.getSystemClassLoader().loadClass("backend.StubFtpServer").let { it.getField("INSTANCE").get(null) }
        ftp.javaClass.getMethod("stop").invoke(ftp)
        try { block() } finally { ftp.javaClass.getMethod("start").invoke(ftp) }
    }

    /** The service's timer is stopped: it takes no more tasks. */
    fun timerStopped(service: android.app.Service) = runCatching {
        (service.javaClass.getDeclaredField("timer").apply { isAccessible = true }.get(service) as java.util.Timer)
            .schedule(object : java.util.TimerTask() { override fun run() {} }, 60_000)
    }.isFailure

    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()
}
