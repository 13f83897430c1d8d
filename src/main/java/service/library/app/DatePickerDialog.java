/*
 * Wraps an android.app.Dialog holding a DatePicker and a label that shows the current pick as day,
 * a name from THAI_MONTH and a Buddhist-era year. The picker's change listener, updateDate and
 * both bound setters call showDate afterwards, so the label follows the picker. Both buttons read
 * the callback field when clicked, not when it was set, so setCallback affects later clicks. A
 * null callback makes both buttons only dismiss.
 */
package service.library.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

import service.library.R;
import service.library.app.listener.DatePopup;
import service.library.app.listener.DateView;
import service.library.app.widget.TextViewCustom;

/**
 * Date picker popup built on dialog_date_picker. Confirm reports the picked date through
 * DatePickerCallback.onPicked, cancel through onCancel; both dismiss first.
 */
public class DatePickerDialog implements DatePopup {

    /**
     * Thai month names, January first, for showing the picked date.
     */
    public static final String[] THAI_MONTH = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน",
            "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};

    private final android.app.Dialog dialog;
    private final DatePicker datePicker;
    private final TextViewCustom textTitle;
    private final TextViewCustom textDate;
    private DatePickerCallback callback;

    public DatePickerDialog(Context context, DatePickerCallback callback) {
        this.callback = callback;
        dialog = new android.app.Dialog(context);
        // requestFeature must run before setContentView, because Android refuses window features
        // once content is added. The transparent background leaves only what the layout itself
        // draws visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_date_picker);
        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        textTitle = (TextViewCustom) dialog.findViewById(R.id.textTitle);
        textDate = (TextViewCustom) dialog.findViewById(R.id.textDate);
        Calendar today = Calendar.getInstance();
        // The picker starts on today, with the month 0-based as in Calendar, so December is 11.
        // The listener refreshes the label on every change made in the picker.
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        showDate();
                    }
                });
        showDate();
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (DatePickerDialog.this.callback != null)
                    DatePickerDialog.this.callback.onCancel();
            }
        });
        dialog.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first on both buttons, so the dialog is already closing when the
                // callback runs.
                dialog.dismiss();
                Calendar picked = Calendar.getInstance();
                // clear() zeroes every field, so the reported Calendar is midnight at the start of
                // the picked day in the default time zone.
                picked.clear();
                picked.set(getYear(), getMonth(), getDayOfMonth());
                if (DatePickerDialog.this.callback != null)
                    DatePickerDialog.this.callback.onPicked(DatePickerDialog.this, picked);
            }
        });
    }

    private void showDate() {
        // getMonth is 0-based, so it indexes THAI_MONTH directly, and 543 turns the Gregorian year
        // into the Buddhist-era one. For example, day 5, month 11, year 2000 shows as 5, the
        // twelfth name, 2543.
        textDate.setText(getDayOfMonth() + " " + THAI_MONTH[getMonth()] + " " + (getYear() + 543));
    }

    /**
     * clear() drops the time of day that getInstance() fills in, so the returned epoch
     * milliseconds fall on the start of the given day in the default time zone. Bounds therefore
     * sit on day boundaries, not at the moment of the call.
     */
    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * The earliest pickable date becomes today.
     */
    public void setMinDateIsToday() {
        // Only year, month and day are taken from now, and millis() turns them into the start of
        // today.
        Calendar today = Calendar.getInstance();
        setMinDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public void setTextTitle(String title) {
        setPopupTitle(title);
    }

    @Override
    public void setPopupTitle(String title) {
        textTitle.setText(title);
    }

    @Override
    public void show(Calendar selectedCalendar) {
        show(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void show(int yearSelected, int monthSelected, int daySelected) {
        updateDate(yearSelected, monthSelected, daySelected);
        // The picker and label are set before the dialog shows, so it opens on the given date.
        show();
    }

    public void show() {
        dialog.show();
        // Applied once the dialog is showing: full screen width, with the height wrapping the
        // layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void updateDate(int yearSelected, int monthSelected, int daySelected) {
        datePicker.updateDate(yearSelected, monthSelected, daySelected);
        showDate();
    }

    @Override
    public int getYear() {
        return datePicker.getYear();
    }

    @Override
    public int getMonth() {
        // 0-based, so January is 0.
        return datePicker.getMonth();
    }

    @Override
    public int getDayOfMonth() {
        return datePicker.getDayOfMonth();
    }

    @Override
    public void setMaxDate(int year, int month, int day) {
        datePicker.setMaxDate(millis(year, month, day));
        // The label is refreshed in case the new bound moved the picker's date.
        showDate();
    }

    @Override
    public void setMinDate(int year, int month, int day) {
        datePicker.setMinDate(millis(year, month, day));
        showDate();
    }

    @Override
    public void setCallback(DatePickerCallback callback) {
        // Replaces the listener for both buttons from the next click on.
        this.callback = callback;
    }
}
