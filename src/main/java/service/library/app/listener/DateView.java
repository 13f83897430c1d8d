/*
 * Contract for a date picker: read and set the selected year, month and day, bound the allowed
 * range, and get the result through a callback that receives either the picked Calendar or a
 * cancel.
 */
package service.library.app.listener;

import java.util.Calendar;

public interface DateView {

    void updateDate(int yearSelected, int monthSelected, int daySelected);

    int getYear();

    int getMonth();

    int getDayOfMonth();

    void setMaxDate(int year, int month, int day);

    void setMinDate(int year, int month, int day);

    void setCallback(DatePickerCallback callback);

    interface DatePickerCallback {
        void onPicked(DateView view, Calendar selectedDate);

        void onCancel();
    }
}
