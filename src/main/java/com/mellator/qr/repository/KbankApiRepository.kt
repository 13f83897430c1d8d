/*
 * Wraps the QR endpoint behind a process-wide singleton: getInstance creates one repository, whose
 * Retrofit client targets the production host. callGenerateQR sends the request through
 * ConnectService and reports the result to a callback, which receives either the parsed response
 * or null.
 */
package com.mellator.qr.repository

import android.content.Context
import com.mellator.qr.api.KbankApi
import com.mellator.qr.api.model.GenerateQrResponse
import retrofit2.Response
import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate

class KbankApiRepository(private val context: Context) {
    private val dev = "https://dev-kpaymentgateway-services.kasikornbank.com/"
    private val prod = "https://kpaymentgateway-services.kasikornbank.com/"
    /**
     * Built once when the repository is constructed, from the prod base URL, so every request goes
     * to that host.
     */
    private val kbankApi = RetrofitCreate.builderGsonConverter(context, prod, KbankApi::class.java)


    companion object {
        @Volatile
        private var instance: KbankApiRepository? = null
        fun getInstance(context: Context): KbankApiRepository {
            // The volatile read skips the lock once an instance exists, and the second check
            // inside synchronized stops two threads from each creating a repository.
            return instance ?: synchronized(this) {
                // The first caller's context is kept for the life of the process; contexts passed
                // in later calls are ignored.
                instance ?: KbankApiRepository(context).also { instance = it }
            }
        }
    }

    fun callGenerateQR(
        apiKey: String,
        amount: String,
        description: String,
        referenceOrder: String,
        callback: (GenerateQrResponse?) -> Unit
    ) {
        val callService = kbankApi.generateQR(
            apiKey = apiKey,
            amount = amount,
            description = description,
            referenceOrder = referenceOrder
        )

        // Errors are reported as a null response; after a connection or internet failure
        // ConnectService calls onError too
        ConnectService.callService(context, callService, object : ConnectService.ResponseCallBack<GenerateQrResponse> {
            override fun onSuccess(response: GenerateQrResponse) {
                callback(response)
            }

            override fun onError() {
                callback(null)
            }

            override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<GenerateQrResponse>?) {
            }

            override fun onInternetError(isServerError: Boolean) {
            }
        })
    }

    interface OnCallback {
        fun onSuccess(response: GenerateQrResponse)
        fun onError()
    }
}
