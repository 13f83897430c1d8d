/*
 * Signs a user in. initializeObject asks Firebase for an instance-ID token in the background and
 * stores it in device_token. The login button first checks the phone-state permission and the
 * input fields, then sends the username, password, device ID and the current token to api.login.
 * On a SUCCESS return code, the employee details from the response and the typed username are
 * saved through PreferencesManager, UpdateService is restarted and PinCodeActivity is opened.
 * Because the token request and the login call are independent, a login sent before the token
 * arrives carries an empty token.
 */
package com.dalrevio.mobile.epod.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.resposnse.LoginResponse
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.request.Login
import com.dalrevio.mobile.epod.service.UpdateService

import retrofit2.Response

import service.library.app.DialogCreate
import service.library.app.widget.ButtonCustom
import service.library.app.widget.EditTextCustom
import service.library.connection.ConnectService

class LoginActivity:BaseActivity() {

    /**
     * Stays empty until the Firebase task completes successfully; a failed task or a thrown
     * exception leaves it unchanged.
     */
    private var device_token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun initializeObject() {
        super.initializeObject()

        try {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                        override fun onComplete(task: Task<InstanceIdResult>) {
                            // A failed task returns early, so whatever token value was already
                            // held, initially empty, is kept.
                            if (!task.isSuccessful) {
                                return
                            }
                            device_token = task.result!!.token
                        }
                    })
        }catch (e:Exception){

        }

    }

    override fun initializeView() {
        super.initializeView()



        findViewById<ButtonCustom>(R.id.login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The && short-circuits, so validate, which shows its own error message, runs only
                // after the permission check returns true.
                if(Device.checkPermissionPhoneState(this@LoginActivity) && validate()){

                    callLogin(findViewById<EditTextCustom>(R.id.username).text.toString(),
                            findViewById<EditTextCustom>(R.id.password).text.toString(),
                            Device.getDeviceID(this@LoginActivity))

                }
            }
        })

    }

    override fun onBackPressed() {

        showDialogExit()

    }

    /**
     * The progress dialog shown here is dismissed in onError and at the end of onSuccess for both
     * return-code branches.
     */
    private fun callLogin(username:String , password:String , device_id:String){
        val dialog = DialogCreate.ProgressDialog(this)
        dialog.show()

        ConnectService.callService(this ,  api.login(Login(username ,
                password , device_id ,device_token )),
                object : ConnectService.ResponseCallBack<LoginResponse>{
                    override fun onError() {
                        showDialogConnectServerFail()
                        dialog.dismiss()
                    }

                    override fun onConnectFail(isOnFailure: Boolean, t: Throwable?, response: Response<LoginResponse>?) {

                    }

                    override fun onInternetError(isServerError: Boolean) {

                    }

                    override fun onSuccess(response: LoginResponse) {
                        when(response.return_code){
                            Status.SUCCESS -> {
                                // The service is stopped before the preferences are written and
                                // started again only after, so its new run follows the freshly
                                // saved employee data.
                                stopService(Intent(this@LoginActivity , UpdateService::class.java))
                                PreferencesManager(this@LoginActivity).apply {

                                    employeeId(response.employee_id)
                                    employeeName(response.employee_name)
                                    licenseVehicle(response.license_vehicle )
                                    route(response.route )
                                    employeeUserName(username)
                                    employeeType(response.user_type)
                                }
                                var intent = Intent(this@LoginActivity , PinCodeActivity::class.java)
                                startService(Intent(this@LoginActivity, UpdateService::class.java))
                                // The activity finishes before PinCodeActivity is started with
                                // request code PIN_CODE.
                                finishAnim()
                                startActivity(intent,RequestCode.PIN_CODE)

                            }
                            else -> {
                                // Any return_code other than SUCCESS is treated as wrong
                                // credentials, and the progress dialog is still dismissed below.
                                showError(getString(R.string.text_user_pass_incorrect))
                            }
                        }

                        dialog.dismiss()
                    }

                })


    }

    /**
     * The username is checked before the password, so only the first empty field's message is
     * shown. Text is compared exactly with an empty string, so input made only of spaces passes.
     */
    private fun validate() : Boolean{
        var message =""

        if(findViewById<EditTextCustom>(R.id.username).text.toString() == ""){
            message = "กรุณากรอกบัญชีผู้ใช้งาน"
        }else if(findViewById<EditTextCustom>(R.id.password).text.toString() == ""){
            message = "กรุณากรอกรหัสผ่าน"
        }

        if(message == ""){
            return true
        }
        showError(message)
        return false
    }

}
