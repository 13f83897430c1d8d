/*
 * Shows the locally stored jobs in a vertical list and passes a tapped job to the hosting
 * activity. The host must implement OnHomeListener, because taps are sent to it, and onAttach
 * checks this. initializeRecyclerView, a BaseFragment hook, sets up the adapter, layout manager,
 * tap listener and spacing, then calls loadJob. loadJob reads JobData and shows either the list or
 * the not-found view.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.adapter.JobAdapter
import com.dalrevio.mobile.epod.database.job.JobData
import com.dalrevio.mobile.epod.listener.OnHomeListener
import kotlinx.android.synthetic.main.fragment_job_list.*
import service.library.app.listener.RecyclerItemClickListener
import service.library.app.widget.VerticalSpaceItemDecoration

class JobListFragment : BaseFragment() {

    /**
     * Assigned in onAttach, which throws when the host does not implement OnHomeListener, so it is
     * set before any tap can reach it.
     */
    private lateinit var homeListener: OnHomeListener
    private val jobAdapter: JobAdapter = JobAdapter()

    companion object {
        @JvmStatic
        fun newInstance(): JobListFragment {
            val fragment = JobListFragment()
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_job_list, container, false)
    }

    override fun initializeRecyclerView() {
        super.initializeRecyclerView()
        recyclerJob.adapter = jobAdapter
        recyclerJob.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerJob.addOnItemTouchListener(
            RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // position is the adapter index of the tapped row, and the adapter maps it
                    // back to its job.
                    homeListener.onJobDetail(jobAdapter.getJob(position))
                }
            })
        )
        recyclerJob.addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen._5sdp)))
        // Runs after the adapter is attached, so setList fills the list that is already bound to
        // recyclerJob.
        loadJob()
    }

    /**
     * Reads all jobs from JobData on the calling thread. If there are rows it shows the list,
     * otherwise the not-found view, and the progress bar is hidden in both cases.
     */
    fun loadJob() {
        val jobList = JobData(context!!).getJob()
        if (jobList.isNotEmpty()) {
            jobAdapter.setList(jobList)
            recyclerJob.visibility = View.VISIBLE
            notFoundView.visibility = View.GONE
            progressBar.visibility = View.GONE
        } else {
            notFoundView.visibility = View.VISIBLE
            recyclerJob.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnHomeListener) {
            homeListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnHomeListener")
        }
    }

}
