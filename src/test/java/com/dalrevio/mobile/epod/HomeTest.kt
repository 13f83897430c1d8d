/*
 * Checks the home screen's drawer: which menus and first page each employee type gets, each menu's
 * page, the logout and back-press confirm dialogs, and the manual PDF. Each test starts from
 * Host.loggedIn with a user type. The extension helpers open, page and shown click a menu, wait
 * until frameLayout holds a fragment and return it, and read a menu's visibility.
 */
package com.dalrevio.mobile.epod

import android.view.View
import androidx.fragment.app.Fragment
import com.dalrevio.mobile.epod.activity.HomeActivity
import com.dalrevio.mobile.epod.activity.LoginActivity
import com.dalrevio.mobile.epod.activity.ManualActivity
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
import es.voghdev.pdfviewpager.library.PDFViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.io.File

/** Home by employee type, the drawer's pages, logout, exit and the manual. */
@RunWith(AppTestRunner::class)
class HomeTest {

    private fun HomeActivity.page(): Fragment {
        // The first page is committed asynchronously, so frameLayout may still be empty when the
        // activity is set up.
        Host.waitFor("the page") { supportFragmentManager.findFragmentById(R.id.frameLayout) != null }
        return supportFragmentManager.findFragmentById(R.id.frameLayout)!!
    }

    private fun HomeActivity.open(menu: Int): Fragment {
        findViewById<View>(menu).performClick()
        // waitFor idles the main looper for 100 ms first. The lambda then flushes pending fragment
        // transactions and returns true, so it runs only once.
        Host.waitFor("the page") { supportFragmentManager.executePendingTransactions(); true }
        return page()
    }

    private fun HomeActivity.shown(menu: Int) = findViewById<View>(menu).visibility == View.VISIBLE

    @Test
    fun type1SeesDeliveryPagesAndEachMenuOpensItsPage() {
        Host.grantPermissions()
        // Media requests succeed with a playable clip, so opening home as type 1 does not fail on
        // sound playback.
        Host.playableMedia()
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        assertTrue(home.page() is HomeFragment)
        // Type 1 sees scan, bill list and settlement but not the job menu.
        assertEquals(listOf(true, true, true, false), listOf(R.id.menuScan, R.id.menuBillList, R.id.menuSettlement, R.id.menuJob).map { home.shown(it) })
        assertTrue(home.open(R.id.menuScan) is ScanFragment)
        assertTrue(home.open(R.id.menuBillList) is BillListFragment)
        assertTrue(home.open(R.id.menuBillBooking) is BillBookingFragment)
        assertTrue(home.open(R.id.menuReceiveScan) is PascalReceiveFragment)
        assertTrue(home.open(R.id.menuHome) is HomeFragment)
        val settlement = home.open(R.id.menuSettlement)
        assertTrue(settlement is SettlementFragment)
        // The settlement page loads asynchronously and shows notFoundView when there is nothing to
        // settle.
        Host.waitFor("no settlement") { settlement.requireView().findViewById<View>(R.id.notFoundView).visibility == View.VISIBLE }
    }

    @Test
    fun otherTypesSeeTheJobPages() {
        Host.loggedIn("mv001", "E101", 2)
        val home = Host.launch(HomeActivity::class.java)
        // Type 2 gets Home2Fragment as its first page instead of HomeFragment.
        assertTrue(home.page() is Home2Fragment)
        assertEquals(listOf(true, false, false), listOf(R.id.menuJob, R.id.menuBillList, R.id.menuSettlement).map { home.shown(it) })
        assertTrue(home.open(R.id.menuJob) is JobListFragment)
        // The same menuScan id opens GetJobFragment for type 2, whereas for type 1 it opens
        // ScanFragment.
        assertTrue(home.open(R.id.menuScan) is GetJobFragment)
    }

    @Test
    fun logoutClearsThePreferencesAndOpensLogin() {
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        home.findViewById<View>(R.id.menuLogout).performClick()
        // Logout first asks for confirmation in the library dialog.
        assertEquals(home.getString(R.string.text_exit), Host.message())
        Host.tapDialog(service.library.R.id.buttonConfirm)
        Host.waitForStart(LoginActivity::class.java)
        // After the confirm, employeeId reads back as "" and home is finishing.
        assertEquals("", PreferencesManager(home).employeeId())
        assertTrue(home.isFinishing)
    }

    @Test
    fun backAsksBeforeClosing() {
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        home.onBackPressed()
        assertEquals(home.getString(R.string.text_close_app), Host.message())
        // Cancel leaves the activity running, and only a second back press followed by a confirm
        // finishes it.
        Host.tapDialog(service.library.R.id.buttonCancel)
        assertTrue(!home.isFinishing)
        home.onBackPressed()
        Host.tapDialog(service.library.R.id.buttonConfirm)
        assertTrue(home.isFinishing)
    }

    @Test
    fun manualOpensTheCopiedPdf() {
        Host.loggedIn("drv001", "E001", 1)
        val home = Host.launch(HomeActivity::class.java)
        // The manual is copied into the cache directory when home launches, so the test waits for
        // a non-empty file before opening it.
        Host.waitFor("the manual copy") { File(home.cacheDir, "manual_epod.pdf").length() > 0 }
        home.findViewById<View>(R.id.menuManual).performClick()
        val manual = Robolectric.buildActivity(ManualActivity::class.java, Host.waitForStart(ManualActivity::class.java)).setup().get()
        // The PDF adapter's count of 2 is the number of pages in the copied manual.
        assertEquals(2, manual.findViewById<PDFViewPager>(R.id.pdfView).adapter!!.count)
    }
}
