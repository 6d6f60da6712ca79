/*
 * Drives the counters list and the counter editor under Robolectric: each test seeds counters as
 * JSON in shared preferences through Screens, opens a screen, taps views by their visible label,
 * then reads back the stored list and the "index" preference. openNext launches whatever activity
 * the previous tap started, so each check on a following screen relies on a tap having started
 * one. The after-hook destroys every screen the test opened. Gallery answers the image query the
 * editor makes after a picture is picked, under the "gallery" authority.
 */
package ru.cyrivel.dmbcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyrivel.dmbcounter.Screens.assertViews;
import static ru.cyrivel.dmbcounter.Screens.closeAll;
import static ru.cyrivel.dmbcounter.Screens.launch;
import static ru.cyrivel.dmbcounter.Screens.next;
import static ru.cyrivel.dmbcounter.Screens.open;
import static ru.cyrivel.dmbcounter.Screens.openNext;
import static ru.cyrivel.dmbcounter.Screens.prefs;
import static ru.cyrivel.dmbcounter.Screens.saved;
import static ru.cyrivel.dmbcounter.Screens.soldier;
import static ru.cyrivel.dmbcounter.Screens.store;
import static ru.cyrivel.dmbcounter.Screens.tap;
import static ru.cyrivel.dmbcounter.Screens.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The counters list (Main4Activity) and the counter editor (Main2Activity). */
@RunWith(RobolectricTestRunner.class)
public class CountersTest {

    /**
     * Runs after every test so that timers of screens opened here cannot reach the views of the
     * next test.
     */
    @After
    public void close() {
        closeAll();
    }

    /**
     * The cast assumes the id names a Spinner in the activity's layout; any other view type fails
     * with ClassCastException.
     */
    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    /**
     * With index 1 stored, the list starts on the second counter; choosing position 0 and leaving
     * must leave index 0 stored, and the next screen shows the first counter's name behind a star.
     */
    @Test
    public void listShowsCountersAndLeavingOpensTheChosenOne() throws Exception {
        store(1, soldier("Иван"), soldier("Петр"));
        ActivityController<Main4Activity> list = launch(Main4Activity.class, null);
        Spinner counters = spinner(list.get(), R.id.soldiers_spinner);
        assertEquals(2, counters.getCount());
        assertEquals("Петр", counters.getSelectedItem());
        assertEquals("Иван", counters.getItemAtPosition(0));

        counters.setSelection(0);
        tap(list.get(), "Назад");
        // The preference is read only after the full pause, stop and destroy sequence, so the
        // check holds whichever of these callbacks writes the selection.
        list.pause().stop().destroy();
        assertEquals(0, prefs().getInt("index", -1));
        assertEquals("☆ Иван", text(openNext(), R.id.counterName));
    }

    /**
     * Adding to a list of one gives the new counter the number of counters after adding, here 2,
     * plus the default comment; index then points at it (position 1) and the editor opens on it.
     */
    @Test
    public void addSavesNumberedCounterAndOpensEditor() throws Exception {
        store(0, soldier("Иван"));
        tap(open(Main4Activity.class), "Добавить");
        List<MySoldier> soldiers = saved();
        assertEquals(2, soldiers.size());
        assertEquals("Счетчик 2", soldiers.get(1).name);
        assertEquals("До дембеля осталось:", soldiers.get(1).comment);
        assertEquals(1, prefs().getInt("index", -1));
        assertEquals("Счетчик 2", text(openNext(), R.id.name_counter));
    }

    /**
     * Selecting position 1 before tapping edit makes the editor load the second stored counter,
     * not the one at the stored index 0.
     */
    @Test
    public void editOpensEditorOnChosenCounter() throws Exception {
        store(0, soldier("Иван"), soldier("Петр"));
        Main4Activity list = open(Main4Activity.class);
        spinner(list, R.id.soldiers_spinner).setSelection(1);
        tap(list, "Изменить");
        assertEquals("Петр", text(openNext(), R.id.name_counter));
    }

    /**
     * Deleting the selected second of two counters leaves one, moves index back to 0, and
     * announces the removed name in quotes; with one counter left, the delete button is disabled.
     */
    @Test
    public void deleteRemovesChosenCounterUntilOneIsLeft() {
        store(1, soldier("Иван"), soldier("Петр"));
        Main4Activity list = open(Main4Activity.class);
        list.findViewById(R.id.buttonClear).performClick();
        assertEquals(1, saved().size());
        assertEquals("Иван", saved().get(0).name);
        assertEquals(0, prefs().getInt("index", -1));
        assertEquals("Счетчик \"Петр\" удален", ShadowToast.getTextOfLatestToast());
        assertFalse(list.findViewById(R.id.buttonClear).isEnabled());
    }

