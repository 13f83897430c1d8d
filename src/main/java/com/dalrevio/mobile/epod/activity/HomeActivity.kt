/*
 * Hosts the main screen: a navigation drawer whose menu items swap fragments into frameLayout,
 * plus the routing of results and events back into whichever fragment is showing. initializeView
 * sets menu visibility by employee type, wires each drawer item, fills the driver header and
 * finally shows the home page. Every fragment is added with a string tag, and currentPage
 * remembers the last tag placed so that repeated taps on the same item do not rebuild the page.
 * OnHomeListener callbacks, activity results and scan results look up the live fragment by that
 * tag, check its class and then ask it to reload or accept a value.
 */
package com.dalrevio.mobile.epod.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.activity.job.JobConfirmActivity
import com.dalrevio.mobile.epod.activity.job.JobDetailActivity
import com.dalrevio.mobile.epod.api.resposnse.GetJobResponse
import com.dalrevio.mobile.epod.constance.RequestCode
import com.dalrevio.mobile.epod.constance.ResultCode
import com.dalrevio.mobile.epod.constance.Type
import com.dalrevio.mobile.epod.fragment.BillBookingFragment
import com.dalrevio.mobile.epod.fragment.BillListFragment
import com.dalrevio.mobile.epod.fragment.GetJobFragment
import com.dalrevio.mobile.epod.fragment.Home2Fragment
import com.dalrevio.mobile.epod.fragment.HomeFragment
import com.dalrevio.mobile.epod.fragment.JobListFragment
import com.dalrevio.mobile.epod.fragment.PascalReceiveFragment
import com.dalrevio.mobile.epod.fragment.ScanFragment
import com.dalrevio.mobile.epod.fragment.SettlementFragment
import com.dalrevio.mobile.epod.helper.PreferencesManager
import com.dalrevio.mobile.epod.listener.OnHomeListener
import com.dalrevio.mobile.epod.model.Bill
import com.dalrevio.mobile.epod.model.job.JobDetail

import service.library.app.Dialog
import service.library.app.widget.TextViewCustom

public class HomeActivity : BaseActivity(), OnHomeListener {

