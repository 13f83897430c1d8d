package com.dalrevio.mobile.epod

import com.dalrevio.mobile.epod.activity.LoginActivity
import com.dalrevio.mobile.epod.activity.PinCodeActivity
import com.dalrevio.mobile.epod.activity.SplashActivity
import com.dalrevio.mobile.epod.helper.PreferencesManager
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartTest {

    @Test
    fun launcherWithoutLoginOpensLogin() {
        Host.grantPermissions()
        Host.locationFix()
        Host.launch(SplashActivity::class.java)
        Host.waitForStart(LoginActivity::class.java)
    }

    @Test
    fun launcherWithSavedLoginOpensPin() {
        PreferencesManager(Host.app).employeeId("E001")
        PreferencesManager(Host.app).passCode("1234")
        Host.grantPermissions()
        Host.locationFix()
        Host.launch(SplashActivity::class.java)
        Host.waitForStart(PinCodeActivity::class.java)
    }
}
