/*
 * Logs in with a user from the stub data file, then checks that the PIN screen opens and that the
 * employee id the server returns for that user is saved in the preferences.
 */
package com.dalrevio.mobile.epod

import android.view.View
import android.widget.EditText
import com.dalrevio.mobile.epod.activity.LoginActivity
import com.dalrevio.mobile.epod.activity.PinCodeActivity
import com.dalrevio.mobile.epod.helper.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The setting epod.server sends the app's requests to the stub server of stubs/. */
@RunWith(AppTestRunner::class)
class StubSettingTest {

    @Test
    fun loginOfADataFileUserReachesTheStubServer() {
        Host.grantPermissions()
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.username).setText("drv001")
        login.findViewById<EditText>(R.id.password).setText("pass1234")
        login.findViewById<View>(R.id.login).performClick()
        Host.waitForStart(PinCodeActivity::class.java)
        // E001 can only have come from the server's login answer, because no preference was set
        // before.
        assertEquals("E001", PreferencesManager(login).employeeId())
    }
}
