/*
 * Sends the device's location, battery percentage and number of waiting deliveries to the backend
 * once a location fix arrives. start() creates and connects the location client with this object
 * as its callback. onLocationConnect then disconnects the client, builds an UpdateLocation request
 * through the Retrofit API and hands the call to ConnectService. start() must run before any
 * callback because location is lateinit, and the other three callbacks do nothing.
 */
package com.dalrevio.mobile.epod.service.update

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.helper.Device
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.model.request.UpdateLocation

import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate
import service.library.service.LocationServicesApi

class UserUpdate(private val context: Context) : LocationServicesApi.LocationCallback {

    private val api: API = RetrofitCreate.builderGsonConverter(context,
        "https://app-backend.example/",
        API::class.java)

    private lateinit var location: LocationServicesApi

    fun start() {
        // The client keeps this object as its callback, so later fixes or failures arrive through
        // the override methods below.
        location = LocationServicesApi(context, this).create()
        location.connectWithoutDelay()
    }

    /**
     * Passing a null receiver only reads the sticky battery broadcast and keeps no receiver
     * registered. Level over scale gives a percentage: for example, 45 of 50 gives 90.0. A missing
     * extra gives a fixed 50.
     */
    private fun getBatteryLevel(): Float {

        val batteryIntent =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level == -1 || scale == -1) 50.0f else level.toFloat() / scale.toFloat() * 100.0f
    }

    override fun onLocationConnect(latitude: Double, longitude: Double) {
        // The client is disconnected on the first fix, before the request is built.
        location.disconnect()

        // Every numeric value is sent as a string, and amount_pup is always "0".
        ConnectService.callService(context, api.updateLocation(UpdateLocation(
            employee_id = PreferencesManager(context).employeeId(),
            latitude = latitude.toString(),
            longitude = longitude.toString(),
            battery = getBatteryLevel().toString(),
            amount_pod = BillData(context).getAmountBillDeliveryWaiting().toString(),
            amount_pup = "0",
            device_id = Device.getDeviceID(context)
        )))
    }

    override fun onLocationConnectionFailed() {

    }

    override fun onMockLocation() {

    }

    override fun onSettingAllowLocationClick() {

    }


}
