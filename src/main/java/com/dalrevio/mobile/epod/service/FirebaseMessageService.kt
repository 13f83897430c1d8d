package com.dalrevio.mobile.epod.service

import android.content.Intent
import android.net.Uri

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.API
import com.dalrevio.mobile.epod.api.resposnse.BillBookingResponse
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.database.booking.BookingData
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.notification.NotificationBillBooking
import com.dalrevio.mobile.epod.model.request.GetBillBooking

import retrofit2.Response

import service.library.connection.ConnectService
import service.library.connection.RetrofitCreate

class FirebaseMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // The notification part is handed on but not read; routing and content come only from the
        // data map.
        sendNotification(remoteMessage.notification, remoteMessage.data)
    }

    private fun sendNotification(notification: RemoteMessage.Notification?, data: Map<String, String>) {
        // A missing data_type becomes an empty string, which matches no branch, so the message is
        // dropped; any other unknown type is dropped too.
        when (data["data_type"] ?: "") {
            "bill_booking" -> {
                val notificationBill = Gson().fromJson(data["data_message"], NotificationBillBooking::class.java)
                getBillBooking(notificationBill)
            }
        }
    }

    private fun getBillBooking(notificationBill: NotificationBillBooking) {
        ConnectService.callService(
            this,
            RetrofitCreate.builderGsonConverter(this, "https://mobile.api.example/", API::class.java)
                .billBooking(GetBillBooking(notificationBill.bill_list, notificationBill.job_no, notificationBill.notification_code)),
            object : ConnectService.ResponseCallBack<BillBookingResponse> {
                override fun onSuccess(response: BillBookingResponse) {
                    if (response.return_code == Status.SUCCESS) {
                        var count = 0
                        // The count is checked inside the loop on the last index, so an empty
                        // bill_list never broadcasts or notifies. Example: three bills with
                        // inserts true, false, true give count 2 at i = 2, so exactly one
                        // notification is sent.
                        for (i in 0 until response.bill_list.size) {
                            val billBooking = response.bill_list[i]
                            // The bill carries the notification code of the push that caused the
                            // fetch, so the stored row can be tied back to it.
                            billBooking.notification_code = notificationBill.notification_code
                            if (BookingData(this@FirebaseMessageService).insertBillBooking(billBooking)) {
                                count++
                            }
                            if (i == response.bill_list.size-1 && count != 0) {
                                LocalBroadcastManager.getInstance(this@FirebaseMessageService).sendBroadcast(
                                    Intent("NOTIFICATION").putExtra("NOTIFICATION_MESSAGE", "BILL_BOOKING")
                                )
                                Utils.createNotification(
                                    this@FirebaseMessageService,
                                    Intent(Intent.ACTION_VIEW, Uri.parse("epod://notification/BILL_BOOKING"))
                                        .putExtra("NOTIFICATION_MESSAGE", "NOTIFICATION_BILL_BOOKING"),
                                    getString(R.string.text_notification_bill_book_title),
                                    getString(R.string.text_notification_bill_book_detail).replace("x", notificationBill.job_no)
                                )
                            }
                        }
                    }
                }

                // Failures are swallowed, so a failed fetch leaves nothing stored and shows no
                // notification.
                override fun onConnectFail(isOnFailure: Boolean, throwable: Throwable?, response: Response<BillBookingResponse>?) {
                }

                override fun onError() {
                }

                override fun onInternetError(isServerError: Boolean) {
                }
            }
        )
    }
}