    /**
     * The shop button must start a view intent whose address carries the list screen's own source
     * marker.
     */
    @Test
    public void listHasBannerAndShopLink() {
        store(0, soldier("Иван"));
        Main4Activity list = open(Main4Activity.class);
        assertTrue(list.findViewById(R.id.banner_ad_view) instanceof BannerAdView);
        tap(list, "Магазин");
        assertViews("https://shop.example/catalog/brelki/armejskij-zheton/?from=dmbcounter");
    }

    @Test
    public void editorShowsCounter() {
        // Fixed dates make the formatted button texts predictable: March 4 2026 shows as
        // 04.03.2026 in the dd.MM.yyyy pattern.
        DateTime start = new DateTime(2026, 3, 4, 0, 0);
        DateTime end = new DateTime(2027, 5, 6, 0, 0);
        // Judging by the checks below, the constructor order is name, start, end, timer mode 7,
        // background path, darkening 5, events, accuracy 3, comment, rotation 2, and each spinner
        // selects the position equal to its stored value.
        store(0, new MySoldier("Иван", start.getMillis(), end.getMillis(), 7, "", 5, null, 3, "Ждем", 2));
        Main2Activity editor = open(Main2Activity.class);
        assertEquals("Иван", text(editor, R.id.name_counter));
        assertEquals("Ждем", text(editor, R.id.comment_counter));
        assertEquals("04.03.2026", text(editor, R.id.buttonStart));
        assertEquals("06.05.2027", text(editor, R.id.buttonEnd));
        assertEquals(7, spinner(editor, R.id.timer_mode_spinner).getSelectedItemPosition());
        assertEquals(3, spinner(editor, R.id.accuracy_mode_spinner).getSelectedItemPosition());
        assertEquals(5, spinner(editor, R.id.dark_spinner).getSelectedItemPosition());
        assertEquals(2, spinner(editor, R.id.rotate_spinner).getSelectedItemPosition());
    }

    /**
     * The start dialog may not go past today and the end dialog may not go before today; saving
     * stores each picked day as its local midnight in milliseconds.
     */
    @Test
    public void dateDialogsAreBoundedByTodayAndSetTheDates() {
        store(0, soldier("Иван"));
        Main2Activity editor = open(Main2Activity.class);
        LocalDate today = LocalDate.now();
        // false selects the start dialog's maximum date as the bound that must equal now.
        pickDate(editor, R.id.buttonStart, today.minusDays(100), false);
        pickDate(editor, R.id.buttonEnd, today.plusDays(200), true);
        assertEquals(today.minusDays(100).toString("dd.MM.yyyy"), text(editor, R.id.buttonStart));
        assertEquals(today.plusDays(200).toString("dd.MM.yyyy"), text(editor, R.id.buttonEnd));

        tap(editor, "Сохранить");
        assertEquals(today.minusDays(100).toDateTimeAtStartOfDay().getMillis(), saved().get(0).start);
        assertEquals(today.plusDays(200).toDateTimeAtStartOfDay().getMillis(), saved().get(0).end);
    }

