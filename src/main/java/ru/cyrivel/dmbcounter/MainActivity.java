/*
 * Shows a live countdown between a start and an end instant for one of several saved counters,
 * kept as a JSON list in SharedPreferences together with the selected index and a launch count.
 * onCreate binds the layout's views into static fields, loads or creates the counter list, and
 * applies the chosen counter's mode, decimal accuracy, rotation and darkening to the panels and
 * background. It then shows the nearest upcoming event and starts a Timer whose task posts to the
 * UI thread once a second to recompute the elapsed and remaining values. When the current time
 * reaches the end, the task stops the timer and shows the span totals and the launch count. The
 * menu handlers save screenshots, open external pages, or stop the timer and ad before opening the
 * counters screen.
 */
package ru.cyrivel.dmbcounter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import static java.lang.Math.abs;
import static java.lang.Math.floor;
import static java.lang.Math.round;

public class MainActivity extends AppCompatActivity {
  /**
   * Position in allSolders of the counter on screen, restored from APP_PREFERENCES_INDEX and set
   * to 0 whenever a default counter is created.
   */
  int soldier_index = 0;
  /**
   * Holds the decoded counter list; if it is still empty after decoding, onCreate adds one default
   * counter and saves it.
   */
  List<MySoldier> allSolders = new ArrayList<MySoldier>();
  /**
   * Copied from the selected counter's darken value and passed to PercentToColor to choose the
   * multiply filter for the background.
   */
  int darkenPercent = 0;
  /**
   * Derived from rotation in onCreate: codes 0, 1, 2 and 3 give 0, 90, 180 and 270 degrees, and
   * any other code gives 0.
   */
  int rotationDegree = 0;
  int rotation = 0;
  /**
   * Chooses which panels onCreate makes visible; only the values 0 through 8 change visibility,
   * and any other value leaves the layout as inflated.
   */
  int timerMode = 0;
  /**
   * Number of decimal places in the percentage text, 0 through 6; any other value is formatted
   * with six places.
   */
  int accuracy = 6;

  public static final String APP_PREFERENCES = "mysettings";
  /**
   * Preference key for the launch count that onCreate increments and the finished screen shows.
   */
  public static final String APP_PREFERENCES_OPEN_COUNTER = "0";
  public static final String APP_PREFERENCES_INDEX = "index";
  public static final String APP_PREFERENCES_SOLDIERS = "soldiers";
  /**
   * Assigned in onCreate before any preference is read or written.
   */
  private static SharedPreferences mSettings;
  /**
   * Launch count including the current launch; the timer task shows it when the countdown has
   * ended.
   */
  int total_opened = 0;
  private InterstitialAd mInterstitialAd;
  private static final String AdUnitId = "YOUR_AD_UNIT_ID";  // константа AdUnitId

  // элементы UI
  public static RelativeLayout RelativeLayout;
  /**
   * These view fields are all filled by findViewById in onCreate, and the timer task writes to
   * them on the UI thread.
   */
  public static LinearLayout Substrate;
  ProgressBar PercentBar;
  public static LinearLayout HR;
  public static LinearLayout Army;
  public static LinearLayout Dembel;
  public static TextView Cong;
  public static TextView Facts;
  public static TextView H1;
  public static LinearLayout TotalPanel;
  public static LinearLayout TPdays;
  public static LinearLayout TPminutes;
  public static LinearLayout TPseconds;
  public static LinearLayout TPweeks;
  public static LinearLayout TPhours;

  public static TextView TextYearValue;
  public static TextView TextMonthValue;
  public static TextView TextDayValue;
  public static TextView TextHourValue;
  public static TextView TextMinuteValue;
  public static TextView TextSecondValue;
  public static TextView RemainingWeeks;
  public static TextView TotalWeeksValue;

  public static LinearLayout ExtendedTimer;
  public static TextView RemainingDaysWWeeks;
  public static TextView ElapsedDaysWWeeks;
  public static TextView ElapsedWeeks;

  public static TextView RemainingDays;
  public static TextView RemainingHours;
  public static TextView RemainingMinutes;
  public static TextView RemainingSeconds;
  public static TextView ElapsedDays;
  public static TextView ElapsedHours;
  public static TextView ElapsedMinutes;
  public static TextView ElapsedSeconds;

  public static TextView TextSecond;
  public static TextView TextMinute;
  public static TextView TextHour;
  public static TextView TextDay;
  public static TextView TextMonth;
  public static TextView TextYear;
  public static TextView TDays;
  public static TextView TSeconds;
  public static TextView TMinutes;
  public static TextView THours;
  public static TextView TWeeks;

  public static TextView CounterName;
  public static LinearLayout CountDown;
  public static LinearLayout CountDownPanel;
  public static ImageView ImageView;

  public static TextView EventTitle;
  public static TextView EventDays;

  public static TextView TotalPercent;
  public static TextView TotalDaysValue;
  public static TextView TotalHoursValue;
  public static TextView TotalMinutesValue;
  public static TextView TotalSecondsValue;

  // тайминг
  public static DateTime calendarS;
  /**
   * calendarS and calendarE are first set to today's midnight and one year later for a possible
   * default counter, and are then replaced by the selected counter's start and end. The timer task
   * reads both on every tick.
   */
  public static DateTime calendarE;

  // алгоритм
  DecimalFormat format;
  /**
   * Runs MyTimerTask immediately and then every 1000 ms; it is cancelled when the countdown ends,
   * before the setup screen opens, and in onDestroy.
   */
  Timer timer;
  /**
   * Created during activity construction on the main thread, so its delayed runnables run there;
   * it carries the delayed ad display, and every pending callback is removed before setup and in
   * onDestroy.
   */
  final Handler handler = new Handler();
  MyTimerTask myTimerTask;

