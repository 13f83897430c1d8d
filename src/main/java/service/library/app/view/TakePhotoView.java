/*
 * Builds a photo field whose take-photo button, through a caller-set click listener, starts a
 * camera app with an ACTION_IMAGE_CAPTURE intent that writes to a file shared through
 * FileProvider. The host Activity gets the result and must forward it to this view's
 * onActivityResult. On success, the image is decoded with PhotoUtils, re-encoded as JPEG over the
 * same file with its EXIF orientation copied back, and shown with Glide, and the view switches to
 * its "done" look; a listener hears success or error. image_file and image_path are shared by
 * openCamera, the result handler and both setImage variants, so later captures overwrite the same
 * file.
 */
package service.library.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import service.library.R;
import service.library.app.DialogImage;
import service.library.app.widget.ButtonCustom;
import service.library.app.widget.TextViewCustom;
import service.library.util.PhotoUtils;

public class TakePhotoView extends RelativeLayout {
    private TextViewCustom textMessage;
    private ButtonCustom buttonTakePhoto;
    private ButtonCustom buttonViewImage;
    private ImageView image;
    private OnTakePhotoListener onTakePhotoListener;
    /**
     * openCamera starts the chooser with this code, and onActivityResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_TAKE_PHOTO = 2009;
    /**
     * Both setImage variants set this to true; only setPhotoSuccess can set it back to false.
     */
    private boolean photoSuccess = false;
    /**
     * Public and only ever set to true here; it goes together with hiding the take-photo button.
     */
    public boolean isDisable = false;

    /**
     * createImageFile* and setImage(String) set image_path and image_file together.
     */
    private String image_path = "";
    /**
     * Null until the first capture or setImage(String); openCamera creates a new file only while
     * it is null.
     */
    private File image_file = null;

    public TakePhotoView(Context context) {
        super(context);
        initialize();
    }

