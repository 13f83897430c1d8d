/*
 * Builds a title-and-detail row from layout_data. When inflated from XML, the title text, detail
 * text and title color come from the DataLayout attributes, with empty text and a gray title as
 * fallbacks. The code-only constructor sets just the gray title color. Click listeners attach only
 * to the detail text, and setData shows a dash for empty data.
 */
package service.library.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import service.library.R;
import service.library.app.widget.TextViewCustom;
import service.library.util.ValidateUtils;

public class DataLayout extends RelativeLayout {
    /**
     * Package-private, so other classes in this package can reach the two text views directly.
     */
    TextViewCustom textTittle, textDetail;

    public DataLayout(Context context) {
        super(context);
        initialize();
    }

    public DataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public DataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * The code-only path has no attributes to read, so both texts stay as layout_data defines them
     * and the title gets the opaque gray 0xFF6C6A6A.
     */
    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_data, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textTittle = (TextViewCustom) findViewById(R.id.textTitle);
        textDetail = (TextViewCustom) findViewById(R.id.textDetail);
        textTittle.setTextColor(ColorStateList.valueOf(0xFF6C6A6A));
    }

    private void initialize(AttributeSet attrs) {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_data, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textTittle = (TextViewCustom) findViewById(R.id.textTitle);
        textDetail = (TextViewCustom) findViewById(R.id.textDetail);
        // Attributes missing from the XML come back as null and are replaced below by empty text
        // or the same gray used by the code-only path.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DataLayout, 0, 0);
        String textTitle = ta.getString(R.styleable.DataLayout_textTitleData);
        String textDetailData = ta.getString(R.styleable.DataLayout_textDetailData);
        ColorStateList textTitleColor = ta.getColorStateList(R.styleable.DataLayout_textTitleDataColor);
        textTittle.setText(textTitle == null ? "" : textTitle);
        textTittle.setTextColor(textTitleColor == null ? ColorStateList.valueOf(0xFF6C6A6A) : textTitleColor);
        textDetail.setText(textDetailData == null ? "" : textDetailData);
        // The TypedArray is recycled only after all three values have been read.
        ta.recycle();
    }

    /**
     * Clicks register only on the detail text; the layout itself never receives this listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        textDetail.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        textTittle.setText(title);
    }

    public void setData(String data) {
        // Whatever ValidateUtils.isEmpty treats as empty, such as the empty string, is shown as
        // "-" instead.
        textDetail.setText(ValidateUtils.isEmpty(data) ? "-" : data);
    }

    /**
     * Takes an ARGB color value, not a resource id.
     */
    public void setDataBackgroundColor(int color) {
        textDetail.setBackgroundColor(color);
    }

    public void setTextDetailColor(int color) {
        textDetail.setTextColor(color);
    }


}
