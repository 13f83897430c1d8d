/*
 * Builds a full-width dialog from one layout, with a message, an icon, and either a single OK
 * button row or a confirm button row. The setters return the dialog so calls can be chained; one
 * of the show* methods then picks the icon, the button background and the visible row, and shows
 * the dialog. Each button handler set through the setters dismisses the dialog first and then runs
 * the optional listener. show() adds a dismiss-only handler to the OK button unless setOKButton
 * was called earlier, and every dismiss asks the runtime for garbage collection.
 */
package service.library.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import service.library.R;
import service.library.app.widget.ButtonCustom;
import service.library.app.widget.TextViewCustom;

public class Dialog extends android.app.Dialog {

    private TextViewCustom textMessage;
    private ImageView imageDialog;
    private ButtonCustom buttonOK;
    private ButtonCustom buttonCancel;
    private ButtonCustom buttonConfirm;
    private LinearLayout layoutButtonOK;
    private LinearLayout layoutButtonConfirm;
    /**
     * Only setOKButton sets this to true, and nothing resets it, so once a custom OK handler is
     * set, show() never replaces it with the default one.
     */
    private boolean isOnClickOK = false;

    public Dialog(Context context) {
        super(context);
        // Window features must be requested before any content is added, so this has to come
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background leaves only the layout's own drawables visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom);
        // These lookups only work after setContentView, and each field is non-null only if
        // dialog_custom has a view with that id.
        textMessage = (TextViewCustom) findViewById(R.id.textMessage);
        imageDialog = (ImageView) findViewById(R.id.imageDialog);
        buttonOK = (ButtonCustom) findViewById(R.id.buttonOK);
        buttonCancel = (ButtonCustom) findViewById(R.id.buttonCancel);
        buttonConfirm = (ButtonCustom) findViewById(R.id.buttonConfirm);
        layoutButtonOK = (LinearLayout) findViewById(R.id.layoutButtonOK);
        layoutButtonConfirm = (LinearLayout) findViewById(R.id.layoutButtonConfirm);
    }

    /**
     * The same flag controls both the back key and touches outside the dialog, so they can't be
     * set apart here.
     */
    public Dialog setDialogCancelable(boolean onBackKey) {
        super.setCancelable(onBackKey);
        super.setCanceledOnTouchOutside(onBackKey);
        return this;
    }

    public Dialog setMessage(String message) {
        textMessage.setText(message);
        return this;
    }

    /**
     * color is a color resource id, not an ARGB value; it is resolved through the context's
     * resources, as the background setters below do for drawable ids.
     */
    public Dialog setOKButtonTextColor(int color) {
        buttonOK.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public Dialog setOKButtonBackgroundResource(int resource) {
        buttonOK.setBackgroundDrawable(getContext().getResources().getDrawable(resource));
        return this;
    }

    public Dialog setConfirmButtonTextColor(int color) {
        buttonConfirm.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public Dialog setConfirmButtonBackgroundResource(int resource) {
        buttonConfirm.setBackgroundDrawable(getContext().getResources().getDrawable(resource));
        return this;
    }

    public Dialog setCancelButtonTextColor(int color) {
        buttonCancel.setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public Dialog setCancelButtonBackgroundResource(int resource) {
        buttonCancel.setBackgroundDrawable(getContext().getResources().getDrawable(resource));
        return this;
    }

    /**
     * The dialog is already dismissed when the listener runs; a null listener leaves a button that
     * only dismisses.
     */
    public Dialog setOKButton(String text, final OnClickListener onClickListener) {
        isOnClickOK = true;
        buttonOK.setText(text);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick();
            }
        });
        return this;
    }

    public Dialog setCancelButton(String text, final OnClickListener onClickListener) {
        buttonCancel.setText(text);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick();
            }
        });
        return this;
    }

    public Dialog setConfirmButton(String text, final OnClickListener onClickListener) {
        buttonConfirm.setText(text);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClick();
            }
        });
        return this;
    }

    /**
     * Unlike showSuccess, this keeps whatever OK background was set before and only swaps the icon
     * and the visible row.
     */
    public void showError() {
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_alert));
        layoutButtonConfirm.setVisibility(View.GONE);
        layoutButtonOK.setVisibility(View.VISIBLE);
        show();
    }

    public void showSuccess() {
        // This replaces any background set earlier through setOKButtonBackgroundResource, so a
        // custom OK background has no effect on a success dialog.
        setOKButtonBackgroundResource(R.drawable.selector_green);
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_conrect));
        layoutButtonConfirm.setVisibility(View.GONE);
        layoutButtonOK.setVisibility(View.VISIBLE);
        show();
    }

    public void showConfirm() {
        // Each confirm variant sets its own confirm background, which overrides a background
        // chosen earlier by the caller.
        setConfirmButtonBackgroundResource(R.drawable.selector_dialog_orange);
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_question));
        layoutButtonOK.setVisibility(View.GONE);
        layoutButtonConfirm.setVisibility(View.VISIBLE);
        show();
    }

    public void showConfirmRed() {
        setConfirmButtonBackgroundResource(R.drawable.selector_red);
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_alert));
        layoutButtonOK.setVisibility(View.GONE);
        layoutButtonConfirm.setVisibility(View.VISIBLE);
        show();
    }

    public void showConfirmBlue() {
        setConfirmButtonBackgroundResource(R.drawable.selector_dialog_blue);
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_question_blue));
        layoutButtonOK.setVisibility(View.GONE);
        layoutButtonConfirm.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Forces the dialog to be non-cancelable and replaces any message set before; the confirm
     * button still needs its text and handler from setConfirmButton.
     */
    public void showLocationSetting(){
        setDialogCancelable(false);
        setMessage(getContext().getResources().getString(R.string.txt_open_location));
        setConfirmButtonBackgroundResource(R.drawable.selector_red);
        imageDialog.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_alert));
        layoutButtonOK.setVisibility(View.GONE);
        layoutButtonConfirm.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * The default OK handler is attached when the dialog is shown, not in the constructor, so a
     * later setOKButton call is not overwritten.
     */
    @Override
    public void show() {
        if (!isOnClickOK) {
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        super.show();
        // The size is applied after super.show() so the shown window takes the full parent width
        // and the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs on every dismiss, including the one each button handler triggers before its
        // listener.
        gc();
    }

    private void gc() {
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * A callback with no arguments, kept separate from View.OnClickListener so callers don't
     * handle the clicked view.
     */
    public interface OnClickListener {
        void onClick();
    }

}
