/*
 * Shows job records as rows in a RecyclerView. setList copies the caller's items into the
 * adapter's own list and rebinds every row. onCreateViewHolder inflates a row, and
 * onBindViewHolder passes the item at that position to JobViewHolder.bind. bind fills the job
 * number, date, vehicle, a colored fuel line and an optional status line. getJob reads from the
 * same list, so an adapter position maps straight to its JobDetail.
 */
package com.dalrevio.mobile.epod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.helper.Utils
import com.dalrevio.mobile.epod.model.job.JobDetail

import service.library.app.widget.TextViewCustom

class JobAdapter : RecyclerView.Adapter<JobAdapter.JobViewHolder>() {

    /**
     * The adapter owns this list. Changes the caller later makes to the list passed to setList do
     * not reach the rows.
     */
    private val list: ArrayList<JobDetail> = ArrayList()

    /**
     * The list is cleared before the copy, so the old rows are replaced rather than appended to.
     * An empty argument leaves zero rows.
     */
    fun setList(list: ArrayList<JobDetail>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Valid indexes run from 0 to getItemCount() - 1, and any other index throws. Items sit in the
     * same order as the rows.
     */
    fun getJob(index: Int): JobDetail {
        return list[index]
    }

    class JobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(job: JobDetail) {
            itemView!!.findViewById<TextViewCustom>(R.id.jobNo).setText(job.job_no)
            itemView.findViewById<TextViewCustom>(R.id.jobDate).setText("•  วันที่ : " + Utils.convertDate(job.job_act_date))
            itemView.findViewById<TextViewCustom>(R.id.vehicle).setText("•  ทะเบียนรถ : " + job.vehicle_license)

            val fuelText = itemView.findViewById<TextViewCustom>(R.id.fuel)
            // Each branch sets the text color and yields the label. Any value not matched here,
            // such as an unknown code, gets the red color and the last label.
            val fuelStatus = when (job.job_fuel_status) {
                "NONE" -> {
                    // The color is set in every branch because holders are recycled. Without it, a
                    // reused row would keep the color of the job it showed before.
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                    "งานให้น้ำมัน"
                }
                "WAITING" -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorOrangeUnSelect))
                    "รอหน่วยงานจ่ายน้ำมัน"
                }
                "SEND_SUCCESS" -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                    "จ่ายน้ำมันเรียบร้อย"
                }
                "CLOSING" -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorOrangeUnSelect))
                    "กำลังปิดน้ำมัน"
                }
                "CLOSE_SUCCESS" -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
                    "ปิดน้ำมันเรียบร้อย"
                }
                "CLOSE_FAIL" -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                    "ปิดน้ำมันไม่สำเร็จ ติดต่อหน่วยงาน"
                }
                else -> {
                    fuelText.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
                    "ไม่ให้น้ำมัน"
                }
            }
            fuelText.setText("•  น้ำมัน : " + fuelStatus)

            // The status row's visibility is set in every branch. This stops a recycled row from
            // keeping a line that was visible for an earlier job.
            val statusTv = itemView.findViewById<TextViewCustom>(R.id.status)
            // The status row is only shown for dispatch "Y" (started, green) or "E" (ended, red).
            if (job.dispatch == "Y") {
                statusTv.setText("•  สถานะ : เริ่มปฏิบัติงาน")
                statusTv.visibility = View.VISIBLE
                statusTv.setTextColor(itemView.resources.getColor(R.color.colorGreenUnSelect))
            } else if (job.dispatch == "E") {
                statusTv.setText("•  สถานะ : สิ้นสุดปฏิบัติงาน")
                statusTv.visibility = View.VISIBLE
                statusTv.setTextColor(itemView.resources.getColor(R.color.colorRedUnSelect))
            } else {
                statusTv.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params resolve.
        return JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_job_mv, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
