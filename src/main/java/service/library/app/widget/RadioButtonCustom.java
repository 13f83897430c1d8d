/*
 * Radio button that replaces its typeface with one of two font files from the app's assets when it
 * is inflated with an attribute set. The bold file is used for a bold style and the text file
 * otherwise. The context-only constructor leaves the platform default typeface.
 */
package service.library.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonCustom extends RadioButton {

    Context context;

    public RadioButtonCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setTypeface(attrs);
    }

    public RadioButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(attrs);
    }

    /**
     * No attribute set is passed, so setTypeface(AttributeSet) is never run and the default font
     * stays.
     */
    public RadioButtonCustom(Context context) {
        super(context);
        this.context = context;
    }

    private void setTypeface(AttributeSet attrs) {

        // In a layout editor preview on API levels below 21, returns before any asset is read.
        if (isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int style = 0;

        if (attrs != null) {
            int[] attribute = new int[]{android.R.attr.textStyle};
            TypedArray array = getContext().obtainStyledAttributes(attrs, attribute);
            // textStyle flags are bold 1, italic 2 and bold|italic 3. The value is 0 when the
            // attribute is absent.
            style = array.getInt(0, 0);
            array.recycle();
        }

        String fontName;

        Typeface type = getTypeface();
        // Bold needs a non-null current typeface and a bold bit in it or in textStyle. For
        // example, bold|italic gives 3 & 1 = 1, so the bold file. Italic gives 2 & 1 = 0, so the
        // text file.
        if (type != null && (((type.getStyle() & Typeface.BOLD) == Typeface.BOLD) || (style & Typeface.BOLD) == Typeface.BOLD)) {
            fontName = "fonts/SukhumvitSet_Bold.ttf";
        } else {
            fontName = "fonts/SukhumvitSet_Text.ttf";
        }

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontName);
        // The inherited Typeface overload is called here, not this private method.
        setTypeface(tf);
    }
}
