/*
 * Plain data record for one counter, stored by Gson inside the preferences JSON list, with its
 * public field names used as JSON keys. The no-arg constructor fills defaults, while the full
 * constructor copies each argument unchanged. Gson can use the no-arg constructor when parsing, so
 * fields missing from stored JSON keep those defaults.
 */
package ru.cyrivel.dmbcounter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

class MySoldier {

    public int timermode;
    public String name;
    public long start;
    public long end;
    public String bgimg;
    public int accuracy;
    public int rotation;
    public int darken;
    public List<MyEvent> events;
    public String comment;

    /**
     * Пустой солдат
     */
    public MySoldier(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0 but Joda months start at 1, so March is read as 2 and becomes
        // 3.
        int month = calendar.get(Calendar.MONTH) + 1;//Месяц начинается с нуля
        int day = calendar.get(Calendar.DATE);
        // Rebuilding the date with zero hours, minutes and seconds drops the current time, so
        // start is local midnight today.
        DateTime dtime = new DateTime(year, month, day, 0,0,0,0);
        this.name = "Счетчик ДМБ";
        this.start = dtime.getMillis();
        // The end falls on the same calendar day one year after start, giving a one-year period by
        // default.
        this.end = dtime.plusYears(1).getMillis();
        this.timermode = 0;
        this.bgimg = "";
        this.darken = 0;
        // The list is mutable, so Main5Activity can add and remove events in place.
        this.events = new ArrayList<>();
        this.accuracy =6;
        this.comment = "До дембеля осталось:";
        this.rotation = 0;
    }

    /**
     * Если используем конструктор мы заранее знаем все параметры
     * @param name - Имя солдата
     * @param start - Начало отбывания
     * @param end - Окончание отабывания
     */
    public MySoldier(String name, long start, long end, int timermode, String bgimg, int darken, List<MyEvent> events, int accuracy, String comment, int rotation) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.timermode = timermode;
        this.bgimg = bgimg;
        this.darken = darken;
        // Stores the caller's list reference itself, so later changes through either reference
        // affect both.
        this.events = events;
        this.accuracy = accuracy;
        this.comment = comment;
        this.rotation = rotation;
    }
}
