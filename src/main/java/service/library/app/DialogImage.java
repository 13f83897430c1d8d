/*
 * A dialog whose only content is an ImageView of the decoded file. It spans the full width, and
 * its height follows the image's proportions.
 */
package service.library.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a photo file full width; back or a tap outside closes it.
 */
public class DialogImage extends android.app.Dialog {

    public DialogImage(Context context, File file) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // The whole file is decoded at full size. If it cannot be decoded, the bitmap is null and
        // the view stays empty.
        image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        setContentView(image);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
