/*
 * Stand-in for the pdfviewpager library's BasePDFPagerAdapter (es.voghdev.pdfviewpager), which
 * no registry serves: a ViewPager adapter over the pages of a PDF file that close() releases.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePDFPagerAdapter extends PagerAdapter {

    public abstract void close();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