    public TakePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TakePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_take_photo, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        textMessage = (TextViewCustom) findViewById(R.id.textMessage);
        buttonTakePhoto = (ButtonCustom) findViewById(R.id.buttonTakePhoto);
        buttonViewImage = (ButtonCustom) findViewById(R.id.buttonViewImage);
        image = (ImageView) findViewById(R.id.image);
        // Opens DialogImage on whatever image_file holds when the button is pressed.
        buttonViewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogImage(getContext(), image_file).show();
            }
        });
    }

    /**
     * Clicks go to the take-photo button, not the whole view; the host's listener is expected to
     * call openCamera.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        buttonTakePhoto.setOnClickListener(listener);
    }

    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        this.onTakePhotoListener = onTakePhotoListener;
    }

    /**
     * Only changes visibility and leaves isDisable unchanged, unlike setDisableTakePhoto.
     */
    public void setEnabledTakePhoto(boolean enabled) {
        buttonTakePhoto.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public String getImagePath() {
        return image_path;
    }

    public boolean isPhotoSuccess() {
        return photoSuccess;
    }

    public void setPhotoSuccess(boolean photoSuccess) {
        this.photoSuccess = photoSuccess;
    }

    public void setDisableTakePhoto() {
        isDisable = true;
        buttonTakePhoto.setVisibility(View.GONE);
    }

    /**
     * Spaces are removed and a timestamp is appended, so a name of "Box 12" gives a file named
     * like Box12_yyyyMMdd_HHmmss.jpg in the app's external Pictures folder.
     */
    private File createImageFileWithTime(Activity activity, String name) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        image_file = new File(storageDir, name.replaceAll(" ", "") + "_" + timeStamp + ".jpg");
        image_path = image_file.getAbsolutePath();
        return image_file;
    }

    /**
     * Without a timestamp, the same name always maps to the same file, so a new capture replaces
     * the earlier one.
     */
    private File createImageFile(Activity activity, String name) throws IOException {
        // Create an image file name
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        image_file = new File(storageDir, name.replaceAll(" ", "") + ".jpg");
        image_path = image_file.getAbsolutePath();
        return image_file;
    }

    public void openCamera(Activity activity, String name) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing is started and no listener is called.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            if (image_file == null) {
                try {
                    image_file = createImageFileWithTime(activity, name);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    return;
                }
            }
            // Continue only if the File was successfully created

            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider",
                    image_file);
            // The camera app writes the full-size image to this URI. Its authority is the package
            // name plus ".provider", which must match a FileProvider that can serve this
            // directory.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // A size limit passed on to the camera app, which may or may not apply it.
            takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 160000);
            // The result goes to the activity, not to this view, and carries REQUEST_TAKE_PHOTO.
            activity.startActivityForResult(Intent.createChooser(takePictureIntent, "Take a picture with"), REQUEST_TAKE_PHOTO);

        }
    }

    /**
     * isFileTime is unboxed when a file has to be created, so it must be non-null in that case.
     */
    public void openCamera(Activity activity, String name, Boolean isFileTime) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            if (image_file == null) {
                try {
                    image_file = isFileTime ? createImageFileWithTime(activity, name) : createImageFile(activity, name);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    return;
                }
            }
            // Continue only if the File was successfully created

            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider",
                    image_file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 160000);
            activity.startActivityForResult(Intent.createChooser(takePictureIntent, "Take a picture with"), REQUEST_TAKE_PHOTO);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures and other request codes leave the shown image and all state
        // as they were.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                // The orientation tag is read before the file is rewritten, because
                // Bitmap.compress writes no EXIF data.
                Bitmap bitmap = PhotoUtils.getBitmap(getContext(), image_path);
                ExifInterface exif = new ExifInterface(image_path);
                String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                File f = new File(image_path);
                // Opening the stream truncates the file, so from here the original bytes exist
                // only in the decoded bitmap.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                    bitmap.recycle();
                }

                // Keep the original orientation tag on the re-encoded image, once it is whole on disk
                if (orientString != null) {
                    ExifInterface newExif = new ExifInterface(image_path);
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientString);
                    newExif.saveAttributes();
                }

                // The view is updated and photoSuccess set before the listener runs, so
                // onPhotoSuccess already sees the finished state.
                setImage();
                if (onTakePhotoListener != null)
                    onTakePhotoListener.onPhotoSuccess();
            } catch (Exception e) {
                if (onTakePhotoListener != null)
                    onTakePhotoListener.onPhotoError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Memory and disk caching are off and the signature changes on every call, so a retake written
     * to the same path is loaded fresh instead of from an older cached image.
     */
    public void setImage() {
        Glide.with(this)
                .load(image_file)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .into(image);
        // The texts are fixed strings, not resources; the button turns orange and the view-image
        // button becomes usable.
        textMessage.setText("ถ่ายรูปภาพเรียบร้อย");
        buttonTakePhoto.setText("แก้ไขรูปภาพ");
        textMessage.setTextColor(getResources().getColor(R.color.colorGreenSelect));
        buttonTakePhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_orange_5));
        buttonViewImage.setEnabled(true);
        image.setVisibility(View.VISIBLE);
        photoSuccess = true;
    }

    /**
     * The file isn't checked for existence; a missing file only shows up when Glide fails to load
     * it.
     */
    public void setImage(String pathImage) {
        // Shows an existing file. Because image_file is now non-null, openCamera will write to
        // this file, and image_path follows it.
        image_file = new File(pathImage);
        image_path = pathImage;
        Glide.with(this)
                .load(image_file)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                .into(image);
        textMessage.setText("ถ่ายรูปภาพเรียบร้อย");
        buttonTakePhoto.setText("แก้ไขรูปภาพ");
        textMessage.setTextColor(getResources().getColor(R.color.colorGreenSelect));
        buttonTakePhoto.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_orange_5));
        buttonViewImage.setEnabled(true);
        image.setVisibility(View.VISIBLE);
        photoSuccess = true;
    }

    public interface OnTakePhotoListener {
        void onPhotoSuccess();

        void onPhotoError();
    }

}
