package com.dalrevio.mobile.epod.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalrevio.mobile.epod.constance.RequestCode

class Device {

    companion object {
        /**
         * Not a hardware ID: returns the saved username of the current employee, or an empty
         * string if none is saved.
         */
        fun getDeviceID(context: Context): String {
            return PreferencesManager(context).employeeUserName()
        }

        /**
         * Returns true only if already granted. Otherwise it requests the permission and returns
         * false; the answer arrives with request code RequestCode.PHONE_STATE.
         */
        fun checkPermissionPhoneState(activity: Activity): Boolean {
            var status = false
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), RequestCode.PHONE_STATE)
            } else {
                status = true
            }
            return status
        }
    }
}
