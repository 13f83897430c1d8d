/*
 * Application start-up: relaxes StrictMode thread checks, fetches reasons on a background thread
 * and stores new ones in MasterData, starts UpdateService and JobService, then copies the bundled
 * PDF manual into the cache directory. The fetch does not block onCreate, so the services and the
 * asset copy proceed before it replies.
 */
package com.dalrevio.mobile.epod.application

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.StrictMode
import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.api.resposnse.ReasonResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.master.MasterData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.service.JobService
import com.dalrevio.mobile.epod.service.UpdateService
import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl
import java.io.File
import retrofit2.Response
import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // permitAll turns off StrictMode detection for the main thread, so disk or network work
        // there is not flagged.
        val builder = StrictMode.ThreadPolicy.Builder().permitAll()
        StrictMode.setThreadPolicy(builder.build())
        Utils.uploading(this, "N")
        // Runs callGetReason off the main thread; onCreate returns without waiting for the reply.
        object : Thread() {
            override fun run() {
                super.run()
                callGetReason()
            }
        }.start()
        startService(Intent(this, UpdateService::class.java))
        startService(Intent(this, JobService::class.java))
        initAssets()
    }

    private fun initAssets() {
        val assets = arrayOf("manual_epod.pdf")
        // Handler() is created on the main thread here, so it is bound to the main looper.
        val thread = CopyAssetThreadImpl(this, Handler())
        // copy each bundled asset into the cache directory
        val count = assets.size
        for (i in 0 until count) {
            val name = assets[i]
            thread.copy(name, File(cacheDir, name).absolutePath)
        }
    }

    private fun callGetReason() {
        val api = RetrofitCreate.builderGsonConverter(this, "https://api.example/", API::class.java).reason()
        ConnectService.callService(this, api, object : ConnectService.ResponseCallBack<ReasonResponse> {
            override fun onSuccess(data: ReasonResponse) {
                // Any other return code is dropped without touching MasterData.
                if (data.return_code == Status.SUCCESS) {
                    val md = MasterData(this@BaseApplication)
                    val reasonList = data.reason_list
                    for (reason in reasonList) {
                        // duplicateReason is checked before each insert, so a reason already
                        // stored is not inserted again on a later start.
                        if (!md.duplicateReason(reason.reason_id))
                            md.insertReason(reason)
                    }
                }
            }

            // The network, connection and error callbacks do nothing, so a failed fetch leaves the
            // stored reasons as they were.
            override fun onInternetError(socketError: Boolean) {}

            override fun onConnectFail(callError: Boolean, t: Throwable?, response: Response<ReasonResponse>?) {}

            override fun onError() {}
        })
    }

    companion object {

        private const val JOB_ID = 7001
    }

}
