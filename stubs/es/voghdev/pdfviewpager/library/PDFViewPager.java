/*
 * Stand-in for the pdfviewpager library's PDFViewPager (es.voghdev.pdfviewpager), which no
 * registry serves. It is a plain ViewPager; the pages come from PDFPagerAdapter, which does not
 * render PDF (a renderer is not rebuilt here).
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
