/*
 * Collects a four-digit PIN on a keypad and opens HomeActivity. If a passcode is already stored,
 * the PIN is checked against it; if none is stored, the screen offers to save the PIN. The digits
 * typed so far live in pinCodeEnter, and position points at the 1-based slot the next digit fills.
 * Every keypad, delete and clear handler updates both values together and then redraws the four
 * pin slots. Each shown digit turns into an asterisk after a short delay, and a slot's tag records
 * whether it is still filled.
 */
package com.dalrevio.mobile.epod.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.helper.PreferencesManager

import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom

class PinCodeActivity : BaseActivity() {
    /**
     * Digits typed so far; the keypad handler stops appending once four are held.
     */
    private var pinCodeEnter = ""
    /**
     * 1-based slot for the next digit, running from 1 up to 5 after the fourth digit.
     */
    private var position = 1

    override fun onResume() {
        super.onResume()
        isNewTask = false
    }

    override fun onBackPressed() {
        showDialogExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pincode)
    }

    override fun initializeView() {
        super.initializeView()
        val buttonSave = findViewById<ButtonCustom>(R.id.buttonSavePin)
        // An empty stored passcode means no PIN has been set yet, so the save button is wired to
        // savePin only in that case.
        if (PreferencesManager(this).passCode() == "") {
            buttonSave.visibility = View.GONE
            buttonSave.setOnClickListener { savePin() }
        } else {
            buttonSave.visibility = View.GONE
        }
        findViewById<ButtonCustom>(R.id.buttonClear).setOnClickListener {
            // Resets the input and the slot pointer together so the next digit lands in slot 1
            // again.
            pinCodeEnter = ""
            position = 1
            clearPinCodeView()
        }
        findViewById<ButtonCustom>(R.id.buttonDelete).setOnClickListener {
            if (pinCodeEnter.isNotEmpty()) {
                // Drops the last digit, and position is decremented before removePinCodeView so it
                // empties the slot that held that digit. For example, after 3 digits position 4
                // becomes 3 and slot 3 is cleared.
                pinCodeEnter = pinCodeEnter.substring(0, pinCodeEnter.lastIndex)
                position--
                removePinCodeView()
            }
        }
        findViewById<TextViewCustom>(R.id.textSave).setOnClickListener {
            val textSave = findViewById<TextViewCustom>(R.id.textSave)
            // Tapping the label saves only once checkPinCode has replaced the enter-PIN prompt
            // with the save prompt, which happens on four digits with no stored passcode.
            if (textSave.text != resources.getString(R.string.text_enter_pincode)) {
                savePin()
            }
        }

        // All ten digit buttons share this listener, and the label of the pressed button is the
        // digit appended. Every press then redraws the slots and runs checkPinCode.
        val numOnClick = View.OnClickListener { v ->
            if (pinCodeEnter.length < 4) {
                val text = (v as ButtonCustom).text.toString()
                pinCodeEnter += text
            }
            addPinCodeView()
            checkPinCode()
        }
        findViewById<ButtonCustom>(R.id.buttonNum0).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum1).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum2).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum3).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum4).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum5).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum6).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum7).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum8).setOnClickListener(numOnClick)
        findViewById<ButtonCustom>(R.id.buttonNum9).setOnClickListener(numOnClick)
    }

    private fun addPinCodeView() {
        if (pinCodeEnter.isNotEmpty()) {
            // Writes the newest digit into the slot at position, marks the slot filled with a
            // non-empty tag and advances position. Position 5 matches no branch, so no slot
            // changes.
            when (position) {
                1 -> {
                    findViewById<TextViewCustom>(R.id.textPin1).tag = "-"
                    findViewById<TextViewCustom>(R.id.textPin1).text =
                        pinCodeEnter.substring(pinCodeEnter.lastIndex)
                    position++
                    delayHiddenPinCode(findViewById(R.id.textPin1))
                }
                2 -> {
                    findViewById<TextViewCustom>(R.id.textPin2).tag = "-"
                    findViewById<TextViewCustom>(R.id.textPin2).text =
                        pinCodeEnter.substring(pinCodeEnter.lastIndex)
                    position++
                    delayHiddenPinCode(findViewById(R.id.textPin2))
                }
                3 -> {
                    findViewById<TextViewCustom>(R.id.textPin3).tag = "-"
                    findViewById<TextViewCustom>(R.id.textPin3).text =
                        pinCodeEnter.substring(pinCodeEnter.lastIndex)
                    position++
                    delayHiddenPinCode(findViewById(R.id.textPin3))
                }
                4 -> {
                    findViewById<TextViewCustom>(R.id.textPin4).tag = "-"
                    findViewById<TextViewCustom>(R.id.textPin4).text =
                        pinCodeEnter.substring(pinCodeEnter.lastIndex)
                    position++
                    delayHiddenPinCode(findViewById(R.id.textPin4))
                }
            }
        }
    }

    private fun removePinCodeView() {
        // Deleting a digit withdraws any save prompt shown after the fourth digit, restoring the
        // prompt text and its plain styling.
        if (findViewById<TextViewCustom>(R.id.textSave).text != resources.getString(R.string.text_enter_pincode)) {
            findViewById<TextViewCustom>(R.id.textSave).text =
                resources.getString(R.string.text_enter_pincode)
            findViewById<TextViewCustom>(R.id.textSave).background = null
            findViewById<TextViewCustom>(R.id.textSave).setTextColor(resources.getColor(R.color.colorWhite))
        }
        // Position already points at the slot just vacated. The empty tag stops a pending mask
        // from writing an asterisk back into it.
        when (position) {
            1 -> {
                findViewById<TextViewCustom>(R.id.textPin1).tag = ""
                findViewById<TextViewCustom>(R.id.textPin1).text = ""
            }
            2 -> {
                findViewById<TextViewCustom>(R.id.textPin2).tag = ""
                findViewById<TextViewCustom>(R.id.textPin2).text = ""
            }
            3 -> {
                findViewById<TextViewCustom>(R.id.textPin3).tag = ""
                findViewById<TextViewCustom>(R.id.textPin3).text = ""
            }
            4 -> {
                findViewById<TextViewCustom>(R.id.textPin4).tag = ""
                findViewById<TextViewCustom>(R.id.textPin4).text = ""
            }
        }
    }

    private fun clearPinCodeView() {
        // Empty tags make any masks still pending from delayHiddenPinCode skip these slots.
        findViewById<TextViewCustom>(R.id.textPin1).tag = ""
        findViewById<TextViewCustom>(R.id.textPin2).tag = ""
        findViewById<TextViewCustom>(R.id.textPin3).tag = ""
        findViewById<TextViewCustom>(R.id.textPin4).tag = ""

        findViewById<TextViewCustom>(R.id.textPin1).text = ""
        findViewById<TextViewCustom>(R.id.textPin2).text = ""
        findViewById<TextViewCustom>(R.id.textPin3).text = ""
        findViewById<TextViewCustom>(R.id.textPin4).text = ""

        // Resetting the label also means a later textSave tap does nothing until four digits are
        // entered again.
        findViewById<TextViewCustom>(R.id.textSave).text =
            resources.getString(R.string.text_enter_pincode)
    }

    // Masks the digit shortly after it was shown, unless the field was cleared meanwhile
    private fun delayHiddenPinCode(textPin: TextView) {
        val handler = Handler()
        // The digit stays readable for 300 ms before the posted task replaces it.
        handler.postDelayed({
            if (textPin.tag.toString() != "") {
                textPin.text = "*"
            }
        }, 300)
    }

    private fun checkPinCode() {
        // Acts only on a complete PIN; shorter input waits for more digits.
        if (pinCodeEnter.length == 4) {
            val confirmPass = PreferencesManager(this).passCode()
            if (confirmPass != "") {
                // A match finishes this screen and opens HomeActivity. A mismatch shows an error
                // and reuses the clear button's handler to reset the input and the slots.
                if (confirmPass == pinCodeEnter) {
                    val intent = Intent(this@PinCodeActivity, HomeActivity::class.java)
                    finishAnim()
                    startActivity(intent, RequestCode.HOME)
                } else {
                    showError(getString(R.string.text_pincode_incorrect))
                    findViewById<ButtonCustom>(R.id.buttonClear).performClick()
                }
            } else {
                // With no stored passcode, the label becomes an underlined, highlighted save
                // prompt, which the textSave click handler then acts on.
                val textSave = findViewById<TextViewCustom>(R.id.textSave)
                val content = SpannableString(resources.getString(R.string.text_save_pincode))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                textSave.text = content
                textSave.background =
                    resources.getDrawable(R.drawable.selector_yellow)
                findViewById<TextViewCustom>(R.id.textSave).setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
    }

    private fun savePin() {
        // Stores the entry as the new passcode only when it has exactly four digits; anything
        // shorter just shows an error.
        if (pinCodeEnter.length == 4) {
            PreferencesManager(this).passCode(pinCodeEnter)
            val intent = Intent(this@PinCodeActivity, HomeActivity::class.java)
            finishAnim()
            startActivity(intent, RequestCode.HOME)
        } else {
            showError(getString(R.string.text_pincode_invalidate))
        }

    }
}
