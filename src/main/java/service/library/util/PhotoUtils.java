/*
 * Loads an image file through the content resolver and shrinks it so its longer side is at most
 * 1280 pixels, keeping the aspect ratio.
 */
package service.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

public class PhotoUtils {

	private static final int LIMIT_IMAGE = 1280;

	public static Bitmap getBitmap(Context context, String path) {
		try {

			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			InputStream in = null;

			in = context.getContentResolver().openInputStream(uri);

			Bitmap b;
			try {
				b = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

			// Width over height; a 2560x1920 image gives 1.333, so it scales to 1280x960.
			float dif = (float) b.getWidth() / (float) b.getHeight();

			if (b.getHeight() > b.getWidth()) {
				if (b.getHeight() > LIMIT_IMAGE) {
					System.gc();
					b = Bitmap.createScaledBitmap(b, Math.round(LIMIT_IMAGE
							* dif), LIMIT_IMAGE, false);
				} else {
					System.gc();
				}
			} else {
				if (b.getWidth() > LIMIT_IMAGE) {
					System.gc();
					b = Bitmap.createScaledBitmap(b, LIMIT_IMAGE, Math
							.round(LIMIT_IMAGE / dif), false);
				} else {
					System.gc();
				}
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Open or decode failures also land here, since a null bitmap throws at getWidth.
		return null;
	}

}
