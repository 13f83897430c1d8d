/*
 * Shows jobs in a RecyclerView, one inflated itemview_job_mv row per job. setList copies the given
 * jobs into the adapter's own list and redraws every row; getItemCount and onBindViewHolder read
 * that same list by position, and getJob lets a caller fetch the job behind a tapped position.
 */
package com.dalrevio.mobile.epod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.helper.Utils

import kotlinx.android.synthetic.main.itemview_job_mv.view.*

class GetJobAdapter : RecyclerView.Adapter<GetJobAdapter.JobViewHolder>() {
    private val list = ArrayList<GetJobResponse.Job>()

    fun setList(list: ArrayList<GetJobResponse.Job>) {
        // Clearing and then copying means the adapter holds its own list, so later adds or removes
        // on the caller's list do not show here. An empty argument leaves no rows.
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun getJob(index: Int): GetJobResponse.Job {
        // An index outside 0 until the list size throws.
        return list[index]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_job_mv, parent, false)
        return JobViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        holder.bind(list[position])
    }

    class JobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(job: GetJobResponse.Job) {
            itemView.jobNo.text = job.jobNo
            itemView.jobDate.text = "•  วันที่ : ${Utils.convertDate(job.jobDate)}"
            itemView.vehicle.text = "•  ทะเบียนรถ : ${job.vehicleLicence}"
            itemView.fuel.text = "•  น้ำมัน : งานให้น้ำมัน"
            itemView.fuel.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
        }
    }
}
