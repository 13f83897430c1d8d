/*
 * Shows the driver's name, vehicle licence and route from stored preferences, then fetches jobs
 * through EpodApiRepository and lists them, and tapping a row passes that job to the host
 * activity. The host is captured as OnHomeListener in onAttach, and the tap handler reads it
 * later. callGetJob first puts the screen in a loading state, with the spinner shown and both the
 * list and the not-found panel hidden. Its callback then swaps that state for either the filled
 * list or the not-found panel. homeJobAdapter is shared between the load callback, which fills it,
 * and the tap handler, which reads jobs from it by position.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.adapter.HomeJobAdapter
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.listener.OnHomeListener
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.TextViewCustom

class Home2Fragment : BaseFragment() {

    /**
     * Assigned in onAttach from the host context and read only by the row tap handler.
     */
    private lateinit var homeListener : OnHomeListener
    /**
     * Created with the fragment. callGetJob replaces its list on success, and the tap handler
     * looks up jobs in it by row position.
     */
    private var homeJobAdapter = HomeJobAdapter()

    companion object {
        @JvmStatic
        fun newInstance() = Home2Fragment().apply {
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
        return inflater.inflate(R.layout.fragment_home2, container, false)
    }

    override fun initializeView() {
        super.initializeView()
        // Each field builds its own PreferencesManager from the activity, and activity!! requires
        // the fragment to be attached at this point.
        requireView().findViewById<TextViewCustom>(R.id.textEmployeeName).text = PreferencesManager(activity!!).employeeName()
        requireView().findViewById<TextViewCustom>(R.id.textLicense).text = PreferencesManager(activity!!).licenseVehicle()
        requireView().findViewById<TextViewCustom>(R.id.textRoute).text = PreferencesManager(activity!!).route()

        callGetJob()
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()

        requireView().findViewById<RecyclerView>(R.id.recyclerJob).adapter = homeJobAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // The position handed to onItemClick indexes the adapter's current list, so getJob returns
        // the job shown in the tapped row.
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).addOnItemTouchListener(RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                homeListener.onJobDetail(homeJobAdapter.getJob(position))
            }

        }))
    }

    /**
     * Can be called again to reload, and each call resets the screen to the loading state before
     * the request goes out.
     */
    fun callGetJob(){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.notFoundView).visibility = View.GONE

        EpodApiRepository.getInstance(context!!).callGetJobMV { response ->
            // The screen may be gone by the time the reply arrives.
            if (view == null) return@callGetJobMV
            // A null response and any return_code other than Status.SUCCESS take the same path to
            // the not-found panel. A success with an empty job list shows an empty list instead.
            if(response != null && response.return_code == Status.SUCCESS){
                homeJobAdapter.setList(response.jobs)
                requireView().findViewById<RecyclerView>(R.id.recyclerJob).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.notFoundView).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OnHomeListener stops the attach with a RuntimeException
        // naming that context.
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnHomeListener")
        }
    }

}
