/*
 * Home page showing the driver's details from preferences, counts of locally stored bills by send
 * status, and a list of bookings read from the local database. setAmountBill and loadBillBooking
 * each read their data on a new background thread, then post the view updates to the UI thread
 * with runOnUiThread. The upload button opens DialogUpload and recounts the bills only after a
 * successful upload. Tapping a booking row opens BillBookingDetailActivity with that item and
 * RequestCode.BILL_BOOKING. adapterHome is created in initializeObject, and both the list binding
 * and the booking load depend on it.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.DialogUpload
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.activity.BillBookingDetailActivity
import com.dalrevio.mobile.epod.adapter.HomeBillBookingAdapter
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.database.booking.BookingData
import com.dalrevio.mobile.epod.helper.PreferencesManager
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.ButtonCustom
import service.library.app.widget.TextViewCustom

class HomeFragment : BaseFragment() {

    /**
     * lateinit, so any read before initializeObject runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapterHome: HomeBillBookingAdapter

    companion object {
        @JvmStatic
        fun newInstance() = HomeFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun initializeObject() {
        super.initializeObject()
        // context!! needs the fragment to be attached when this runs.
        adapterHome = HomeBillBookingAdapter(context!!)
    }

    override fun initializeView() {
        super.initializeView()
        requireView().findViewById<TextViewCustom>(R.id.textEmployeeName).text = PreferencesManager(activity!!).employeeName()
        requireView().findViewById<TextViewCustom>(R.id.textUsername).text = PreferencesManager(activity!!).employeeUserName()
        requireView().findViewById<TextViewCustom>(R.id.textLicense).text = PreferencesManager(activity!!).licenseVehicle()
        requireView().findViewById<TextViewCustom>(R.id.textRoute).text = PreferencesManager(activity!!).route()

        requireView().findViewById<ButtonCustom>(R.id.buttonUpload).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Only a successful upload changes the page, by recounting the bills. The error
                // and start callbacks leave everything as it is.
                DialogUpload(context!!).upload(object : DialogUpload.OnUploadListener{
                    override fun onUploadError(error: String) {

                    }

                    override fun onUploadSuccess() {
                        setAmountBill()
                    }

                    override fun onStartUpload() {

                    }
                })
            }
        })

        // The counters and the booking list load independently on separate threads, so either may
        // appear first.
        setAmountBill()
        loadBillBooking()
    }

    override fun initializeRecyclerView(){
        super.initializeRecyclerView()
        requireView().findViewById<RecyclerView>(R.id.recyclerBillBooking).adapter = adapterHome
        requireView().findViewById<RecyclerView>(R.id.recyclerBillBooking).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerBillBooking).addOnItemTouchListener(RecyclerItemClickListener(context!!,object : RecyclerItemClickListener.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // The host must be a BaseActivity, or this cast throws ClassCastException when a
                // row is tapped.
                val activity = activity!! as BaseActivity
                // The tapped item travels under the "BILL" extra as a Serializable.
                activity.startActivity(Intent(activity,BillBookingDetailActivity::class.java).putExtra("BILL",adapterHome.get(position)),RequestCode.BILL_BOOKING)
            }

        }))
    }

    fun setAmountBill(){
        // The database read runs off the main thread, and only the finished counts are handed back
        // to the UI thread.
        Thread {
            try {
                var data = BillData(context!!).getBill()
                var totalFail = 0
                var totalSuccess = 0
                data.forEach {
                    // A status of exactly "SEND_SUCCESS" counts as a success and exactly
                    // "SEND_FAIL" counts as a failure. Any other value counts as neither and lands
                    // in the waiting total.
                    if (it.send_status.equals("SEND_SUCCESS")){
                        totalSuccess++
                    }else if (it.send_status.equals("SEND_FAIL")){
                        totalFail++
                    }
                }

                activity?.runOnUiThread(object : Runnable{
                    override fun run() {
                        // The page may be gone by the time the counts are read.
                        if (view == null) return
                        requireView().findViewById<TextViewCustom>(R.id.textAmountBill).text = data.size.toString()
                        requireView().findViewById<TextViewCustom>(R.id.textAmountBillFail).text = totalFail.toString()
                        requireView().findViewById<TextViewCustom>(R.id.textAmountBillSuccess).text = totalSuccess.toString()
                        // Waiting is whatever is neither sent nor failed. For example, 10 bills
                        // with 3 failed and 5 succeeded gives 10 - 3 - 5 = 2 waiting.
                        requireView().findViewById<TextViewCustom>(R.id.textAmountBillWaiting).text = (data.size - totalFail - totalSuccess).toString()
                    }
                })
            }catch (e:Exception){}
        }.start()
    }

    /**
     * Appends the bookings read from BookingData to adapterHome rather than replacing its
     * contents.
     */
    fun loadBillBooking(){
        Thread {
            // The fragment may be detached before the read starts; then there is nothing to load.
            var data = BookingData(context ?: return@Thread).getJobBillBooking()
            activity?.runOnUiThread(object : Runnable{
                override fun run() {
                    // The adapter's list is changed on the UI thread only, where the list reads it.
                    adapterHome.addAll(data)
                    adapterHome.notifyDataSetChanged()
                    if (view == null) return

                    // The count comes from the adapter after the append, so it includes every item
                    // the adapter holds, not only this read's rows.
                    requireView().findViewById<TextViewCustom>(R.id.textAmountBillBooking).text = adapterHome.itemCount.toString()
                }
            })
        }.start()
    }
}
