/*
 * TabLayout that, once linked to a ViewPager, sets the bold asset font on each tab's title view.
 */
package service.library.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutCustom extends TabLayout {

    public TabLayoutCustom(Context context) {
        super(context);
    }

    public TabLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent linking runs first so that the tab views exist before the font is applied. The
     * pager must have an adapter, otherwise getAdapter() is null and this throws.
     */
    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        //call parent
        super.setupWithViewPager(viewPager);

        //apply font
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/SukhumvitSet_Bold.ttf");

        // Child 0 is the strip holding one view per tab.
        ViewGroup vg = (ViewGroup) getChildAt(0);
        int tabsCount = viewPager.getAdapter().getCount();

        // Assumes one tab per adapter page, at the same index. NORMAL keeps the bold file's own
        // weight without adding synthetic styling.
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            // the tab's title is its second child
            ((AppCompatTextView) vgTab.getChildAt(1)).setTypeface(tf, Typeface.NORMAL);
        }
    }
}
