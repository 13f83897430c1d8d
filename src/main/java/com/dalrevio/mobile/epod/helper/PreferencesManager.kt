/*
 * Wraps one private SharedPreferences file with a setter and a getter for each stored value. The
 * employee id is the root: name, username, licence and route are stored under keys ending with the
 * current employee id, so each id keeps its own values. Id, type, pass code and job notification
 * use fixed keys. Set the employee id before the per-employee values, or they are written under
 * the bare prefix.
 */
package com.dalrevio.mobile.epod.helper

import android.content.Context
import android.content.SharedPreferences

class PreferencesManager(context: Context) {

    var sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun employeeId(data: String) {
        sharedPreferences.edit().putString(EMPLOYEE_ID, data).apply()
    }

    fun employeeId(): String {
        return sharedPreferences.getString(EMPLOYEE_ID, "")
    }

    fun employeeName(data: String) {
        // Example: with employee id "42", the name is stored under employee_name_42. Changing the
        // id later hides the old entry but does not delete it.
        sharedPreferences.edit().putString(EMPLOYEE_NAME + employeeId(), data).apply()
    }

    fun employeeName(): String {
        return sharedPreferences.getString(EMPLOYEE_NAME + employeeId(), "")
    }

    fun employeeType(data: Int) {
        sharedPreferences.edit().putInt(EMPLOYEE_TYPE, data).apply()
    }

    fun employeeType(): Int {
        // Returns 1 when no type has been saved.
        return sharedPreferences.getInt(EMPLOYEE_TYPE, 1)
    }

    fun licenseVehicle(data: String) {
        sharedPreferences.edit().putString(LICENSE_VEHICLE + employeeId(), data).apply()
    }

    fun licenseVehicle(): String {
        return sharedPreferences.getString(LICENSE_VEHICLE + employeeId(), "")
    }

    fun route(data: String) {
        sharedPreferences.edit().putString(ROUTE + employeeId(), data).apply()
    }

    fun route(): String {
        return sharedPreferences.getString(ROUTE + employeeId(), "")
    }

    fun employeeUserName(data: String) {
        sharedPreferences.edit().putString(EMPLOYEE_USERNAME + employeeId(), data).apply()
    }

    fun employeeUserName(): String {
        return sharedPreferences.getString(EMPLOYEE_USERNAME + employeeId(), "")
    }

    fun passCode(data: String) {
        sharedPreferences.edit().putString(PASS_CODE, data).apply()
    }

    fun passCode(): String {
        return sharedPreferences.getString(PASS_CODE, "")
    }

    fun jobNotification(data: String) {
        sharedPreferences.edit().putString(JOB_NOTIF, data).apply()
    }
    fun jobNotification(): String {
        return sharedPreferences.getString(JOB_NOTIF, "")
    }

    fun clear() {
        // Removes every key, including the per-employee entries of all ids, and apply writes the
        // change in the background.
        sharedPreferences.edit().clear().apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "IEL"

        private const val EMPLOYEE_ID = "employee_id"
        private const val EMPLOYEE_NAME = "employee_name_"
        private const val EMPLOYEE_USERNAME = "emp_username_"
        private const val EMPLOYEE_TYPE = "employee_type"
        private const val LICENSE_VEHICLE = "license_vehicle_"
        private const val ROUTE = "route_"
        private const val PASS_CODE = "pin_"
        private const val JOB_NOTIF="JOB_NOTIF"

    }
}