    /**
     * Opens the date dialog behind the button, checks its bound against the current time, sets the
     * date and confirms it, idling the main looper after each click so the dialog appears and its
     * callback can update the button text.
     */
    private static void pickDate(Activity editor, int button, LocalDate date, boolean todayIsEarliest) {
        editor.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // todayIsEarliest picks the picker's minimum date; otherwise its maximum is the bound
        // compared with now.
        long bound = todayIsEarliest ? dialog.getDatePicker().getMinDate() : dialog.getDatePicker().getMaxDate();
        // The one-minute tolerance covers the time between the app setting the bound and this
        // check.
        assertEquals(System.currentTimeMillis(), bound, 60000);
        // Joda months run 1 to 12 while the picker takes 0 to 11, so May becomes 4.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's part: a picked image's DATA column holds its file path; "none" gives no cursor, "bare" no such column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The item "none" returns no cursor at all, so the editor has no path to read.
            if (uri.getLastPathSegment().equals("none")) {
                return null;
            }
            // "bare" offers only an _id column, so the column the caller asked for is absent; any
            // other item uses the caller's own projection as columns.
            MatrixCursor cursor = new MatrixCursor(uri.getLastPathSegment().equals("bare") ? new String[] {"_id"} : projection);
            cursor.addRow(new Object[] {"/sdcard/Pictures/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        /**
         * getType, insert, delete and update only satisfy the abstract class: this provider serves
         * queries alone.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A picked picture's path is saved; a pick result with no usable path keeps the previous one;
     * the clear button saves an empty path.
     */
    @Test
    public void pickedPictureIsSavedAndClearRemovesIt() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        store(0, soldier("Иван"));
        Main2Activity editor = open(Main2Activity.class);
        tap(editor, "Фон");
        // The background button must start a pick on the external images collection.
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/7")));
        tap(editor, "Сохранить");
        assertEquals("/sdcard/Pictures/7.jpg", saved().get(0).bgimg);

        // A fresh editor gets results for "none" (no cursor) and "bare" (no DATA column) in turn,
        // and after saving the earlier path must still be stored.
        editor = open(Main2Activity.class);
        for (String item : new String[] {"none", "bare"}) {
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/" + item)));
        }
        tap(editor, "Сохранить");
        assertEquals("/sdcard/Pictures/7.jpg", saved().get(0).bgimg);

        // Clearing the background and saving stores the empty string, not null.
        editor = open(Main2Activity.class);
        tap(editor, "Убрать фон");
        tap(editor, "Сохранить");
        assertEquals("", saved().get(0).bgimg);
    }

    /**
     * Name and comment are cut to 20 and 40 characters; the 21-character name loses its last "!",
     * as does the 41-character comment.
     */
    @Test
    public void saveCutsNameAndCommentAndKeepsEventsAddedMeanwhile() throws Exception {
        store(0, soldier("Иван"));
        ActivityController<Main2Activity> editor = launch(Main2Activity.class, null);
        // While the editor stays open, an event is added through the events list and the event
        // editor, which store it themselves.
        tap(editor.get(), "События");
        Activity events = openNext();
        tap(events, "Добавить");
        Activity event = openNext();
        tap(event, "Сохранить");
        // Pausing and resuming mimics returning from those screens; the save that follows must
        // keep the event stored meanwhile, not write back an older events list.
        editor.pause().resume();

        ((EditText) editor.get().findViewById(R.id.name_counter)).setText("Двадцать один символ!");
        ((EditText) editor.get().findViewById(R.id.comment_counter)).setText("Сорок один знак: до дембеля совсем чуть!!");
        // Positions 8, 1, 9 and 3 must land in timermode, accuracy, darken and rotation, as the
        // combined string below checks.
        spinner(editor.get(), R.id.timer_mode_spinner).setSelection(8);
        spinner(editor.get(), R.id.accuracy_mode_spinner).setSelection(1);
        spinner(editor.get(), R.id.dark_spinner).setSelection(9);
        spinner(editor.get(), R.id.rotate_spinner).setSelection(3);
        tap(editor.get(), "Сохранить");

        MySoldier soldier = saved().get(0);
        assertEquals("Двадцать один символ", soldier.name);
        assertEquals("Сорок один знак: до дембеля совсем чуть!", soldier.comment);
        assertEquals("8 1 9 3", soldier.timermode + " " + soldier.accuracy + " " + soldier.darken + " " + soldier.rotation);
        assertEquals("Событие 1", soldier.events.get(0).title);
        assertTrue(editor.get().isFinishing());
    }

    /**
     * Comparing the raw stored JSON before and after proves that the back button writes nothing,
     * not just that the name is unchanged.
     */
    @Test
    public void backClosesEditorWithoutSaving() {
        store(0, soldier("Иван"));
        String before = prefs().getString("soldiers", "");
        Main2Activity editor = open(Main2Activity.class);
        ((EditText) editor.findViewById(R.id.name_counter)).setText("Петр");
        tap(editor, "Назад");
        assertTrue(editor.isFinishing());
        assertEquals(before, prefs().getString("soldiers", ""));
    }

    /**
     * The events button must start the events list activity.
     */
    @Test
    public void calendarButtonOpensEventsList() {
        store(0, soldier("Иван"));
        tap(open(Main2Activity.class), "События");
        assertEquals(Main5Activity.class.getName(), next().getComponent().getClassName());
    }
}
