/*
 * Covers the main countdown screen: the default counter written on first launch, the remaining
 * time, percent and progress bar, panel visibility for each timer mode, the choice of nearest
 * event, the finished state, the background image, screenshots, links, menu actions, the
 * interstitial delay and the plural caption helpers. Most tests store one counter with
 * startCounter, whose start is ten days before `now`, and open a new screen on it. Ticks come from
 * a timer thread that posts to the main looper, so values that depend on a tick are polled with
 * waitFor.
 */
package ru.cyrivel.dmbcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyrivel.dmbcounter.Screens.assertViews;
import static ru.cyrivel.dmbcounter.Screens.closeAll;
import static ru.cyrivel.dmbcounter.Screens.find;
import static ru.cyrivel.dmbcounter.Screens.next;
import static ru.cyrivel.dmbcounter.Screens.open;
import static ru.cyrivel.dmbcounter.Screens.prefs;
import static ru.cyrivel.dmbcounter.Screens.saved;
import static ru.cyrivel.dmbcounter.Screens.store;
import static ru.cyrivel.dmbcounter.Screens.tap;
import static ru.cyrivel.dmbcounter.Screens.text;
import static ru.cyrivel.dmbcounter.Screens.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test has its own instant; dropping
     * milliseconds puts every time built from it on a whole second.
     */
    private final DateTime now = DateTime.now().withMillisOfSecond(0);

    /**
     * Opens the main screen on whatever counters are stored at that moment.
     */
    private MainActivity start() {
        return open(MainActivity.class);
    }

    /** A running counter: started 10 days ago, ending at the given time. */
    private MainActivity startCounter(DateTime end, int timermode, int accuracy, MyEvent... events) {
        // Darkening and rotation are 0, with no background picture; the events go into an
        // ArrayList because Arrays.asList gives a fixed-size view.
        store(0, new MySoldier("Иван", now.minusDays(10).getMillis(), end.getMillis(), timermode, "", 0,
                new ArrayList<>(Arrays.asList(events)), accuracy, "Осталось:", 0));
        return start();
    }

    @After
    public void close() {
        closeAll();
    }

    /**
     * With nothing stored, launch saves one counter running from today's midnight to a year later
     * with the default comment, index 0, and shows its name behind a star; the preference keyed
     * "0" counts launches, 1 and then 2.
     */
    @Test
    public void firstStartSavesDefaultCounterAndCountsOpens() {
        MainActivity activity = start();
        List<MySoldier> soldiers = saved();
        DateTime midnight = LocalDate.now().toDateTimeAtStartOfDay();
        assertEquals(1, soldiers.size());
        assertEquals(midnight.getMillis(), soldiers.get(0).start);
        assertEquals(midnight.plusYears(1).getMillis(), soldiers.get(0).end);
        assertEquals("До дембеля осталось:", soldiers.get(0).comment);
        assertEquals(0, prefs().getInt("index", -1));
        assertEquals("☆ Счетчик ДМБ", text(activity, R.id.counterName));
        assertEquals(1, prefs().getInt("0", 0));

        start();
        assertEquals(2, prefs().getInt("0", 0));
    }

    @Test
    public void countdownShowsTimeLeftAndTicks() throws Exception {
        // The end lies 1 year, 2 months, 3 days, 4 hours, 5 minutes and 30 seconds after `now`, so
        // each unit of the breakdown has a distinct value.
        DateTime end = now.plusYears(1).plusMonths(2).plusDays(3).plusHours(4).plusMinutes(5).plusSeconds(30);
        MainActivity activity = startCounter(end, 0, 2);
        // Percent text stays empty until the first tick has been posted and run.
        waitFor(() -> !text(activity, R.id.totalPercent).isEmpty());

        assertEquals("☆ Иван", text(activity, R.id.counterName));
        assertEquals("Осталось:", text(activity, R.id.h1));
        String percent = text(activity, R.id.totalPercent);
        assertTrue(percent, percent.matches("\\d+\\.\\d\\d% "));
        // Elapsed share of the whole span: 10 days over about 439 days, near 2.28 percent.
        double expected = 10 * 86400000.0 * 100 / (end.getMillis() - now.minusDays(10).getMillis());
        // Accuracy 2 prints two decimals followed by "% ", which is cut off before parsing; the
        // tolerance allows for that rounding plus the time gone by since `now`.
        assertEquals(expected, Double.parseDouble(percent.substring(0, percent.length() - 2)), 0.011);
        // The progress bar holds the integer part of the same percentage, here 2.
        assertEquals((int) expected, ((ProgressBar) activity.findViewById(R.id.percentBar)).getProgress());
        assertEquals("1 год 2 месяца 3 дня 4 часа 5 минут", text(activity, R.id.textYearValue) + " "
                + text(activity, R.id.textYear) + " " + text(activity, R.id.textMonthValue) + " "
                + text(activity, R.id.textMonth) + " " + text(activity, R.id.textDayValue) + " "
                + text(activity, R.id.textDay) + " " + text(activity, R.id.textHourValue) + " "
                + text(activity, R.id.textHour) + " " + text(activity, R.id.textMinuteValue) + " "
                + text(activity, R.id.textMinute));
        // Truncating `now` and the delay before the first tick can take up to about two seconds
        // off the 30 remaining.
        int seconds = Integer.parseInt(text(activity, R.id.textSecondValue));
        assertTrue(seconds >= 28 && seconds <= 30);
        assertEquals(activity.GetSecondsString(seconds), text(activity, R.id.textSecond));

        // The seconds value must change again, proving the timer keeps ticking after the first
        // update.
        waitFor(() -> !text(activity, R.id.textSecondValue).equals(Integer.toString(seconds)));
    }

    /**
     * Each string has one flag per view in the order of views: mode 0, "10100000111", shows the
     * countdown panel, extended timer, elapsed days, h1 and hR and hides the rest; isShown also
     * needs every ancestor visible.
     */
    @Test
    public void timerModesChoosePanels() {
        int[] views = {R.id.countDownPanel, R.id.totalPanel, R.id.extendedTimer, R.id.tPweeks, R.id.tPdays,
                R.id.tPhours, R.id.tPminutes, R.id.elapsedWeeks, R.id.elapsedDays, R.id.h1, R.id.hR};
        String[] shown = {"10100000111", "10000000010", "01010000010", "01001000010", "01000100010",
                "01000010010", "00100000100", "00100001000", "10100001011"};
        for (int mode = 0; mode < 9; mode++) {
            // Each mode stores a fresh counter and opens a new screen; the earlier ones stay open
            // until closeAll.
            MainActivity activity = startCounter(now.plusYears(1), mode, 6);
            StringBuilder actual = new StringBuilder();
            for (int id : views) {
                actual.append(activity.findViewById(id).isShown() ? '1' : '0');
            }
            assertEquals("mode " + mode, shown[mode], actual.toString());
        }
    }

    /**
     * Among past, 20-day and 5-day events, given in that order, the nearest future one is shown
     * with its date; with only a past event, the end title and end date are shown instead.
     */
    @Test
    public void nearestEventOrEndDate() {
        MyEvent past = new MyEvent("Присяга", now.minusDays(3).getMillis());
        MyEvent later = new MyEvent("Учения", now.plusDays(20).getMillis());
        MyEvent next = new MyEvent("Отпуск", now.plusDays(5).getMillis());
        MainActivity activity = startCounter(now.plusYears(1), 0, 6, past, later, next);
        assertEquals("Отпуск", text(activity, R.id.eventTitle));
        assertEquals(now.plusDays(5).toString("dd.MM.yyyy"), text(activity, R.id.eventDays));

        activity = startCounter(now.plusYears(1), 0, 6, past);
        assertEquals("Дембель", text(activity, R.id.eventTitle));
        assertEquals(now.plusYears(1).toString("dd.MM.yyyy"), text(activity, R.id.eventDays));
    }

    /**
     * An event two hours old still shows on a year-long counter but not on a four-day counter,
     * where one thirty minutes old still shows, matching a one-day window for long counters and
     * one hour for short ones.
     */
    @Test
    public void eventGracePeriodIsADayOrAnHourForShortCounters() {
        MyEvent hoursAgo = new MyEvent("Наряд", now.minusHours(2).getMillis());
        MainActivity activity = startCounter(now.plusYears(1), 0, 6, hoursAgo);
        assertEquals("Наряд", text(activity, R.id.eventTitle));

        store(0, new MySoldier("Иван", now.minusDays(2).getMillis(), now.plusDays(2).getMillis(), 0, "", 0,
                new ArrayList<>(Arrays.asList(hoursAgo)), 6, "", 0));
        assertEquals("Дембель", text(start(), R.id.eventTitle));

        store(0, new MySoldier("Иван", now.minusDays(2).getMillis(), now.plusDays(2).getMillis(), 0, "", 0,
                new ArrayList<>(Arrays.asList(new MyEvent("Наряд", now.minusMinutes(30).getMillis()))), 6, "", 0));
        assertEquals("Наряд", text(start(), R.id.eventTitle));
    }

    /**
     * Accuracy 0 prints an integer percent; 9 gives six decimals, the same as the value 6 used
     * elsewhere.
     */
    @Test
    public void accuracyChoosesDecimalsAndFallsBackToSix() throws Exception {
        MainActivity activity = startCounter(now.plusYears(1), 0, 0);
        waitFor(() -> text(activity, R.id.totalPercent).matches("\\d+% "));
        MainActivity fallback = startCounter(now.plusYears(1), 0, 9);
        waitFor(() -> text(fallback, R.id.totalPercent).matches("\\d+\\.\\d{6}% "));
    }

    /**
     * A counter that ended 3 days ago after 2 days of service hides the army panel and shows the
     * finished panel, a congratulation from a fixed set, and facts: 2 days equal 48 hours, 2880
     * minutes and 172800 seconds, opened 1 time.
     */
    @Test
    public void finishedCounterShowsCongratulationAndFactsAndStops() throws Exception {
        store(0, new MySoldier("Иван", now.minusDays(5).getMillis(), now.minusDays(3).getMillis(), 0, "",
                0, new ArrayList<>(), 6, "", 0));
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.dembel).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.army).getVisibility());
        assertTrue(Arrays.asList("Поздравляем с дембелем!", "Служба позади, добро пожаловать домой!",
                "Дембель наступил, ура!", "Ты дождался, солдат! С возвращением!", "Долг Родине отдан, дома ждут!")
                .contains(text(activity, R.id.cong)));
        assertEquals("Служба длилась:\n2 дня\n48 часов\n2880 минут\n172800 секунд\n\nСчетчик открывали\n1 раз",
                text(activity, R.id.facts));
        // A java.util.Timer that has been cancelled throws IllegalStateException on schedule, so
        // this proves the screen stopped its timer.
        assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundPictureIsTurnedScaledAndDarkened() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
        // A 40 by 20 red picture, saved as PNG in app storage, is the stored background with
        // darkening 3 and rotation 1.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        store(0, new MySoldier("Иван", now.minusDays(1).getMillis(), now.plusYears(1).getMillis(), 0,
                picture.getPath(), 3, new ArrayList<>(), 6, "", 1));
        MainActivity activity = start();
        BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.relativeLayout).getBackground();
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertTrue(height > 0);
        // Height must match the screen within a tenth plus one pixel, and the width must be half
        // of it, as a 40 by 20 picture turned a quarter becomes 20 by 40.
        assertEquals(height, background.getBitmap().getHeight(), 1 + height / 10);
        assertEquals(background.getBitmap().getHeight() / 2.0, background.getBitmap().getWidth(), 1);
        // Darkening 3 becomes a multiply filter with grey 0xC2 on each channel.
        assertEquals(new PorterDuffColorFilter(0xFFC2C2C2, PorterDuff.Mode.MULTIPLY), background.getColorFilter());

        // A path to a missing file leaves the layout with a plain color background.
        store(0, new MySoldier("Иван", now.minusDays(1).getMillis(), now.plusYears(1).getMillis(), 0,
                picture.getPath() + ".missing", 3, new ArrayList<>(), 6, "", 1));
        Drawable own = start().findViewById(R.id.relativeLayout).getBackground();
        assertTrue(own instanceof ColorDrawable);
    }

    /**
     * The options menu item and the first entry of the popup menu must each write one JPEG into
     * the public Pictures directory and show the same toast.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotFromMenuAndPopupIsSaved() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory must exist before the first listing, or listFiles returns null.
        pictures.mkdirs();
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_mode_screenshot);
        assertSavedJpeg(pictures);

        // Clearing toasts makes the second check depend on a toast shown by the popup action.
        ShadowToast.reset();
        activity.findViewById(R.id.showMenuButton).performClick();
        // The popup's item list is found by type, as its content view may wrap it.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), view -> view instanceof ListView);
        items.performItemClick(null, 0, 0);
        assertSavedJpeg(pictures);
    }

    /**
     * Exactly one non-empty .jpg must be there; deleting it lets the next call count from zero
     * again.
     */
    private static void assertSavedJpeg(File pictures) {
        File[] files = pictures.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        assertTrue(files[0].delete());
        assertEquals("Снимок экрана сохранен", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Intents are taken in the order they were started, so each menu click is checked before the
     * next one.
     */
    @Test
    public void linksOpenTheirAddresses() {
        MainActivity activity = start();
        int[] items = {R.id.action_go_vk, R.id.action_mode_printonator, R.id.action_send_review};
        String[] addresses = {"https://vk.com/example_group", "https://shop.example/catalog/brelki/armejskij-zheton/",
                "https://play.google.com/store/apps/details?id=ru.cyrivel.dmbcounter"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertViews(addresses[i]);
        }
        tap(activity, "Сайт");
        assertViews("http://counter-site.example");
    }

    /**
     * The setup item is handled (clickMenuItem returns true), releases the timer field and starts
     * the counters list.
     */
    @Test
    public void setupStopsTimerAndOpensCountersList() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_mode_setup));
        assertNull(activity.timer);
        assertEquals(Main4Activity.class.getName(),
                next().getComponent().getClassName());
    }

    /**
     * The uptime recorded before launch gives the earliest moment the delayed show may be due.
     */
    @Test
    public void interstitialLoadsAtStartAndIsShownFifteenSecondsLater() {
        long loaded = SystemClock.uptimeMillis();
        MainActivity activity = start();
        // Stopping the timer keeps tick posts out of the looper, so the next scheduled task is the
        // delayed one under test.
        activity.timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        long show = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        // It must be due 15 seconds after a moment between the recorded uptime and now.
        assertTrue(show >= loaded + 15000 && show <= SystemClock.uptimeMillis() + 15000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        // Running 15 seconds of looper time runs it and leaves nothing else queued.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * The form follows the last two digits: 1 but not 11 takes the singular (1, 21), 2 to 4 but
     * not 12 to 14 the few form (2, 22, 104), anything else the many form (0, 5, 11, 12).
     */
    @Test
    public void pluralCaptionsFollowTheLastDigits() {
        MainActivity activity = start();
        int[] numbers = {0, 1, 2, 5, 11, 12, 21, 22, 104};
        String days = "";
        String years = "";
        String opened = "";
        for (int n : numbers) {
            days += activity.GetDaysString(n) + " ";
            years += activity.GetYearsString(n) + " ";
            opened += activity.GetTotalOpenedLastString(n) + " ";
        }
        assertEquals("дней день дня дней дней дней день дня дня ", days);
        assertEquals("лет год года лет лет лет год года года ", years);
        assertEquals("раз раз раза раз раз раз раз раза раза ", opened);
        // Other units follow the same rule: 31 takes the singular, 3 and 54 the few form, 13 the
        // many form.
        assertEquals("месяц недели часов минута секунды", activity.GetMonthsString(31) + " "
                + activity.GetWeeksString(3) + " " + activity.GetHoursString(13) + " "
                + activity.GetMinutesString(41) + " " + activity.GetSecondsString(54));
    }

    /**
     * Levels 0 to 9 give greys from white down to 0xFF252525, and 10 already gives black.
     */
    @Test
    public void darkeningLevelsMapToGreysAndOthersToBlack() {
        assertEquals(0xFFFFFFFF, (int) MainActivity.PercentToColor(0));
        assertEquals(0xFF252525, (int) MainActivity.PercentToColor(9));
        assertEquals(0xFF000000, (int) MainActivity.PercentToColor(10));
    }
}
