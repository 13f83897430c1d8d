/*
 * Shows booking bills read from BookingData in a vertical RecyclerView, and tapping a row opens
 * BillBookingDetailActivity with that row's item. Setup follows the BaseFragment hooks:
 * initializeObject creates the adapter, initializeView starts the load, and initializeRecyclerView
 * attaches the adapter, layout, spacing and click listener. The load runs on a new thread and
 * hands its result back to the UI thread, so the list fills in after view setup has returned.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.BaseActivity
import com.dalrevio.mobile.epod.activity.BillBookingDetailActivity
import com.dalrevio.mobile.epod.adapter.BillBookingAdapter
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.database.booking.BookingData

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_bill_booking.view.*

import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.VerticalSpaceItemDecoration

class BillBookingFragment: BaseFragment() {

    /**
     * Set in initializeObject, which BaseFragment runs before the other hooks; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BillBookingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nothing is read from the arguments; newInstance passes an empty bundle.
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bill_booking, container, false)
    }

    override fun initializeObject() {
        super.initializeObject()

        adapter = BillBookingAdapter(context!!)
    }

    override fun initializeView() {
        super.initializeView()

        // The load starts before initializeRecyclerView attaches the adapter, but the result is
        // posted to the UI thread and runs only after onViewCreated returns, so the adapter is
        // already attached by then.
        loadBillBooking()
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()

        requireView().recyclerBillBooking.adapter = adapter

        requireView().recyclerBillBooking.layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)

        // The _5sdp dimension, converted to whole pixels, becomes the vertical gap between rows.
        val verticalSpaceHeight = resources.getDimensionPixelOffset(R.dimen._5sdp)
        requireView().recyclerBillBooking.addItemDecoration(VerticalSpaceItemDecoration(verticalSpaceHeight))

        requireView().recyclerBillBooking.addOnItemTouchListener(RecyclerItemClickListener(context!!, object : RecyclerItemClickListener.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {

                // The cast throws ClassCastException if the hosting activity is not a
                // BaseActivity.
                val baseActivity = activity!! as BaseActivity
                // Sends the tapped adapter item under the extra key "BILL", with RequestCode.BILL_BOOKING
                // passed alongside the intent to BaseActivity.
                baseActivity.startActivity(Intent(baseActivity, BillBookingDetailActivity::class.java).putExtra("BILL", adapter.get(position)), RequestCode.BILL_BOOKING)
            }
        }))
    }

    fun loadBillBooking() {
        // The database read runs on its own thread so the query does not block the UI thread.
        Thread(Runnable {
            // The fragment may be detached before the read starts; then there is nothing to load.
            val billBooking = BookingData(context ?: return@Runnable).getJobBillBooking()

            // The fragment may be detached by the time the read finishes. Then activity is null
            // and the refresh is skipped. The adapter's list is changed on the UI thread only.
            if(activity != null){
                activity!!.runOnUiThread(Runnable {
                    adapter.addAll(billBooking)
                    // notifyDataSetChanged redraws every row, because no changed positions are
                    // passed.
                    adapter.notifyDataSetChanged()

                })
            }

        }).start()
    }

    /**
     * Adds nothing beyond the Fragment behaviour.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Adds nothing beyond the Fragment behaviour.
     */
    override fun onDetach() {
        super.onDetach()
    }

    companion object {

        /**
         * JvmStatic lets Java code call BillBookingFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): BillBookingFragment {
            return BillBookingFragment().apply {
                // The bundle stays empty, which matches onCreate reading nothing from it.
                arguments = Bundle().apply {

                }
            }
        }
    }
}