    /**
     * Tag of the fragment most recently put in frameLayout, or empty before the first one. Click
     * handlers compare against it to skip replacing a page that is already shown, so every path
     * that replaces a fragment must also update it.
     */
    private var currentPage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }

    /**
     * Builds the drawer and header once the layout exists. It ends with openHome, which always
     * commits at that point because currentPage is still empty.
     */
    override fun initializeView() {
        super.initializeView()

        // E_POD staff get scan, bill list and settlement entries and no job entry. Anyone else
        // gets the job entry, with bill list and settlement hidden. Items not named in a branch
        // keep the visibility set in the layout.
        if (PreferencesManager(this).employeeType() == Type.E_POD) {
            findViewById<LinearLayout>(R.id.menuJob).visibility = View.GONE
            findViewById<LinearLayout>(R.id.menuScan).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.menuBillList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.menuSettlement).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.menuJob).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.menuBillList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.menuSettlement).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.buttonMenu).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuHome).setOnClickListener {
            openHome()
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuScan).setOnClickListener {
            openScanJob()
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuJob).setOnClickListener {
            // Because the check comes before the assignment, a second tap on the job item only
            // closes the drawer instead of creating a new JobListFragment.
            if (currentPage != "JOB") {
                currentPage = "JOB"
                supportFragmentManager.beginTransaction().
                    replace(R.id.frameLayout, JobListFragment.newInstance(), "JOB").commit()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuBillList).setOnClickListener {
            if (currentPage != "BILL_LIST") {
                openBillList()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuBillBooking).setOnClickListener {
            if (currentPage != "BILL_BOOKING") {
                openBillBooking()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuManual).setOnClickListener {
            // The MANUAL request code has no branch in onActivityResult, so returning from the
            // manual changes nothing here.
            startActivity(Intent(this, ManualActivity::class.java), RequestCode.MANUAL)
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuLogout).setOnClickListener {

            // The drawer is closed before the confirmation dialog opens, so cancelling leaves the
            // user on the current page with the drawer shut.
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)

            Dialog(this)
                .setMessage(getString(R.string.text_exit))
                .setCancelButton(getString(R.string.text_dialog_cancel), null)
                .setConfirmButton(getString(R.string.text_dialog_ok), object : Dialog.OnClickListener {
                    override fun onClick() {

                        // Only the confirm button logs out. Stored preferences are cleared first
                        // so that LoginActivity starts without the previous employee's values, and
                        // then this activity is finished.
                        PreferencesManager(this@HomeActivity).clear()

                        val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                        startActivity(intent, RequestCode.LOGIN)
                        finishAnim()
                    }
                })
                .showConfirm()
        }

        findViewById<LinearLayout>(R.id.menuReceiveScan).setOnClickListener {
            if (currentPage != "PASCAL_SCAN") {
                openPascalScan()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        findViewById<LinearLayout>(R.id.menuSettlement).setOnClickListener {
            if (currentPage != "SETTLEMENT") {
                openSettlement()
            }
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }

        // The header shows the installed versionName read from the package manager, the stored
        // employee name and the stored vehicle licence. The version and licence each carry a label
        // prefix.
        findViewById<TextViewCustom>(R.id.textVersion).setText(
            "เวอร์ชั่น "
                + packageManager.getPackageInfo(packageName, 0).versionName
        )

        findViewById<TextViewCustom>(R.id.textDriverName).setText(
            PreferencesManager(this).employeeName()
        )

        findViewById<TextViewCustom>(R.id.textVhLicense).setText(
            "ทะเบียนรถ : ${PreferencesManager(this).licenseVehicle()}"
        )

        openHome()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is already shut does it ask
        // whether to exit.
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        } else {
            showDialogExit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // JOB_CONFIRM and JOB_DETAIL are the codes used in the two onJobDetail overloads. Result
        // CONFIRM from JobConfirmActivity switches to the job list; any other result refreshes the
        // job views in place.
        if (requestCode == RequestCode.BILL_BOOKING && resultCode == ResultCode.CONFIRM) {
            // A confirmed bill booking result reuses the notification refresh, which reloads
            // bookings in whichever of BillBookingFragment or HomeFragment is present.
            onNotificationBillBooking()
        } else if (requestCode == RequestCode.JOB_CONFIRM) {

            if (resultCode == ResultCode.CONFIRM) {
                currentPage = "JOB"
                supportFragmentManager.beginTransaction().replace(
                    R.id.frameLayout, JobListFragment.newInstance(), "JOB").commit()
            } else {
                onNotificationJob()
            }

        } else if (requestCode == RequestCode.JOB_DETAIL) {

            // After job detail returns, the list reloads only if the JOB tag holds a
            // JobListFragment. Any other page is left alone.
            if (supportFragmentManager.findFragmentByTag("JOB") is JobListFragment) {
                val fragment = supportFragmentManager.findFragmentByTag("JOB") as JobListFragment
                fragment.loadJob()
            }

        }
    }

    override fun onScanBarcodeResult(result: String) {
        super.onScanBarcodeResult(result)

        // The scanned code goes to the first match. A ScanFragment under SCAN_JOB gets it as a job
        // number; otherwise a BillListFragment under BILL_LIST gets it as a bill number. For non
        // E_POD staff, SCAN_JOB holds a GetJobFragment, which fails the class check, so the code
        // falls through to the bill list check. If neither matches, the code is dropped.
        if (supportFragmentManager.findFragmentByTag("SCAN_JOB") is ScanFragment) {
            val fragment = supportFragmentManager.findFragmentByTag("SCAN_JOB") as ScanFragment
            fragment.setJobNo(result)
        } else if (supportFragmentManager.findFragmentByTag("BILL_LIST") is BillListFragment) {
            val fragment = supportFragmentManager.findFragmentByTag("BILL_LIST") as BillListFragment
            fragment.setBillNo(result)
        }

    }

    override fun onBillUpdateSuccess() {
        super.onBillUpdateSuccess()

        // Bills are refreshed only when the bill list is present. An update finished while another
        // page is showing has no visible effect until the list is opened again.
        if (supportFragmentManager.findFragmentByTag("BILL_LIST") is BillListFragment) {
            val fragment = supportFragmentManager.findFragmentByTag("BILL_LIST") as BillListFragment
            fragment.loadBill()
        }
    }

    override fun onScanJobSuccess() {
        // Unlike the drawer item, this always replaces the page, so a successful scan rebuilds the
        // bill list even if it was already showing.
        openBillList()
    }

    override fun onBillDetail(bill: Bill) {
        // A bill whose send_status is SENDING_SUCCESS or SENDING_FAIL is treated as finished, and
        // tapping it does nothing. Any other value opens BillDetailActivity.
        if (!(bill.send_status.equals("SENDING_SUCCESS") ||
                    bill.send_status.equals("SENDING_FAIL"))) {
            val intent = Intent(this, BillDetailActivity::class.java)
                .putExtra("BILL", bill)
            startActivity(intent, RequestCode.BILL_UPDATE)
        }
    }

    /**
     * Both overloads pass the job under the same JOB extra key. The parameter type picks the
     * target screen and the request code that onActivityResult later branches on.
     */
    override fun onJobDetail(job: GetJobResponse.Job) {
        val intent = Intent(this, JobConfirmActivity::class.java)
            .putExtra("JOB", job)
        startActivity(intent, RequestCode.JOB_CONFIRM)
    }

    override fun onJobDetail(job: JobDetail) {
        val intent = Intent(this, JobDetailActivity::class.java)
            .putExtra("JOB", job)
        startActivity(intent, RequestCode.JOB_DETAIL)
    }

    private fun openHome() {
        // The guard lives here rather than at the callers: with currentPage already HOME, nothing
        // is committed.
        if (currentPage != "HOME") {
            currentPage = "HOME"
            runOnUiThread {
                // Both home variants use the HOME tag, so the notification handlers tell them
                // apart by class. HomeFragment receives bill booking refreshes and Home2Fragment
                // receives job refreshes.
                if (PreferencesManager(this).employeeType() == Type.E_POD) {
                    supportFragmentManager.beginTransaction().
                        replace(R.id.frameLayout, HomeFragment.newInstance(), "HOME").commit()
                } else {
                    supportFragmentManager.beginTransaction().
                        replace(R.id.frameLayout, Home2Fragment.newInstance(), "HOME").commit()
                }
            }
        }
    }

    private fun openBillList() {
        // There is no currentPage check here. Callers that want to avoid a rebuild must test it
        // themselves, as the drawer item does.
        currentPage = "BILL_LIST"
        supportFragmentManager.beginTransaction().
            replace(R.id.frameLayout, BillListFragment.newInstance(), "BILL_LIST").commit()
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    }

    private fun openBillBooking() {
        currentPage = "BILL_BOOKING"
        supportFragmentManager.beginTransaction().
            replace(R.id.frameLayout, BillBookingFragment.newInstance(),
                "BILL_BOOKING").commit()
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    }

    private fun openScanJob() {
        if (currentPage != "SCAN_JOB") {
            currentPage = "SCAN_JOB"
            // The SCAN_JOB tag holds ScanFragment for E_POD staff and GetJobFragment for everyone
            // else, which is why later lookups check the class before casting.
            if (PreferencesManager(this).employeeType() == Type.E_POD) {
                supportFragmentManager.beginTransaction().
                    replace(R.id.frameLayout, ScanFragment.newInstance(), "SCAN_JOB").commit()
            } else {
                supportFragmentManager.beginTransaction().
                    replace(R.id.frameLayout, GetJobFragment.newInstance(), "SCAN_JOB").commit()
            }
        }
    }

    private fun openPascalScan() {
        currentPage = "PASCAL_SCAN"
        supportFragmentManager.beginTransaction().
            replace(R.id.frameLayout, PascalReceiveFragment.newInstance(),
                "PASCAL_SCAN").commit()
    }

    private fun openSettlement() {
        currentPage = "SETTLEMENT"
        supportFragmentManager.beginTransaction().
            replace(R.id.frameLayout, SettlementFragment.newInstance(), "SETTLEMENT").commit()
    }

    override fun onNotificationBillBooking() {
        super.onNotificationBillBooking()

        // BillBookingFragment takes priority when both tags exist. With neither present, the
        // notification is ignored.
        if (supportFragmentManager.findFragmentByTag("BILL_BOOKING") is BillBookingFragment) {
            val fragment = supportFragmentManager.findFragmentByTag(
                "BILL_BOOKING") as BillBookingFragment
            fragment.loadBillBooking()
        } else if (supportFragmentManager.findFragmentByTag("HOME") is HomeFragment) {
            val fragment = supportFragmentManager.findFragmentByTag(
                "HOME") as HomeFragment
            fragment.loadBillBooking()
        }

    }

    override fun onNotificationBillBookingClick() {
        super.onNotificationBillBookingClick()

        // Tapping a bill booking notification opens the booking page unless it is already the
        // current page.
        if (currentPage != "BILL_BOOKING") {
            openBillBooking()
        }
    }

    override fun onNotificationJoClick() {
       // A job notification tap goes through openScanJob, so it does nothing when the scan page is
       // already current.
       openScanJob()
    }

    override fun onNotificationJob() {

        // A GetJobFragment under SCAN_JOB is refreshed before a Home2Fragment under HOME, and with
        // neither present nothing happens. Any exception raised while finding or refreshing the
        // fragment is caught and discarded.
        try {

            if (supportFragmentManager.findFragmentByTag("SCAN_JOB") is GetJobFragment) {
                val fragment = supportFragmentManager.findFragmentByTag(
                    "SCAN_JOB") as GetJobFragment

                fragment.callGetJob()
            } else if (supportFragmentManager.findFragmentByTag("HOME") is Home2Fragment) {
                val fragment = supportFragmentManager.findFragmentByTag("HOME") as Home2Fragment
                fragment.callGetJob()
            }

        } catch (e: java.lang.Exception) {
        }
    }

}
