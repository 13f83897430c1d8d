/*
 * Header bar built from an inflated layout. It sizes the content to the theme's action bar height,
 * binds a title and two image buttons, and fills them from XML attributes. Each button appears
 * only when its icon attribute is set, and taps on either button go to one registered listener.
 * The view tags itself with a fixed string so that the static helpers can find it under any root
 * view. They can then change the title, the right button or the listener without a direct
 * reference.
 */
package service.library.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import service.library.R;

public class HeaderToolbarLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "HeaderToolbarLayout";

    /**
     * This is null until set, and taps made before then are ignored.
     */
    private OnHeaderClickListener onHeaderClickListener;

    public ImageButton btn_left, btn_right;
    public TextViewCustom textTittle;
    public RelativeLayout rootView;
	public View line;

    public HeaderToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public HeaderToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {

        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        // The theme value is converted to pixels and truncated. For example, 56dp at density 2.0
        // gives 112. The height is 0 if the theme lacks the attribute.
        int headerHeight = (int) a.getDimension(0, 0);

        // The layout is inflated with no parent, so its own root layout params are dropped. The
        // next line supplies full width and the computed height instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_toolbar, null);
        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        // These lookups search this view's children, so they only work after the addView above.
        textTittle = (TextViewCustom) findViewById(R.id.textTitle);
        btn_left = (ImageButton) findViewById(R.id.btn_left);
        btn_right = (ImageButton) findViewById(R.id.btn_right);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
		line = findViewById(R.id.line);

        a.recycle();

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        //get data from attr.xml
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderToolbarLayout, 0, 0);

        // Each of these values is null when the attribute is missing from the XML.
        String textTitle = typedArray.getString(R.styleable.HeaderToolbarLayout_textTitle);
        ColorStateList textTitleColor = typedArray.getColorStateList(R.styleable.HeaderToolbarLayout_textTitleColor);
        Drawable drawableLeft = typedArray.getDrawable(R.styleable.HeaderToolbarLayout_drawableLeft);
        Drawable drawableRight = typedArray.getDrawable(R.styleable.HeaderToolbarLayout_drawableRight);

        //validate title
        if (textTitle == null) textTitle = "";
        textTittle.setText(textTitle);

        //validate color
        if (textTitleColor == null) textTitleColor = ColorStateList.valueOf(Color.WHITE);
        textTittle.setTextColor(textTitleColor);

        //validate drawable
        if (drawableLeft != null) {
            btn_left.setImageDrawable(drawableLeft);
            btn_left.setVisibility(View.VISIBLE);
        } else {
            // GONE means a missing icon takes no space, rather than leaving an empty gap.
            btn_left.setVisibility(View.GONE);
        }

        //validate drawable
        if (drawableRight != null) {
            btn_right.setImageDrawable(drawableRight);
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.GONE);
        }

        //the "iTMS" title shows no header background
        if (textTitle != null && textTitle.equals("iTMS")) {
            rootView.setBackground(null);
        }

        //recycle
        typedArray.recycle();



        //set tag
        setTag(TAG);
    }

    /**
     * The tapped view is matched against the two buttons. Any other view is ignored, and so is any
     * tap while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(btn_left)) {
            if (onHeaderClickListener != null)
                onHeaderClickListener.onHeaderLeftClick();
        } else if (v.equals(btn_right)) {
            if (onHeaderClickListener != null)
                onHeaderClickListener.onHeaderRightClick();
        }
    }

    /**
     * This changes only the image. A button hidden at inflation stays GONE until
     * setVisibilityButtonLeft makes it visible.
     */
    public void setImageDrawableLeft(Drawable icorn) {
        btn_left.setImageDrawable(icorn);
    }

    public void setImageDrawableRight(Drawable icorn) {
        btn_right.setImageDrawable(icorn);
    }

    public void setVisibilityButtonLeft(int visibility) {
        btn_left.setVisibility(visibility);
    }

    public void setVisibilityButtonRight(int visibility) {
        btn_right.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.textTittle.setText(title);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    public interface OnHeaderClickListener {
        public void onHeaderLeftClick();
        public void onHeaderRightClick();
    }

    /**
     * findViewWithTag returns the first tagged view in a depth-first search, so only the first
     * header under root is affected. If there is none, it returns null and this call throws.
     */
    public static void setOnHeaderClickListener(View root, OnHeaderClickListener onHeaderClickListener) {
        HeaderToolbarLayout headerToolbarLayout = root.findViewWithTag(TAG);
        headerToolbarLayout.setOnHeaderClickListener(onHeaderClickListener);
    }

    /**
     * Uses the same tag lookup and precondition as above, then replaces the title text.
     */
    public static void setTitle(View root, String title) {
        HeaderToolbarLayout headerToolbarLayout = root.findViewWithTag(TAG);
        headerToolbarLayout.setTitle(title);
    }

    /**
     * Uses the same tag lookup, then sets the right button's visibility. This is needed to reveal
     * a button that had no icon at inflation.
     */
    public static void setVisibilityButtonRight(View root, int visibility) {
        HeaderToolbarLayout headerToolbarLayout = root.findViewWithTag(TAG);
        headerToolbarLayout.setVisibilityButtonRight(visibility);
    }
}
