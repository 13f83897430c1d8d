/*
 * Binds jobs to itemview_home_job rows in a RecyclerView. setList replaces the held jobs and
 * redraws everything, getItemCount and onBindViewHolder read that list by position, and getJob
 * returns the job behind a position so a caller can act on a tapped row.
 */
package com.dalrevio.mobile.epod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.helper.Utils

import kotlinx.android.synthetic.main.itemview_home_job.view.*

class HomeJobAdapter : RecyclerView.Adapter<HomeJobAdapter.JobViewHolder>() {

    private val list = ArrayList<GetJobResponse.Job>()

    fun setList(list: ArrayList<GetJobResponse.Job>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun getJob(index: Int): GetJobResponse.Job {
        return list[index]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_home_job, parent, false)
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
            // Each bind sets all four views, so a recycled row keeps nothing from the job it
            // showed before. The date passes through Utils.convertDate, and the fuel line is the
            // same fixed label in red for every job.
            itemView.jobNo.text = job.jobNo
            itemView.jobDate.text = "•  วันที่ : ${Utils.convertDate(job.jobDate)}"
            itemView.vehicle.text = "•  ทะเบียนรถ : ${job.vehicleLicence}"
            itemView.fuel.text = "•  น้ำมัน : งานให้น้ำมัน"
            itemView.fuel.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
        }
    }
}
