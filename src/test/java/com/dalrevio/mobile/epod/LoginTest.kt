/*
 * Drives LoginActivity against the stub backend, then PinCodeActivity. login fills both fields and
 * taps the button. type taps digit buttons found by the names buttonNum0 to buttonNum9 through
 * getIdentifier. The tests check what the preferences hold after a good or bad login, and how a
 * PIN is saved on the first visit and checked afterwards.
 */
package com.dalrevio.mobile.epod

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.LoginActivity
import com.dalrevio.mobile.epod.activity.PinCodeActivity
import com.dalrevio.mobile.epod.helper.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Login against the stub server, then the PIN: set, checked, wrong. */
@RunWith(AppTestRunner::class)
class LoginTest {

    private fun login(activity: LoginActivity, username: String, password: String) {
        activity.findViewById<EditText>(R.id.username).setText(username)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<View>(R.id.login).performClick()
    }

    @Test
    fun rightPasswordStoresTheEmployeeAndOpensPin() {
        Host.grantPermissions()
        login(Host.launch(LoginActivity::class.java), "mv001", "pass9999")
        Host.waitForStart(PinCodeActivity::class.java)
        val prefs = PreferencesManager(Host.app)
        // These values are the stub user's record for mv001, as saved by a successful login.
        assertEquals(listOf("E101", "วิชัย ขับดี", "70-1111", "MV1", "mv001"),
            listOf(prefs.employeeId(), prefs.employeeName(), prefs.licenseVehicle(), prefs.route(), prefs.employeeUserName()))
        assertEquals(2, prefs.employeeType())
    }

    @Test
    fun emptyFieldsAndAWrongPasswordShowTheirMessage() {
        Host.grantPermissions()
        val activity = Host.launch(LoginActivity::class.java)
        // The empty-field messages appear without waiting, which shows they are checked before any
        // request. The username is checked before the password.
        login(activity, "", "pass1234")
        assertEquals("กรุณากรอกบัญชีผู้ใช้งาน", Host.message())
        login(activity, "drv001", "")
        assertEquals("กรุณากรอกรหัสผ่าน", Host.message())
        login(activity, "drv001", "wrong")
        // A wrong password needs the server's answer, so the test polls for the message.
        Host.waitFor("the answer") { Host.message() == activity.getString(R.string.text_user_pass_incorrect) }
        // A failed login stores no employee and starts no activity.
        assertEquals("", PreferencesManager(activity).employeeId())
        assertNull(Host.nextStarted())
    }

    private fun type(pin: PinCodeActivity, digits: String) {
        for (d in digits) pin.findViewById<View>(pin.resources.getIdentifier("buttonNum$d", "id", pin.packageName)).performClick()
    }

    @Test
    fun firstVisitSavesThePin() {
        // Only an employee id is set and no pass code, so the PIN screen treats this as the first
        // visit.
        PreferencesManager(Host.app).employeeId("E001")
        val pin = Host.launch(PinCodeActivity::class.java)
        type(pin, "2580")
        // textSave stores the typed four digits and opens home.
        pin.findViewById<TextView>(R.id.textSave).performClick()
        Host.waitForStart(HomeActivity::class.java)
        assertEquals("2580", PreferencesManager(pin).passCode())
    }

    @Test
    fun savedPinOpensHomeAndAWrongOneIsCleared() {
        Host.loggedIn("drv001", "E001", 1, passCode = "2580")
        val pin = Host.launch(PinCodeActivity::class.java)
        type(pin, "1111")
        // A wrong fourth digit is checked at once, and the message appears with no waiting.
        assertEquals(pin.getString(R.string.text_pincode_incorrect), Host.message())
        // The entry is cleared, so the fourth PIN slot shows empty again.
        assertEquals("", pin.findViewById<TextView>(R.id.textPin4).text.toString())
        assertNull(Host.nextStarted())
        type(pin, "2580")
        Host.waitForStart(HomeActivity::class.java)
    }
}
