/*
 * Fetches the job list from the remote API and shows it, with one of three states on screen:
 * loading, list or not found. initializeView starts the first fetch through callGetJob, which
 * hides the list and the not-found view and shows the progress bar. Its callback then shows either
 * the filled list or the not-found view, and hides the progress bar in both cases. Tapping a row
 * gives that job to the host activity through OnHomeListener.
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
import com.dalrevio.mobile.epod.adapter.GetJobAdapter
import com.dalrevio.mobile.epod.api.repository.EpodApiRepository
import com.dalrevio.mobile.epod.constance.Status
import com.dalrevio.mobile.epod.listener.OnHomeListener
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.VerticalSpaceItemDecoration

class GetJobFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
            GetJobFragment().apply {
                arguments = Bundle()
            }
    }

    /**
     * Created along with the fragment, so initializeRecyclerView can attach it before any data
     * arrives.
     */
    private val jobAdapter = GetJobAdapter()
    private lateinit var homeListener: OnHomeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_get_job, container, false)
    }

    override fun initializeView() {
        super.initializeView()
        // Each time the view is initialized, a fresh fetch is made.
        callGetJob()
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).adapter = jobAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).addOnItemTouchListener(RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The job at the tapped position is handed to the host, which must implement
                // OnHomeListener.
                homeListener.onJobDetail(jobAdapter.getJob(position))
            }
        }))
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._5sdp)))
    }

    /**
     * Public, so the screen can be refreshed again; each call resets the view to the loading state
     * before it makes the request.
     */
    fun callGetJob() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerJob).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.notFoundView).visibility = View.GONE
        EpodApiRepository.getInstance(requireContext()).callGetJobMV { getJobResponse ->
            // The screen may be gone by the time the reply arrives.
            if (view == null) return@callGetJobMV
            // A null response and any return_code other than Status.SUCCESS are treated the same
            // way, and both show the not-found view.
            if (getJobResponse != null && getJobResponse.return_code == Status.SUCCESS) {
                jobAdapter.setList(getJobResponse.jobs)
                requireView().findViewById<RecyclerView>(R.id.recyclerJob).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.notFoundView).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is checked when the fragment attaches, so homeListener is set before the first
        // tap.
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnHomeListener")
        }
    }
}