  /**
   * Runs the whole start-up in a fixed order: permissions, ad loading, preferences, the counter
   * list, the selected counter's settings, the background image, the timer, and finally the
   * nearest event and greeting. The settings must be read before the timer starts, because the
   * first tick reads format, calendarS and calendarE.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The permission dialog is asynchronous, so the background image below is decoded whether or
    // not the user has answered yet.
    requestAppPermissions();
    mInterstitialAd = new InterstitialAd( this );
    mInterstitialAd.setAdUnitId(AdUnitId);
    // Создание объекта таргетирования рекламы.
    final AdRequest adRequest = new AdRequest.Builder().build();

    // Only onAdLoaded does anything; every other callback is empty, so a failed load simply shows
    // nothing.
    mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
      @Override public void onAdLoaded() {
        // The show is delayed by 15 s on the activity handler, so removing the handler's callbacks
        // in onDestroy or before setup cancels a show that has not happened yet.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // показываем рекламу примерно в 40% случаев
            int rnd = new Random().nextInt(10);
            if(rnd == 2 || rnd == 3 || rnd == 5 || rnd == 8) {
              mInterstitialAd.show();
            }
          }
        }, 15000);

      }

      @Override public void onAdFailedToLoad(AdRequestError adRequestError) { }

      @Override public void onAdClicked() { }

      @Override
      public void onLeftApplication() { }

      @Override public void onReturnedToApplication() { }
      @Override public void onImpression( final ImpressionData impressionData ) { }
      @Override public void onAdShown() { }
      @Override public void onAdDismissed() { }});

    // Запуск загрузки межстраничного объявления.
    mInterstitialAd.loadAd(adRequest);

    // The preference file must be open before the launch count, index and counter list are read
    // below.
    mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    PercentBar= findViewById(R.id.percentBar);
    TotalPercent = findViewById(R.id.totalPercent);
    Cong = findViewById(R.id.cong);
    Facts = findViewById(R.id.facts);
    H1 = findViewById(R.id.h1);
    HR = findViewById(R.id.hR);
    TextYearValue = findViewById(R.id.textYearValue);
    TextMonthValue = findViewById(R.id.textMonthValue);
    TextDayValue = findViewById(R.id.textDayValue);
    TextHourValue = findViewById(R.id.textHourValue);
    TextMinuteValue = findViewById(R.id.textMinuteValue);
    TextSecondValue = findViewById(R.id.textSecondValue);
    RemainingWeeks = findViewById(R.id.remainingWeeks);
    RemainingDaysWWeeks = findViewById(R.id.remainingDaysWWeeks);
    RemainingDays = findViewById(R.id.remainingDays);
    RemainingHours = findViewById(R.id.remainingHours);
    RemainingMinutes = findViewById(R.id.remainingMinutes);
    RemainingSeconds = findViewById(R.id.remainingSeconds);
    ElapsedWeeks = findViewById(R.id.elapsedWeeks);
    ElapsedDaysWWeeks = findViewById(R.id.elapsedDaysWWeeks);
    ElapsedDays = findViewById(R.id.elapsedDays);
    ElapsedHours = findViewById(R.id.elapsedHours);
    ElapsedMinutes = findViewById(R.id.elapsedMinutes);
    ElapsedSeconds = findViewById(R.id.elapsedSeconds);
    TotalDaysValue = findViewById(R.id.totalDaysValue);
    TotalWeeksValue = findViewById(R.id.totalWeeksValue);
    TotalHoursValue = findViewById(R.id.totalHoursValue);
    TotalMinutesValue = findViewById(R.id.totalMinutesValue);
    TotalSecondsValue = findViewById(R.id.totalSecondsValue);
    EventTitle = findViewById(R.id.eventTitle);
    EventDays = findViewById(R.id.eventDays);
    CounterName = findViewById(R.id.counterName);
    TSeconds = findViewById(R.id.tSeconds);
    TextSecond= findViewById(R.id.textSecond);
    TMinutes = findViewById(R.id.tMinutes);
    TextMinute= findViewById(R.id.textMinute);
    THours = findViewById(R.id.tHours);
    TextHour= findViewById(R.id.textHour);
    TDays = findViewById(R.id.tDays);
    TextDay= findViewById(R.id.textDay);
    TextMonth= findViewById(R.id.textMonth);
    TextYear= findViewById(R.id.textYear);
    TWeeks = findViewById(R.id.tWeeks);
    Army = findViewById(R.id.army);
    CountDown = findViewById(R.id.countDown);
    Dembel = findViewById(R.id.dembel);
    CountDownPanel= findViewById(R.id.countDownPanel);
    TotalPanel= findViewById(R.id.totalPanel);
    TPdays = findViewById(R.id.tPdays);
    TPweeks = findViewById(R.id.tPweeks);
    TPhours = findViewById(R.id.tPhours);
    TPminutes = findViewById(R.id.tPminutes);
    TPseconds = findViewById(R.id.tPseconds);

    ExtendedTimer = findViewById(R.id.extendedTimer);

    Substrate = findViewById(R.id.substrate);
    RelativeLayout = findViewById(R.id.relativeLayout);
    Substrate.setBackgroundColor(Color.TRANSPARENT);

    Calendar calendar = Calendar.getInstance();
    int calendarYear = calendar.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0 while Joda months count from 1, so for example March is read as
    // 2 and stored as 3.
    int calendarMonth = calendar.get(Calendar.MONTH)+1;
    int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Today's midnight in the default time zone; it is used only as the start of a default
    // counter.
    calendarS = new DateTime(calendarYear, calendarMonth, calendarDay, 0, 0,0, 0);
    calendarE = calendarS.plusYears(1);
    // Increments the stored launch count, or stores 1 on the first launch; for example, a stored 4
    // becomes 5 and is later shown on the finished screen.
    if (mSettings.contains(APP_PREFERENCES_OPEN_COUNTER)) {
      // Получаем число из настроек
      total_opened = mSettings.getInt(APP_PREFERENCES_OPEN_COUNTER, 0);
      total_opened++;
      SharedPreferences.Editor editor = mSettings.edit();
      editor.putInt(APP_PREFERENCES_OPEN_COUNTER, total_opened);
      editor.apply();
    }else{
      total_opened = 1;
      SharedPreferences.Editor editor = mSettings.edit();
      editor.putInt(APP_PREFERENCES_OPEN_COUNTER, total_opened);
      editor.apply();
    }
    if (mSettings.contains(APP_PREFERENCES_INDEX)) {
      // Получаем число из настроек
      soldier_index = mSettings.getInt(APP_PREFERENCES_INDEX, 0);

    }

    // A parse exception is swallowed, which leaves allSolders as the empty list it was initialised
    // with, so the default counter below gets created.
    if (mSettings.contains(APP_PREFERENCES_SOLDIERS)) {
      // Получаем список счётчиков из настроек
      String json = mSettings.getString(APP_PREFERENCES_SOLDIERS, "[]");
      Type type = new TypeToken<List<MySoldier>>() {}.getType();
      try {
        allSolders = new Gson().fromJson(json, type);
      } catch (Exception e){
      }
    }

    // When no counter exists, creates one that runs from today's midnight to one year later with
    // mode 0, six decimals, no rotation, no darkening and no image path. It saves this counter and
    // index 0 immediately.
    if(allSolders.size() < 1){
      MySoldier newSoldier = new MySoldier();
      newSoldier.name = getResources().getString( R.string.app_name );
      newSoldier.timermode = 0;
      newSoldier.darken = 0;
      newSoldier.start =  calendarS.getMillis();
      newSoldier.bgimg = "";
      newSoldier.end =  calendarE.getMillis();
      newSoldier.events = new ArrayList<MyEvent>();
      newSoldier.accuracy = 6;
      newSoldier.comment = getResources().getString( R.string.dmbRemaining );
      newSoldier.rotation = 0;
      allSolders.add(newSoldier);
      String json = new Gson().toJson(allSolders);
      soldier_index = 0;
      SharedPreferences.Editor editor = mSettings.edit();
      editor.putString(APP_PREFERENCES_SOLDIERS, json);
      editor.putInt(APP_PREFERENCES_INDEX, soldier_index);
      editor.apply();
    }

    // From here on, every setting comes from the selected counter and replaces the defaults.
    CounterName.setText("☆ "+allSolders.get(soldier_index).name);

    // Stored start and end are epoch milliseconds and become DateTime values in the default time
    // zone.
    calendarS = new DateTime(allSolders.get(soldier_index).start);
    calendarE = new DateTime(allSolders.get(soldier_index).end);
    timerMode = allSolders.get(soldier_index).timermode;
    darkenPercent = allSolders.get(soldier_index).darken;
    String imgpath = allSolders.get(soldier_index).bgimg;
    accuracy = allSolders.get(soldier_index).accuracy;
    H1.setText(allSolders.get(soldier_index).comment);
    rotation = allSolders.get(soldier_index).rotation;
    // Turns the stored rotation code into degrees for the background Matrix.
    switch (rotation){
      case 0:
        rotationDegree = 0;
        break;
      case 1:
        rotationDegree = 90;
        break;
      case 2:
        rotationDegree = 180;
        break;
      case 3:
        rotationDegree = 270;
        break;
      default:
        rotationDegree = 0;
        break;
    }

    // The pattern has as many zeros after the point as the accuracy value; for example, accuracy 2
    // gives "0.00", which prints 45.678 as 45.68.
    switch (accuracy){
      case 0:
        format = new DecimalFormat("0");
        break;
      case 1:
        format = new DecimalFormat("0.0");
        break;
      case 2:
        format = new DecimalFormat("0.00");
        break;
      case 3:
        format = new DecimalFormat("0.000");
        break;
      case 4:
        format = new DecimalFormat("0.0000");
        break;
      case 5:
        format = new DecimalFormat("0.00000");
        break;
      case 6:
        format = new DecimalFormat("0.000000");
        break;
      default:
        format = new DecimalFormat("0.000000");
        break;
    }

    // Modes 0, 1 and 8 show the year-to-second countdown panel. Modes 2, 3, 4 and 5 show the
    // totals panel with only weeks, days, hours or minutes respectively. Modes 0 and 6 add the
    // elapsed/remaining block in days, and modes 7 and 8 add it in weeks plus days. Modes 6 and 7
    // also hide the heading.
    switch (timerMode){
      case 0:
        CountDownPanel.setVisibility(View.VISIBLE);
        TotalPanel.setVisibility(View.GONE);
        ExtendedTimer.setVisibility(View.VISIBLE );
        ElapsedDaysWWeeks.setVisibility(View.GONE );
        ElapsedWeeks.setVisibility(View.GONE);
        ElapsedDays.setVisibility(View.VISIBLE);
        RemainingDaysWWeeks.setVisibility(View.GONE);
        RemainingWeeks.setVisibility(View.GONE);
        RemainingDays.setVisibility(View.VISIBLE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.VISIBLE);
        break;
      case 1:
        CountDownPanel.setVisibility(View.VISIBLE);
        TotalPanel.setVisibility(View.GONE);
        ExtendedTimer.setVisibility(View.GONE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.GONE);
        break;
      case 2:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.VISIBLE);
        ExtendedTimer.setVisibility(View.GONE);
        TPdays.setVisibility(View.GONE);
        TPminutes.setVisibility(View.GONE);
        TPseconds.setVisibility(View.GONE);
        TPhours.setVisibility(View.GONE);
        TPweeks.setVisibility(View.VISIBLE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.GONE);
        break;
      case 3:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.VISIBLE);
        ExtendedTimer.setVisibility(View.GONE);
        TPdays.setVisibility(View.VISIBLE);
        TPminutes.setVisibility(View.GONE);
        TPseconds.setVisibility(View.GONE);
        TPhours.setVisibility(View.GONE);
        TPweeks.setVisibility(View.GONE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.GONE);
        break;
      case 4:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.VISIBLE);
        ExtendedTimer.setVisibility(View.GONE);
        TPdays.setVisibility(View.GONE);
        TPminutes.setVisibility(View.GONE);
        TPseconds.setVisibility(View.GONE);
        TPhours.setVisibility(View.VISIBLE);
        TPweeks.setVisibility(View.GONE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.GONE);
        break;
      case 5:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.VISIBLE);
        ExtendedTimer.setVisibility(View.GONE);
        TPdays.setVisibility(View.GONE);
        TPminutes.setVisibility(View.VISIBLE);
        TPseconds.setVisibility(View.GONE);
        TPhours.setVisibility(View.GONE);
        TPweeks.setVisibility(View.GONE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.GONE);
        break;
      case 6:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.GONE);
        ExtendedTimer.setVisibility(View.VISIBLE );
        ElapsedDaysWWeeks.setVisibility(View.GONE );
        ElapsedWeeks.setVisibility(View.GONE);
        ElapsedDays.setVisibility(View.VISIBLE);
        RemainingDaysWWeeks.setVisibility(View.GONE);
        RemainingWeeks.setVisibility(View.GONE);
        RemainingDays.setVisibility(View.VISIBLE);
        H1.setVisibility(View.GONE);
        HR.setVisibility(View.GONE);
        break;
      case 7:
        CountDownPanel.setVisibility(View.GONE);
        TotalPanel.setVisibility(View.GONE);
        ExtendedTimer.setVisibility(View.VISIBLE );
        ElapsedDaysWWeeks.setVisibility(View.VISIBLE );
        ElapsedWeeks.setVisibility(View.VISIBLE);
        ElapsedDays.setVisibility(View.GONE);
        RemainingDaysWWeeks.setVisibility(View.VISIBLE);
        RemainingWeeks.setVisibility(View.VISIBLE);
        RemainingDays.setVisibility(View.GONE);
        H1.setVisibility(View.GONE);
        HR.setVisibility(View.GONE);
        break;
      case 8:
        CountDownPanel.setVisibility(View.VISIBLE);
        TotalPanel.setVisibility(View.GONE);
        ExtendedTimer.setVisibility(View.VISIBLE );
        ElapsedDaysWWeeks.setVisibility(View.VISIBLE );
        ElapsedWeeks.setVisibility(View.VISIBLE);
        ElapsedDays.setVisibility(View.GONE);
        RemainingDaysWWeeks.setVisibility(View.VISIBLE);
        RemainingWeeks.setVisibility(View.VISIBLE);
        RemainingDays.setVisibility(View.GONE);
        H1.setVisibility(View.VISIBLE);
        HR.setVisibility(View.VISIBLE);
        break;

    }

    int height;
    int width;
    // From API 17 getRealSize reports the full display including system bars; older versions fall
    // back to the display metrics.
    if (Build.VERSION.SDK_INT >= 17) {
      Point size = new Point();
      getWindowManager().getDefaultDisplay().getRealSize(size);
      height = size.y;
      width = size.x;
    } else {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      height = displayMetrics.heightPixels;
      width = displayMetrics.widthPixels;
    }

    final Bitmap bitmapOld;
    final  Bitmap bitmap;
    // If the stored path cannot be decoded, decodeFile returns null and the getWidth call below
    // throws; the catch absorbs that and the layout keeps its own background.
    try {
      bitmapOld = BitmapFactory.decodeFile( imgpath );
      Matrix matrix = new Matrix();
      // The image is rotated before scaling so that the scale uses the rotated size; for example,
      // a 1000×500 image turned 90 degrees becomes 500×1000.
      matrix.setRotate(rotationDegree);
      bitmap = Bitmap.createBitmap(bitmapOld, 0, 0, bitmapOld.getWidth(), bitmapOld.getHeight(), matrix, true);

      // масштабируем фон по высоте экрана с сохранением пропорций
      double srcBmpWidth = bitmap.getWidth();
      double srcBmpHeight = bitmap.getHeight();
      double dstBmpHeight = height;
      // The width is scaled by the same factor as the height; for example, a 500×1000 bitmap on a
      // screen 2000 px tall gives a factor of 2 and an output of 1000×2000.
      double dstBmpWidth = srcBmpWidth * (dstBmpHeight / srcBmpHeight);

      final Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, (int)Math.round(dstBmpWidth), (int)dstBmpHeight, false);
      BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bitmapScaled);
      // MULTIPLY with the gray chosen by PercentToColor darkens the image. CENTER gravity draws it
      // at its own size centred in the layout, so a picture wider than the screen is cut equally
      // on both sides.
      bdrawable.setColorFilter(PercentToColor(darkenPercent), PorterDuff.Mode.MULTIPLY);
      bdrawable.setGravity(Gravity.CENTER);
      if (bitmapScaled != null) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
          RelativeLayout.setBackgroundDrawable(bdrawable);
        } else {
          RelativeLayout.setBackground(bdrawable);
        }
      }
    } catch ( Exception e ){
    }

    // The task itself runs on the Timer's thread; it only posts work to the UI thread, so each
    // tick's view updates happen there.
    timer = new Timer();
    myTimerTask = new MyTimerTask();
    timer.schedule(myTimerTask, 0, 1000);
    Calendar calendarNow = Calendar.getInstance();
    int year = calendarNow.get(Calendar.YEAR);
    int month = calendarNow.get(Calendar.MONTH)+1;
    int dayOfMonth = calendarNow.get(Calendar.DAY_OF_MONTH);
    int hourOfDay = calendarNow.get(Calendar.HOUR_OF_DAY);
    int minute = calendarNow.get(Calendar.MINUTE);
    int second = calendarNow.get(Calendar.SECOND);

    // The current time truncated to whole seconds, the same way the timer task builds it, so that
    // event comparisons match what the countdown shows.
    DateTime calendarNowJ = new DateTime(year, month, dayOfMonth, hourOfDay, minute, second, 0);

    // Prints a date as two-digit day, two-digit month and the year, separated by dots.
    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.YYYY");

    // If no event qualifies, the counter's end date with the default title is shown.
    MyEvent nearEvent = new MyEvent(getResources().getString( R.string.default_event_text ), calendarE.getMillis());


    // An event stays upcoming for one day past its date, or for one hour when the counter spans
    // fewer than 5 days; for example, a 3-day span gives 259,200,000 ms, so diffD is 3 and the
    // window is 3,600,000 ms.
    long oneDayMS = 24*60*60*1000L;

    double diffS = calendarE.getMillis() - calendarS.getMillis();
    long diffD = Math.round(diffS/1000/60/60/24);

    if(diffD < 5){
      oneDayMS = oneDayMS/24;
    }

    // Keeps the earliest event that is still inside its window and strictly before the current
    // candidate. Events on or after the counter's end therefore never replace the default, and of
    // two events with the same date the first one in the list wins.
    for (int i=0; i<allSolders.get(soldier_index).events.size(); i++){
      if(allSolders.get(soldier_index).events.get(i).date + oneDayMS > calendarNowJ.getMillis()){
        if(allSolders.get(soldier_index).events.get(i).date < nearEvent.date){
          nearEvent = allSolders.get(soldier_index).events.get(i);
        }
      }
    }

    EventTitle.setText(nearEvent.title);
    EventDays.setText(fmt.print(nearEvent.date));
    // Fills the greeting text once per launch; the timer does not change it.
    GenerateRandomCongratulation();
  }

  /**
   * Below API 21 it returns without asking. Otherwise it asks for the three permissions with
   * request code 1, unless external-storage read and write are both already granted.
   */
  private void requestAppPermissions() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
      return;
    } else {
      if (hasReadPermissions() && hasWritePermissions() ) {
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_MEDIA_IMAGES}, 1);
    }
  }

  /**
   * Checks against the base context; it returns true only when the read permission is granted.
   */
  private boolean hasReadPermissions() {
    return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
  }

  private boolean hasWritePermissions() {
    return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Returning true makes the inflated menu_main items show.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * Each menu id is tested by its own if; only setup returns true directly, and every other path
   * ends in the superclass call.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Saves the whole screen as a JPEG at quality 100, named with the current time in
    // milliseconds, into the public Pictures folder. A failure shows its own toast.
    if ( id == R.id.action_mode_screenshot) {
      // Captures the root layout, so the saved image includes the background and all visible
      // panels.
      Bitmap bitmap = getScreenShot(findViewById(R.id.relativeLayout));
      String filename = null;
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG is encoded in memory first, and the file is created only after encoding has
        // succeeded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        filename = Long.toString(System.currentTimeMillis())+".jpg";
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + filename);
        // If a file with that name already exists, createNewFile returns false and the stream
        // below overwrites it.
        f.createNewFile();
        try (FileOutputStream fo = new FileOutputStream(f)) {
          fo.write( bytes.toByteArray() );
        }
        // The scan registers the new file with the media store so that gallery apps can list it.
        startMediaScanner(f.toString());
        final Toast toast = Toast.makeText(getApplicationContext(), R.string.saved_scr, Toast.LENGTH_SHORT);
        toast.show();
      } catch (Exception e){
        Toast.makeText(getApplicationContext(), R.string.not_saved_scr, Toast.LENGTH_SHORT).show();
      }
    }

    // Opens a fixed external page with ACTION_VIEW in whatever app handles that kind of link.
    if (item.getItemId() == R.id.action_go_vk) {
      Uri address = Uri.parse("https://vk.com/example_group");
      Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
      startActivity(openlinkIntent);
    }

    if (item.getItemId() == R.id.action_mode_printonator) {
      Uri address = Uri.parse("https://shop.example/catalog/brelki/armejskij-zheton/");
      Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
      startActivity(openlinkIntent);
    }

    if (item.getItemId() == R.id.action_send_review) {
      // Opens the app's store listing page through an ACTION_VIEW intent.
      Uri address = Uri.parse("https://play.google.com/store/apps/details?id=ru.cyrivel.dmbcounter");
      Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
      startActivity(openlinkIntent);
    }

    // Cancels and clears the timer, drops any pending delayed ad show and destroys the ad, so
    // nothing ticks or pops up while the counters screen is open.
    if (id == R.id.action_mode_setup) {
      if (timer != null) {
        timer.cancel();
        timer.purge();
        timer = null;
      }
      handler.removeCallbacksAndMessages(null);
      mInterstitialAd.destroy();
      Intent toCounters = new Intent(this, Main4Activity.class);
      startActivity(toCounters);
      return true;
    }


    return super.onOptionsItemSelected(item);
  }

  /**
   * Decodes in two passes. The first reads only the size, and the sample size then doubles while
   * half the current scaled size still covers both targets. For a 4000×3000 file with targets
   * 1000×700, the scale goes 1 → 2 → 4, stops there because 500 < 1000, and yields 1000×750. A
   * missing file returns null.
   */
  public static Bitmap decodeFile( final File f, final int WIDTH, final int HEIGHT) {
    try {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new FileInputStream(f), null, o);

      int scale = 1;
      while((o.outWidth / scale / 2 >= WIDTH) && (o.outHeight / scale / 2 >= HEIGHT)) {
        scale*=2;
      }

      BitmapFactory.Options o2 = new BitmapFactory.Options();
      o2.inSampleSize = scale;
      return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
    }
    catch (FileNotFoundException e){
    }
    return null;
  }

  /**
   * Turns the drawing cache on, builds the bitmap from the cached rendering, and turns the cache
   * off again, so the view does not keep caching afterwards.
   */
  public static Bitmap getScreenShot(View view) {
    view.setDrawingCacheEnabled(true);
    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.setDrawingCacheEnabled(false);
    return bitmap;
  }

  /**
   * The scan runs asynchronously, and its completion callback does nothing.
   */
  private void startMediaScanner(String filename){
    MediaScannerConnection.scanFile(this, new String[] {filename}, null, new MediaScannerConnection.OnScanCompletedListener(){
          public void onScanCompleted(String path, Uri uri) {
          }
    });
  }

    /**
     * Its single View parameter matches the signature a layout onClick attribute needs; it opens a
     * fixed site with ACTION_VIEW.
     */
    public void toSite(View view) {
    Uri address = Uri.parse("http://counter-site.example");
        Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlinkIntent);
  }

  /**
   * Shows a popup anchored to showMenuButton with the same actions as the options menu. Every
   * click returns true, and after the setup branch no later id matches, so nothing else runs.
   */
  public void ShowMenu(View view) {
    PopupMenu popup = new PopupMenu(MainActivity.this, findViewById(R.id.showMenuButton));
    // Inflating popup menu from popup_menu.xml file
    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {

        // Same capture and save steps as the options-menu screenshot, with the same success and
        // failure toasts.
        if (item.getItemId() == R.id.action_mode_screenshot) {
          Bitmap bitmap = getScreenShot(findViewById(R.id.relativeLayout));
          String filename = null;
          try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            filename = Long.toString(System.currentTimeMillis())+".jpg";
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + filename);
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
              fo.write( bytes.toByteArray() );
            }
            startMediaScanner(f.toString());
            final Toast toast = Toast.makeText(getApplicationContext(), R.string.saved_scr, Toast.LENGTH_SHORT);
            toast.show();
          } catch (Exception e){
            Toast.makeText(getApplicationContext(), R.string.not_saved_scr, Toast.LENGTH_SHORT).show();
          }
        }

        // Same teardown as the options-menu setup item, so the timer, any delayed ad show and the
        // ad are gone before the counters screen opens.
        if (item.getItemId() == R.id.action_mode_setup) {
          if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
          }
          handler.removeCallbacksAndMessages(null);
          mInterstitialAd.destroy();
          Intent toCounters = new Intent(MainActivity.this, Main4Activity.class);
          startActivity(toCounters);
        }

        if (item.getItemId() == R.id.action_send_review) {
          Uri address = Uri.parse("https://play.google.com/store/apps/details?id=ru.cyrivel.dmbcounter");
          Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
          startActivity(openlinkIntent);
        }

        if (item.getItemId() == R.id.action_go_vk) {
          Uri address = Uri.parse("https://vk.com/example_group");
          Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
          startActivity(openlinkIntent);
        }

        if (item.getItemId() == R.id.action_mode_printonator) {
          Uri address = Uri.parse("https://shop.example/catalog/brelki/armejskij-zheton/");
          Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
          startActivity(openlinkIntent);
        }

        return true;
      }
    });

    popup.show(); //showing popup menu
  }

  /**
   * Stops the timer and the delayed ad display so neither runs on the UI thread after the activity
   * is gone.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Setting timer to null afterwards means a later check elsewhere skips the cancel.
    handler.removeCallbacksAndMessages(null);
    if(timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  /**
   * A new instance is created and scheduled once in onCreate. Each run recomputes every value from
   * the current time and the shared calendarS, calendarE, format and total_opened, so no state
   * carries over between ticks.
   */
  class MyTimerTask extends TimerTask {
    @Override
    public void run() {

      runOnUiThread(new Runnable() {
        public void run() {


        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Seconds are kept and milliseconds dropped, so every tick works with whole-second values.
        DateTime calendarN = new DateTime(year, month, dayOfMonth, hourOfDay, minute ,second, 0);


        // diffs is the counter's span in seconds and leftPassed the seconds between start and now;
        // abs keeps both non-negative whichever way round the instants lie.
        long diffs = abs((calendarS.getMillis() - calendarE.getMillis())/1000);
        long leftPassed = abs((calendarS.getMillis() - calendarN.getMillis())/1000);

        // Whole minutes, hours and days of the span, used only on the finished screen; for
        // example, 90,061 s gives 1501 min, then 25 h, then 1 day.
        long diffm = (long)floor(diffs*1.0/60);
        long diffh = (long)floor(diffm*1.0/60);
        long diffd = (long)floor(diffh*1.0/24);

        // Joda counts whole days and weeks from now to the end, dropping partial units, while
        // highS, highM and highH give the remaining seconds, minutes and hours.
        Days d = Days.daysBetween(calendarN, calendarE);
        Weeks w = Weeks.weeksBetween(calendarN, calendarE);
        long highS = abs((calendarN.getMillis() - calendarE.getMillis())/1000);
        long highM = abs(highS/60);
        long highH = abs(highM/60);
        // Whole weeks elapsed since the start, used for the weeks-plus-days display.
        Weeks l = Weeks.weeksBetween(calendarS, calendarN);

          // The counting branch runs while less time has passed than the span and the start is
          // before the end; otherwise the finished branch runs.
          if (leftPassed < diffs && calendarS.getMillis() < calendarE.getMillis()) {
              // Any exception in the totals block is swallowed, so the countdown breakdown after
              // it still updates on that tick.
              try {
                // ProgressBar принимает только целые значения, точный процент выводится текстом
                PercentBar.setProgress((int)floor(((leftPassed)* 100.0 / diffs)));
                // floor(leftPassed×1e8/diffs) is the percent times 10^6, truncated. For leftPassed
                // 1 and diffs 3 that gives 33,333,333; ×100, round and ÷100 return the same
                // number, ÷1e6 gives 33.333333, and with accuracy 2 the text reads "33.33% ".
                TotalPercent.setText(format.format(round( (floor((leftPassed)*100000000.0/diffs))*100) / 100.0 / 1000000.0) + "% ");
                TotalDaysValue.setText(Integer.toString(d.getDays()));
                TDays.setText(GetDaysString(d.getDays()));
                TotalWeeksValue.setText(Integer.toString( w.getWeeks() ));
                TWeeks.setText( GetWeeksString(w.getWeeks()));
                TotalHoursValue.setText(Long.toString( highH ));
                THours.setText(GetHoursString( (int) highH ));
                TotalMinutesValue.setText(Long.toString( highM ));
                TMinutes.setText(GetMinutesString( (int) highM ));
                TotalSecondsValue.setText(Long.toString( highS ));
                TSeconds.setText(GetSecondsString( (int) highS ));

                RemainingDays.setText(Integer.toString(d.getDays())+ " " + GetDaysString(d.getDays()));
                ElapsedDays.setText(Long.toString( leftPassed/60/60/24 ) + " "+ GetDaysString( (int) (leftPassed/60/60/24) ));
                RemainingWeeks.setText(Integer.toString( w.getWeeks() )+ " "+ GetWeeksString(w.getWeeks()));
                ElapsedWeeks.setText(Integer.toString( l.getWeeks() )+ " "+ GetWeeksString(l.getWeeks()));
                // Days left over after the whole weeks; for example, 45 days with 6 weeks gives 3.
                RemainingDaysWWeeks.setText(Integer.toString(d.getDays()-w.getWeeks()*7)+ " " + GetDaysString(d.getDays()-w.getWeeks()*7));
                // Elapsed days left over after the whole elapsed weeks, computed the same way from
                // leftPassed.
                ElapsedDaysWWeeks.setText(Long.toString( leftPassed/60/60/24-l.getWeeks()*7 ) + " "+ GetDaysString( (int) (leftPassed/60/60/24-l.getWeeks()*7) ));
              } catch (Exception ex) {
              }

            // Splits the remaining time by taking the largest unit first and moving the end back
            // by it before counting the next unit, so each smaller value stays below its unit's
            // size. An end 14 months and 5 hours ahead gives 1 year, then 2 months, 0 days and 5
            // hours.
            DateTime d1 = calendarE;
            DateTime d2 = calendarN;

            int dataYears = Years.yearsBetween(d2, d1).getYears();
            d1 = d1.plusYears(-dataYears);
            int dataMonths = Months.monthsBetween(d2, d1).getMonths();
            d1 = d1.plusMonths(-dataMonths);
            int dataDays = Days.daysBetween(d2, d1).getDays();
            d1 = d1.plusDays(-dataDays);
            int dataHours = Hours.hoursBetween(d2, d1).getHours();
            d1 = d1.plusHours(-dataHours);
            int dataMinutes = Minutes.minutesBetween(d2, d1).getMinutes();
            d1 = d1.plusMinutes(-dataMinutes);
            int dataSeconds = Seconds.secondsBetween(d2, d1).getSeconds();

            TextYearValue.setText(Integer.toString(dataYears));
            TextYear.setText(GetYearsString(dataYears));

            TextMonthValue.setText(Integer.toString(dataMonths));
            TextMonth.setText(GetMonthsString(dataMonths));

            TextDayValue.setText(Integer.toString(dataDays));
            TextDay.setText(GetDaysString(dataDays));

            TextHourValue.setText(Integer.toString(dataHours));
            TextHour.setText(GetHoursString(dataHours));

            TextMinuteValue.setText(Integer.toString(dataMinutes));
            TextMinute.setText(GetMinutesString(dataMinutes));

            TextSecondValue.setText(Integer.toString(dataSeconds));
            TextSecond.setText(GetSecondsString(dataSeconds));

            RemainingHours.setText(Integer.toString(dataHours)+ " " + GetHoursString(dataHours));
            RemainingMinutes.setText(Integer.toString(dataMinutes)+ " " + GetMinutesString(dataMinutes));
            RemainingSeconds.setText(Integer.toString(dataSeconds)+ " " + GetSecondsString(dataSeconds));
            // Elapsed hours, minutes and seconds are the complements of the remaining ones within
            // a day; for example, 5 remaining hours show as 18 elapsed.
            ElapsedHours.setText(Integer.toString(23-dataHours)+ " " + GetHoursString(23-dataHours));
            ElapsedMinutes.setText(Integer.toString(59-dataMinutes)+ " " + GetMinutesString(59-dataMinutes));
            ElapsedSeconds.setText(Integer.toString(59-dataSeconds)+ " " + GetSecondsString(59-dataSeconds));

            // While counting, the Army section is shown and the Dembel section hidden; the
            // finished branch swaps them.
            Army.setVisibility(View.VISIBLE);
            Dembel.setVisibility(View.GONE);
          } else {

          // Stops further ticks, so this finished text is written once. timer stays non-null, and
          // cancelling it again in onDestroy has no further effect.
          if (timer != null) {
            timer.cancel();
            timer.purge();
          }
          Army.setVisibility(View.GONE);
          Dembel.setVisibility(View.VISIBLE);
          // Lists the span's whole days, hours, minutes and seconds, then the launch count with
          // its suffix from GetTotalOpenedLastString.
          Facts.setText(
              getResources().getString(R.string.facts_text) + "\n" +
                  Long.toString(diffd) + " " + GetDaysString( (int) diffd ) + "\n" +
                  Long.toString(diffh) + " " + GetHoursString( (int) diffh ) + "\n" +
                  Long.toString(diffm) + " " + GetMinutesString( (int) diffm ) + "\n" +
                  Long.toString(diffs) + " " + GetSecondsString( (int) diffs ) + "\n\n" +
                  getResources().getString(R.string.captionTotalOpened) + "\n" +
              Integer.toString(total_opened) + " "+
                  GetTotalOpenedLastString(total_opened)
          );
        }
        }
      });
    }
  }

  /**
   * Chooses one of three caption resources from the last digits. A last digit of 1 gives the
   * second form, 2 to 4 give the third form, and anything else the base form; a last two digits of
   * 11 to 14 always give the base form. So 21 gives captionYears2, 23 gives captionYears3, and 12
   * gives captionYears. Negative input gives negative remainders and therefore the base form.
   */
  public String GetYearsString(int a){
    int d=a%10;
    int dc=a%100;
    String captionYear = getResources().getString( R.string.captionYears );
    String captionYear1 = getResources().getString( R.string.captionYears2 );
    String captionYear2 = getResources().getString( R.string.captionYears3 );
    String captionYearResult = captionYear;
    if( dc < 11 || dc > 14) {
      if (d == 1) { captionYearResult = captionYear1;}
      if (d == 2) { captionYearResult = captionYear2; }
      if (d == 3) { captionYearResult = captionYear2; }
      if (d == 4) { captionYearResult = captionYear2; }
    }
    return captionYearResult;
  }

  /**
   * Same digit rule as GetYearsString with the month captions; for example, 3 gives captionMonths3
   * and 11 gives captionMonths.
   */
  public String GetMonthsString(int a){
    int d=a%10;
    int dc=a%100;
    String captionMonth = getResources().getString( R.string.captionMonths );
    String captionMonth1 = getResources().getString( R.string.captionMonths2 );
    String captionMonth2 = getResources().getString( R.string.captionMonths3 );
    String captionMonthResult = captionMonth;
    if( dc < 11 || dc > 14) {
      if (d == 1) { captionMonthResult = captionMonth1; }
      if (d == 2) { captionMonthResult = captionMonth2; }
      if (d == 3) { captionMonthResult = captionMonth2; }
      if (d == 4) { captionMonthResult = captionMonth2; }
    }
    return captionMonthResult;
  }

  /**
   * Same digit rule with the day captions; for example, 31 gives captionDays2, 44 gives
   * captionDays3, and 113 gives captionDays.
   */
  public String GetDaysString(int a){
    int d=a%10;
    int dc=a%100;
    String captionDay = getResources().getString( R.string.captionDays );
    String captionDay1 = getResources().getString( R.string.captionDays2 );
    String captionDay2 = getResources().getString( R.string.captionDays3 );
    String captionDayResult = captionDay;
    if( dc < 11 || dc > 14) {
      if (d == 1) { captionDayResult = captionDay1; }
      if (d == 2) { captionDayResult = captionDay2; }
      if (d == 3) { captionDayResult = captionDay2; }
      if (d == 4) { captionDayResult = captionDay2; }
    }
    return captionDayResult;
  }

  /**
   * Same digit rule with the week captions; for example, 52 gives captionWeeks3 and 0 gives
   * captionWeeks.
   */
  public String GetWeeksString(int a){
    int d=a%10;
    int dc=a%100;
    String captionWeek = getResources().getString( R.string.captionWeeks );
    String captionWeek1 = getResources().getString( R.string.captionWeeks2 );
    String captionWeek2 = getResources().getString( R.string.captionWeeks3 );
    String captionWeekResult = captionWeek;
    if( dc < 11 || dc > 14){
      if (d == 1) {captionWeekResult = captionWeek1;}
      if (d == 2) {captionWeekResult = captionWeek2;}
      if (d == 3) {captionWeekResult = captionWeek2;}
      if (d == 4) {captionWeekResult = captionWeek2;}
    }
    return captionWeekResult;
  }

  /**
   * Same digit rule with the hour captions; the timer also passes it 23 minus the remaining hours,
   * so 21 gives captionHours2.
   */
  public String GetHoursString(int a){
    int d=a%10;
    int dc=a%100;
    String captionHour = getResources().getString( R.string.captionHours );
    String captionHour1 = getResources().getString( R.string.captionHours2 );
    String captionHour2 = getResources().getString( R.string.captionHours3 );
    String captionHourResult = captionHour;
    if( dc < 11 || dc > 14){
      if (d == 1) {captionHourResult = captionHour1;}
      if (d == 2) {captionHourResult = captionHour2;}
      if (d == 3) {captionHourResult = captionHour2;}
      if (d == 4) {captionHourResult = captionHour2;}
    }
    return captionHourResult;
  }

  /**
   * Same digit rule with the minute captions; for example, 59 gives captionMinutes and 1 gives
   * captionMinutes2.
   */
  public String GetMinutesString(int a){
    int d=a%10;
    int dc=a%100;
    String captionMinute = getResources().getString( R.string.captionMinutes );
    String captionMinute1 = getResources().getString( R.string.captionMinutes2 );
    String captionMinute2 = getResources().getString( R.string.captionMinutes3 );
    String captionMinuteResult = captionMinute;
    if( dc < 11 || dc > 14){
      if (d == 1) {captionMinuteResult = captionMinute1;}
      if (d == 2) {captionMinuteResult = captionMinute2;}
      if (d == 3) {captionMinuteResult = captionMinute2;}
      if (d == 4) {captionMinuteResult = captionMinute2;}
    }
    return captionMinuteResult;
  }

  /**
   * Same digit rule with the second captions. Callers pass long totals cast to int, so very large
   * totals wrap before the digits are taken.
   */
  public String GetSecondsString(int a){
    int d=a%10;
    int dc=a%100;
    String captionSecond = getResources().getString( R.string.captionSeconds );
    String captionSecond1 = getResources().getString( R.string.captionSeconds2 );
    String captionSecond2 = getResources().getString( R.string.captionSeconds3 );
    String captionSecondResult = captionSecond;
    if( dc < 11 || dc > 14){
      if (d == 1) {captionSecondResult = captionSecond1;}
      if (d == 2) {captionSecondResult = captionSecond2;}
      if (d == 3) {captionSecondResult = captionSecond2;}
      if (d == 4) {captionSecondResult = captionSecond2;}
    }
    return captionSecondResult;
  }

  /**
   * nextInt(5) returns 0 to 4, and each value has its own case, so one of the five greetings is
   * always set.
   */
  public void GenerateRandomCongratulation(){
  final Random generator = new Random();
    int a = generator.nextInt(5);
  switch (a) {
    case 0: Cong.setText(getResources().getString( R.string.congratulation_1 )); break;
    case 1: Cong.setText(getResources().getString( R.string.congratulation_2 )); break;
    case 2: Cong.setText(getResources().getString( R.string.congratulation_3 )); break;
    case 3: Cong.setText(getResources().getString( R.string.congratulation_4 )); break;
    case 4: Cong.setText(getResources().getString( R.string.congratulation_5 )); break;
  }
  }

  /**
   * Only levels 0 to 9 have table entries, and each entry is an opaque gray. Any other value keeps
   * the initial opaque black, which under the MULTIPLY filter darkens the image completely.
   */
  static Integer PercentToColor(Integer percent) {
    Integer color = 0xFF000000;
    switch (percent){
      case 0: color = 0xFFFFFFFF; break;
      case 1: color = 0xFFEBEBEB; break;
      case 2: color = 0xFFD7D7D7; break;
      case 3: color = 0xFFC2C2C2; break;
      case 4: color = 0xFFACACAC; break;
      case 5: color = 0xFF959595; break;
      case 6: color = 0xFF7D7D7D; break;
      case 7: color = 0xFF636363; break;
      case 8: color = 0xFF464646; break;
      case 9: color = 0xFF252525; break;
    }
    return color;
  }

  /**
   * Uses a different rule from the other caption helpers. A last digit of 2 to 4 gives
   * captionTotalOpenedLast2, unless the last two digits are 12 to 14; everything else, including 1
   * and 11, gives the base caption. So 22 gives the second form, while 13 and 5 give the base.
   */
  public String GetTotalOpenedLastString(int a){
    String captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast );
    int d=a%10;
    if (d == 2) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast2 );}
    if (d == 3) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast2 );}
    if (d == 4) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast2 );}
    int dc=a%100;
    if (dc == 12) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast );}
    if (dc == 13) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast );}
    if (dc == 14) {captionSecondResult = getResources().getString( R.string.captionTotalOpenedLast );}
    return captionSecondResult;
  }


}
