/*
 * Extends DateView with showing a titled popup preselected to a given date.
 */
package service.library.app.listener;

import java.util.Calendar;

public interface DatePopup extends DateView {
    void show(Calendar selectedCalendar);

    void show(int yearSelected, int monthSelected, int daySelected);

    void setPopupTitle(String title);
}
