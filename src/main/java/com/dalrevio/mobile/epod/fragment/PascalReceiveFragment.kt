/*
 * Hosts a TruckManifestScanLayout that scans barcodes with the camera for the stored employee
 * username and vehicle licence. initializeView, a BaseFragment hook, passes the activity intent
 * and a UserScan to the layout and registers its callback. The camera runs only between onResume
 * and onStop. The host must implement OnHomeListener, and the reference is held from onAttach to
 * onDetach.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.listener.OnHomeListener
import kotlinx.android.synthetic.main.fragment_pascal_receive.*
import th.co.dalrevio.pascaltracking.model.UserScan
import th.co.dalrevio.pascaltracking.view.TruckManifestScanLayout

class PascalReceiveFragment : BaseFragment() {

    /**
     * Nullable, unlike the job list's listener, because onDetach sets it back to null.
     */
    private var homeListener: OnHomeListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): PascalReceiveFragment {
            val fragment = PascalReceiveFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pascal_receive, container, false)
    }


    override fun initializeView() {
        super.initializeView()
        truckScan.initializeBarcode(activity!!.intent)

        // Creates two PreferencesManager instances. Both the username and licence keys end with
        // the stored employee id, so an unset id or value gives empty strings here.
        truckScan.setUser(UserScan(PreferencesManager(activity!!).employeeUserName(),PreferencesManager(activity!!).licenseVehicle(), "MB"))

        truckScan.onCallBack = (object : TruckManifestScanLayout.OnCallBack {
            override fun onScan(barcode: String) {
            }

            override fun onUpdateError() {
            }

            override fun onUpdateSuccess() {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The camera starts in onResume but stops in onStop, not onPause, so it stays open while
        // the fragment is paused but still visible.
        truckScan.startCamera()
    }

    override fun onStop() {
        super.onStop()
        truckScan.stopCamera()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException("$context must implement OnHomeListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        homeListener = null
    }


}
