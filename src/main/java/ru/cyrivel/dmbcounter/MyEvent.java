package ru.cyrivel.dmbcounter;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Stored with Gson, so the field names are the JSON keys. Renaming them loses saved data.
 */
class MyEvent {
    public String title;
    /**
     * Epoch milliseconds.
     */
    public long date;

    /**
     * Пустое событие
     */
    public MyEvent(){
        Calendar calendar= Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;//Месяц начинается с нуля
        int day = calendar.get(Calendar.DATE);
        // No zone is given, so this is midnight of today in the device's default zone.
        DateTime dtime = new DateTime(year, month, day, 0,0,0,0);
        this.title = "Событие";
        this.date = dtime.getMillis();
    }

    /**
     * Мое событие
     * @param title - название события
     * @param date - дата события
     */
    public MyEvent(String title, long date) {
        this.title = title;
        this.date = date;
    }
}
