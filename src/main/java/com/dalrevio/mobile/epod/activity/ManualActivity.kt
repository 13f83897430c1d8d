/*
 * Shows the bundled manual PDF in a paging viewer. initializeView wires the header's left button
 * to finish and attaches a PDFPagerAdapter for "manual_epod.pdf" to the pager. onDestroy closes
 * that adapter and clears the field so it is not used again.
 */
package com.dalrevio.mobile.epod.activity

import android.os.Bundle

import com.dalrevio.mobile.epod.R

import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

import service.library.app.widget.HeaderToolbarLayout

class ManualActivity :BaseActivity(){

    internal var adapter : BasePDFPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual)
    }

    override fun initializeView() {
        super.initializeView()

        findViewById<HeaderToolbarLayout>(R.id.header).setOnHeaderClickListener(object : HeaderToolbarLayout.OnHeaderClickListener{
            override fun onHeaderLeftClick() {
                finish()
            }

            override fun onHeaderRightClick() {
            }
        })

        adapter = PDFPagerAdapter(this@ManualActivity, "manual_epod.pdf")
        findViewById<PDFViewPager>(R.id.pdfView).adapter = adapter

    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.close()
        adapter = null
    }

    /**
     * finish is overridden to delegate to finishAnim, so the header's left button also closes the
     * screen through it.
     */
    override fun finish() {
        finishAnim()
    }
}
