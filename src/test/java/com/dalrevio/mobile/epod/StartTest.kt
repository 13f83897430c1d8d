/*
 * Checks the application's bootstrap and SplashActivity's route to the PIN or the login screen
 * under Robolectric. Each test sets the server URL, the preferences, the permissions or the
 * location state before it acts. The bootstrap tests read the cached reasons, the services started
 * and the manual copied into the cache directory. The launcher tests wait for the next started
 * activity, or for a dialog they then tap. Tests that start their own server point
 * RetrofitCreate.SERVER_PROPERTY at it and stop it at the end.
 */
package com.dalrevio.mobile.epod

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import backend.StubServer
import com.sun.net.httpserver.HttpServer
import com.dalrevio.mobile.epod.activity.LoginActivity
import com.dalrevio.mobile.epod.activity.PinCodeActivity
import com.dalrevio.mobile.epod.activity.SplashActivity
import com.dalrevio.mobile.epod.api.URL
import com.dalrevio.mobile.epod.database.master.MasterData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.service.JobService
import com.dalrevio.mobile.epod.service.UpdateService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import service.library.connection.RetrofitCreate
import java.io.File
import java.net.InetSocketAddress

/** Bootstrap and start-up: BaseApplication, then SplashActivity's steps to PIN or login. */
@RunWith(AppTestRunner::class)
class StartTest {

    @Test
    fun bootstrapCachesReasonsStartsServicesAndCopiesTheManual() {
        val app = Host.app as com.dalrevio.mobile.epod.application.BaseApplication
        // The bootstrap caches four reasons from the stub server in MasterData.
        Host.waitFor("the reasons") { MasterData(app).getReason().size == 4 }
        // nextStartedService removes each intent it returns, so the two reads check the start
        // order: UpdateService first, then JobService.
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(JobService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        Host.waitFor("the manual copy") { File(app.cacheDir, "manual_epod.pdf").length() > 0 }
        // onCreate is called a second time to rerun the bootstrap. The sleep gives its threads
        // time to begin before the test waits for another service start.
        app.onCreate()
        Thread.sleep(1000)
        Host.waitFor("the second start") { shadowOf(app).nextStartedService != null }
        // After two runs there are still exactly four reasons with the same ids, so a rerun
        // replaces the cache and does not duplicate it.
        assertEquals(listOf("01", "02", "03", "04"), MasterData(app).getReason().map { it.reason_id })
    }

    @Test
    fun failingBackendKeepsTheCachedReasonsAndTheLauncherGoesOn() {
        val app = Host.app as com.dalrevio.mobile.epod.application.BaseApplication
        Host.waitFor("the reasons") { MasterData(app).getReason().size == 4 }
        val asked = java.util.concurrent.ConcurrentLinkedQueue<String>()
        // Port 0 lets the system choose a free port. Every request gets a 503 with no body, and
        // its path is recorded.
        val down = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(503, -1); it.close(); asked.add(it.requestURI.path) }
            start()
        }
        System.setProperty(RetrofitCreate.SERVER_PROPERTY, "http://localhost:${down.address.port}")
        app.onCreate()
        // Matches only the last path segment of URL.GET_REASON. The failed refresh must have
        // happened before the launcher starts.
        Host.waitFor("the failed reasons request") { asked.any { it.endsWith(URL.GET_REASON.substringAfterLast('/')) } }
        Host.grantPermissions()
        Host.locationFix()
        Host.launch(SplashActivity::class.java)
        Host.waitForStart(LoginActivity::class.java)
        // The failed refresh leaves the four cached reasons in place.
        assertEquals(listOf("01", "02", "03", "04"), MasterData(app).getReason().map { it.reason_id })
        down.stop(0)
    }

    @Test
    fun launcherAsksPermissionsThenOpensLoginWithoutASavedLogin() {
        Host.locationFix()
        val splash = Host.launch(SplashActivity::class.java)
        val asked = shadowOf(splash).lastRequestedPermission
        // 8009 is the request code SplashActivity's permission request carries, and CALL_PHONE is
        // among the permissions it asks for.
        assertEquals(8009, asked.requestCode)
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CALL_PHONE))
        // Denied for good (Android prompts no more): the app doesn't ask again at once.
        splash.onRequestPermissionsResult(8009, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // assertSame proves that no new request was made after the denial.
        assertSame(asked, shadowOf(splash).lastRequestedPermission)
        Host.grantPermissions()
        // With the permissions now granted and no saved login, the launcher moves on to
        // LoginActivity.
        splash.onRequestPermissionsResult(8009, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Host.waitForStart(LoginActivity::class.java)
    }

    @Test
    fun launcherWithSavedLoginOpensPin() {
        // A saved employee id and pass code are what send the launcher to the PIN screen instead
        // of the login screen.
        PreferencesManager(Host.app).employeeId("E001")
        PreferencesManager(Host.app).passCode("1234")
        Host.grantPermissions()
        Host.locationFix()
        Host.launch(SplashActivity::class.java)
        Host.waitForStart(PinCodeActivity::class.java)
    }

    @Test
    fun newerServerVersionAsksForTheUpdate() {
        val data = File.createTempFile("data", ".json").apply {
            // Only the version in a copy of the stub data changes, so a newer server version is
            // the sole difference that brings up the update dialog.
            writeText(File("stubs/backend/data.json").readText().replace("\"version\": \"3.1.3\"", "\"version\": \"3.2.0\""))
        }
        val server = StubServer(dataFile = data).start()
        System.setProperty(RetrofitCreate.SERVER_PROPERTY, "http://localhost:${server.port}")
        Host.grantPermissions()
        Host.locationFix()
        val splash = Host.launch(SplashActivity::class.java)
        Host.waitFor("the update dialog") { Host.dialog()?.isShowing == true }
        assertEquals(splash.getString(R.string.text_update_version), Host.message())
        Host.tapDialog(service.library.R.id.buttonOK)
        // OK starts an ACTION_VIEW intent for the app's store page and finishes the splash.
        val store = Host.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.dalrevio.mobile.epod&hl=th", store.dataString)
        assertTrue(splash.isFinishing)
        server.stop()
    }

    @Test
    fun noLocationProviderShowsTheSettingsAlert() {
        Host.grantPermissions()
        val locations = Host.app.getSystemService(android.location.LocationManager::class.java)
        // Every provider is disabled, so no location source is available when the splash starts.
        for (provider in locations.allProviders) shadowOf(locations).setProviderEnabled(provider, false)
        val splash = Host.launch(SplashActivity::class.java)
        Host.waitFor("the settings alert") { Host.dialog()?.isShowing == true }
        Host.tapDialog(service.library.R.id.buttonOK)
        val settings = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // 900 is the request code for the settings screen.
        assertEquals(900, settings.requestCode)
        Host.locationFix()
        // Once a fix is supplied, returning from settings with result 0 resumes start-up and
        // reaches login.
        shadowOf(splash).receiveResult(settings.intent, 0, null)
        Host.waitForStart(LoginActivity::class.java)
    }
}
