/*
 * Builds a tab entry from tab_menu with an optional icon and a title. The setters return the tab
 * so calls can be chained. select() and unselect() tint both the icon and the title with one of
 * two color resources, but the tab does not remember which one was applied, so the caller has to
 * unselect the other tabs. The three views are public so callers can change them directly.
 */
package service.library.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import service.library.R;
import service.library.app.widget.TextViewCustom;

public class TabMenu extends RelativeLayout {
    public TextViewCustom textTitle;
    public ImageView imageIcon;
    public LinearLayout layoutTab;

    public TabMenu(Context context) {
        super(context);
        initialize();
    }

    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TabMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * All three constructors ignore any XML attributes, so the title and icon can only be set
     * through the setters.
     */
    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.tab_menu, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        textTitle = (TextViewCustom) findViewById(R.id.textTitle);
        imageIcon = (ImageView) findViewById(R.id.imageIcon);
        layoutTab = (LinearLayout) findViewById(R.id.layoutTab);
    }

    /**
     * A src of 0 means no icon, since 0 is never a valid resource id; the icon is then hidden
     * instead of loaded.
     */
    public TabMenu setMenu(String title, int src) {
        if (src != 0) {
            imageIcon.setImageDrawable(getContext().getResources().getDrawable(src));
            imageIcon.setVisibility(View.VISIBLE);
        } else
            imageIcon.setVisibility(View.GONE);
        textTitle.setText(title);
        return this;
    }

    /**
     * Same result as setMenu(title, 0): the icon is hidden and only the title shows.
     */
    public TabMenu setMenu(String title) {
        imageIcon.setVisibility(View.GONE);
        textTitle.setText(title);
        return this;
    }

    /**
     * The pixel offset drops fractions: at a scaled density of 2.5, a 14sp resource gives 35 px
     * and a 15sp resource gives 37.5, which becomes 37.
     */
    public TabMenu setTextSize(int size) {
        // size is a dimension resource id. Its pixel value is applied as pixels, so the
        // resource's own unit (sp or dp) is kept.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(size));
        return this;
    }

    /**
     * The color filter tints the whole icon in the tab yellow, whatever its own colors are.
     */
    public TabMenu select() {
        imageIcon.setColorFilter(getContext().getResources().getColor(R.color.colorTabYellow));
        textTitle.setTextColor(getContext().getResources().getColor(R.color.colorTabYellow));
        return this;
    }

    public TabMenu unselect() {
        imageIcon.setColorFilter(getContext().getResources().getColor(R.color.colorTabUnSelect));
        textTitle.setTextColor(getContext().getResources().getColor(R.color.colorTabUnSelect));
        return this;
    }
}
