/*
 * Exercises the events list and the event editor for the counter picked by the "index" preference,
 * whose events are stored inside that counter's JSON. The list keeps the chosen event's position
 * in the "event" preference, which the editor reads to decide which event to edit. Fixture events
 * give a date three days ahead and a fixed date in 2027; enter types a title, sets the date picker
 * and taps save. The last test follows a new event through to the main screen's nearest-event
 * line.
 */
package ru.cyrivel.dmbcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.cyrivel.dmbcounter.Screens.assertViews;
import static ru.cyrivel.dmbcounter.Screens.closeAll;
import static ru.cyrivel.dmbcounter.Screens.open;
import static ru.cyrivel.dmbcounter.Screens.openNext;
import static ru.cyrivel.dmbcounter.Screens.prefs;
import static ru.cyrivel.dmbcounter.Screens.saved;
import static ru.cyrivel.dmbcounter.Screens.soldier;
import static ru.cyrivel.dmbcounter.Screens.store;
import static ru.cyrivel.dmbcounter.Screens.tap;
import static ru.cyrivel.dmbcounter.Screens.text;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The events list (Main5Activity) and the event editor (Main3Activity). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Computed from today when each test instance is built, so this date is always three days
     * after the run.
     */
    private final LocalDate leave = LocalDate.now().plusDays(3);
    /**
     * Events are stored at local midnight, the same form the editor saves, so the date comparisons
     * below are exact.
     */
    private final MyEvent first = new MyEvent("Отпуск", leave.toDateTimeAtStartOfDay().getMillis());
    private final MyEvent second = new MyEvent("Присяга", new LocalDate(2027, 2, 3).toDateTimeAtStartOfDay().getMillis());

    @After
    public void close() {
        closeAll();
    }

    /**
     * Fills the editor like a user: title text, picker date with the month shifted to 0-based,
     * then the save button.
     */
    private static void enter(Activity editor, String title, LocalDate date) {
        ((EditText) editor.findViewById(R.id.eventName)).setText(title);
        ((DatePicker) editor.findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthOfYear() - 1,
                date.getDayOfMonth());
        tap(editor, "Сохранить");
    }

    /**
     * With index 1, the list shows the second counter's events in stored order, and edit is
     * enabled; after storing a single counter without events, both edit and delete are disabled.
     */
    @Test
    public void listShowsTitlesAndNeedsAnEventToEditOrDelete() {
        store(1, soldier("Иван"), soldier("Петр", first, second));
        Main5Activity list = open(Main5Activity.class);
        Spinner events = list.findViewById(R.id.events_spinner);
        assertEquals(2, events.getCount());
        assertEquals("Отпуск Присяга", events.getItemAtPosition(0) + " " + events.getItemAtPosition(1));
        assertTrue(list.findViewById(R.id.buttonEdit).isEnabled());

        // The earlier list stays open; only the newly opened one reflects the new data.
        store(0, soldier("Иван"));
        list = open(Main5Activity.class);
        assertFalse(list.findViewById(R.id.buttonEdit).isEnabled());
        assertFalse(list.findViewById(R.id.buttonClear).isEnabled());
    }

    /**
     * Adding to a counter with one event appends a second titled by the count after adding, dated
     * today at midnight, stores its position 1 as "event" and opens the editor on it.
     */
    @Test
    public void addSavesNumberedEventAtMidnightAndOpensEditor() throws Exception {
        store(0, soldier("Иван", first));
        tap(open(Main5Activity.class), "Добавить");
        MyEvent added = saved().get(0).events.get(1);
        assertEquals("Событие 2", added.title);
        assertEquals(LocalDate.now().toDateTimeAtStartOfDay().getMillis(), added.date);
        assertEquals(1, prefs().getInt("event", -1));
        assertEquals("Событие 2", text(openNext(), R.id.eventName));
    }

    @Test
    public void editOpensEditorOnChosenEvent() throws Exception {
        store(0, soldier("Иван", first, second));
        Main5Activity list = open(Main5Activity.class);
        ((Spinner) list.findViewById(R.id.events_spinner)).setSelection(1);
        tap(list, "Изменить");
        Activity editor = openNext();
        DatePicker date = editor.findViewById(R.id.datePicker);
        assertEquals("Присяга", text(editor, R.id.eventName));
        // The picker's month is 0-based, so February 3 2027 reads 3.1.2027.
        assertEquals("3.1.2027", date.getDayOfMonth() + "." + date.getMonth() + "." + date.getYear());
    }

    /**
     * With no selection change, delete removes the event at position 0 and announces its title in
     * quotes.
     */
    @Test
    public void deleteRemovesChosenEvent() {
        store(0, soldier("Иван", first, second));
        open(Main5Activity.class).findViewById(R.id.buttonClear).performClick();
        assertEquals(1, saved().get(0).events.size());
        assertEquals("Присяга", saved().get(0).events.get(0).title);
        assertEquals("\"Отпуск\" удален", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The event list's shop link carries a source marker different from the counters list's.
     */
    @Test
    public void listHasBannerAndShopLink() {
        store(0, soldier("Иван"));
        Main5Activity list = open(Main5Activity.class);
        assertTrue(list.findViewById(R.id.banner_ad_view) instanceof BannerAdView);
        tap(list, "Магазин");
        assertViews("https://shop.example/catalog/brelki/armejskij-zheton/?from=dmbcounter_event");
    }

    /**
     * A title of only spaces and a tab is refused: the editor stays open and the stored title
     * stays as it was; a real title saves title and midnight date, and closes the editor.
     */
    @Test
    public void editorSavesTitleAndDateButNotABlankTitle() {
        store(0, soldier("Иван", first));
        // Written before opening so the editor loads event 0 of the current counter.
        prefs().edit().putInt("event", 0).commit();
        Main3Activity editor = open(Main3Activity.class);
        enter(editor, " \t ", leave);
        assertFalse(editor.isFinishing());
        assertEquals("Отпуск", saved().get(0).events.get(0).title);

        enter(editor, "Увольнение", new LocalDate(2027, 1, 15));
        assertTrue(editor.isFinishing());
        assertEquals("Увольнение", saved().get(0).events.get(0).title);
        assertEquals(new LocalDate(2027, 1, 15).toDateTimeAtStartOfDay().getMillis(), saved().get(0).events.get(0).date);
    }

    /**
     * The event editor's shop link uses the plain source marker; back after typing closes it and
     * the stored JSON is unchanged byte for byte.
     */
    @Test
    public void editorBackSavesNothingAndShopLinkOpens() {
        store(0, soldier("Иван", first));
        String before = prefs().getString("soldiers", "");
        Main3Activity editor = open(Main3Activity.class);
        tap(editor, "Магазин");
        assertViews("https://shop.example/catalog/brelki/armejskij-zheton/?from=dmbcounter");
        ((EditText) editor.findViewById(R.id.eventName)).setText("Увольнение");
        tap(editor, "Назад");
        assertTrue(editor.isFinishing());
        assertEquals(before, prefs().getString("soldiers", ""));
    }

    /**
     * The event made through add and the editor, three days ahead, must be the one the main screen
     * shows, with its date in dd.MM.yyyy form.
     */
    @Test
    public void eventAddedHereIsTheNearestOnTheMainScreen() throws Exception {
        store(0, soldier("Иван", second));
        tap(open(Main5Activity.class), "Добавить");
        enter(openNext(), "Отпуск", leave);
        MainActivity main = open(MainActivity.class);
        assertEquals("Отпуск", text(main, R.id.eventTitle));
        assertEquals(leave.toString("dd.MM.yyyy"), text(main, R.id.eventDays));
    }
}
