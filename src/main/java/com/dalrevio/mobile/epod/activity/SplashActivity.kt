/*
 * Runs the app's startup chain one step at a time: runtime permissions, then a version check
 * against the server, then a location connection, and finally routing to the PIN screen or the
 * login screen. Each step writes its own status string into textProcess before it starts, so the
 * text shows which step is pending or stalled. Location results arrive through the
 * LocationCallback methods this class implements, and checkLocation relies on the location field
 * having been created in initializeObject.
 */
package com.dalrevio.mobile.epod.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.FirebaseApp
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.resposnse.VersionResponse
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.helper.PreferencesManager

import retrofit2.Response

import service.library.app.Dialog
import service.library.app.widget.TextViewCustom
import service.library.connection.ConnectService
import service.library.service.LocationServicesApi
import service.library.util.ValidateUtils

class SplashActivity : BaseActivity(), LocationServicesApi.LocationCallback {

    /**
     * Created in initializeObject with this activity passed for both arguments; connect and
     * showSettingsAlert are called on it later.
     */
    private lateinit var location: LocationServicesApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // A failure to initialise Firebase is swallowed, so startup goes on without it.
        try {
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
        }
    }

    override fun initializeObject() {
        super.initializeObject()

        location = LocationServicesApi(this, this).create()
    }

    override fun initializeView() {
        super.initializeView()

        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(0xFFFAE202.toInt(), PorterDuff.Mode.MULTIPLY)

        // The chain starts from view setup, and each later step is started only by the result of
        // the step before it.
        checkPermission()
    }

    private fun checkPermission() {
        findViewById<TextViewCustom>(R.id.textProcess).text = getString(R.string.text_check_permission)

        val mContext = this

        // All six permissions must already be granted to skip the prompt; if any one is missing,
        // the request below asks for all six, including those already granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            checkVersion()
        } else {
            // Request code PERMISSION_ALL must match the branch in onRequestPermissionsResult, or
            // the result is ignored.
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE), RequestCode.PERMISSION_ALL)
        }
    }

    private fun checkVersion() {
        findViewById<TextViewCustom>(R.id.textProcess).text = getString(R.string.text_check_version)

        // Each callback either moves the chain on or stops it: onSuccess and onError go on to
        // checkLocation, onInternetError shows a connection dialog, and onConnectFail does
        // nothing, which leaves the screen on the version step.
        ConnectService.callService(this, api.checkVersion(),
            object : ConnectService.ResponseCallBack<VersionResponse> {
                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<VersionResponse>?) {

                }

                override fun onSuccess(responseVersion: VersionResponse) {
                    try {
                        val pInfo = packageManager.getPackageInfo(packageName, 0)
                        val version = pInfo.versionName

                        // An empty or non-numeric first segment in either version makes toInt
                        // throw, and the catch then goes on to checkLocation, so an empty server
                        // version never reaches the isEmpty test below.
                        val versionServer = responseVersion.version

                        // Installed major version is newer than the server's
                        val isMajor = versionServer.split(".")[0].toInt() < version.split(".")[0].toInt()

                        // Example: server "2.0" with installed "3.1" gives 2 < 3, so isMajor is
                        // true and the update check is skipped; server "3.0" with installed "3.1"
                        // falls through to the whole-string comparison.
                        if (isMajor) {
                            checkLocation()
                        } else if (!ValidateUtils.isEmpty(versionServer) && ValidateUtils.parseInteger(version) < ValidateUtils.parseInteger(versionServer)) {
                            updateVersion()
                        } else {
                            checkLocation()
                        }

                    } catch (e: Exception) {
                        // Any failure while reading or comparing versions lets startup continue
                        // instead of blocking it.
                        checkLocation()
                    }
                }

                override fun onError() {
                    checkLocation()
                }

                override fun onInternetError(isServerError: Boolean) {
                    if (isServerError) {
                        showDialogConnectServerFail()
                    } else {
                        showDialogConnectInternetFail()
                    }
                }
            }
        )
    }

    /**
     * Nothing here waits for a result; the chain goes on only when one of the LocationCallback
     * methods below is called.
     */
    private fun checkLocation() {
        findViewById<TextViewCustom>(R.id.textProcess).text = getString(R.string.text_check_open_location)

        location.connect()
    }

    /**
     * The dialog cannot be dismissed and has a single button, so an outdated install can only go
     * to the store page for this package, after which finish closes the splash screen.
     */
    private fun updateVersion() {
        Dialog(this).setDialogCancelable(false)
            .setMessage(getString(R.string.text_update_version))
            .setOKButtonTextColor(R.color.colorRedUnSelect)
            .setOKButton(getString(R.string.text_dialog_ok), object : Dialog.OnClickListener {
                override fun onClick() {

                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName&hl=th")))
                    finish()
                }
            }).showError()
    }

    /**
     * The coordinates are not used; reaching this callback is the signal to route. The PIN screen
     * needs both a saved employee id and a saved pass code, and if either is empty the user goes
     * to login instead.
     */
    override fun onLocationConnect(latitude: Double, longitude: Double) {
        val mContext = this

        if (!ValidateUtils.isEmpty(PreferencesManager(mContext).employeeId()) && !ValidateUtils.isEmpty(PreferencesManager(mContext).passCode())) {
            val intent = Intent(mContext, PinCodeActivity::class.java)
            finishAnim()
            startActivity(intent, RequestCode.PIN_CODE)
        } else {
            val intent = Intent(mContext, LoginActivity::class.java)
            finishAnim()
            startActivity(intent, RequestCode.LOGIN)
        }
    }

    /**
     * Left empty, so a mock-location report neither moves the chain on nor stops it.
     */
    override fun onMockLocation() {

    }

    /**
     * Asks the user to turn location on; the chain picks up again in onActivityResult.
     */
    override fun onLocationConnectionFailed() {
        location.showSettingsAlert()
    }

    override fun onSettingAllowLocationClick() {
    }

    /**
     * Back on this screen shows the exit dialog instead of the default back handling.
     */
    override fun onBackPressed() {
        showDialogExit()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            RequestCode.PERMISSION_ALL -> {
                if (grantResults.isNotEmpty()) {
                    // Every permission must be granted to go on. A denial that Android will still
                    // prompt for calls checkPermission, which asks for all six again; one denied
                    // for good, or an empty result, leaves the screen on the permission step.
                    if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                        checkVersion()
                    } else if (permissions.indices.any { grantResults[it] != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it]) }) {
                        checkPermission()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code REQUEST_SETTING reruns the location step, so coming back to this screen
        // retries the connection.
        if (requestCode == LocationServicesApi.REQUEST_SETTING) {
            checkLocation()
        }
    }
}
