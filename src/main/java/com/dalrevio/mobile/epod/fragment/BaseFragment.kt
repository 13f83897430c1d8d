/*
 * Base class for the app's fragments. Once the view exists it runs three hooks in a fixed order
 * (objects, then views, then the list), which subclasses override, so anything built in the first
 * hook is ready for the later two. It also offers shared helpers for connection alerts, error
 * dialogs and hiding the keyboard, and it requests garbage collection when destroyed.
 */
package com.dalrevio.mobile.epod.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.dalrevio.mobile.epod.R

import service.library.app.Dialog
import service.library.app.DialogCreate

open class BaseFragment: Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subclasses such as BillBookingFragment create their adapter here and use it in the next
        // two hooks, so this order must stay.
        initializeObject()
        initializeView()
        initializeRecyclerView()
    }

    open fun initializeObject(){ }

    open fun initializeView(){ }

    open fun initializeRecyclerView(){ }

    fun showDialogConnectInternetFail() {
        DialogCreate.Alert(activity, resources.getString(R.string.txt_no_connection))
    }

    fun showDialogConnectServerFail() {
        DialogCreate.Alert(activity, resources.getString(R.string.txt_no_connection_server))
    }

    fun showDialogNotResponseFromServer() {
        DialogCreate.Alert(activity, resources.getString(R.string.txt_no_response_server))
    }

    override fun onDestroy() {
        super.onDestroy()

        systemGC()
    }

    fun showError(message: String) {

        // context!! throws if this is called while the fragment is detached.
        Dialog(context!!).setMessage(message)
                .setOKButtonTextColor(R.color.colorWhite)
                .showError()
    }

    fun systemGC() {

        // These calls only request collection and finalization; the runtime may ignore them.
        System.gc()
        Runtime.getRuntime().gc()
        Runtime.getRuntime().runFinalization()
    }

    fun hideKeyBoard() {
        // currentFocus is null when no view holds focus, and then there is no keyboard to hide;
        // activity!! throws if the fragment is detached.
        val view = activity!!.currentFocus
        if (view != null) {
            val imm = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
