/*
 * Edits the title and date of one event that belongs to one counter. Both are chosen by indices
 * saved in the shared preferences: "index" for the counter and "event" for the event. onCreate
 * decodes the stored counter list with Gson and shows the event in the text field and the date
 * picker. SaveEvent writes the edits into that event, serializes the whole list back under the
 * same key and closes the screen. If an index key is missing, the first counter or the first event
 * is used.
 */
package ru.cyrivel.dmbcounter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Main3Activity extends AppCompatActivity {

    public static EditText EventName;
    int soldier_index=0;
    int event_index=0;
    public static DatePicker Dp;
    List<MySoldier> allSolders = new ArrayList<>();
    private static SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_INDEX = "index";
    public static final String APP_PREFERENCES_SOLDIERS = "soldiers";
    /**
     * Key under which the position of the event to edit is stored.
     */
    public static final String APP_PREFERENCES_EVENT = "event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        EventName = findViewById(R.id.eventName);
        Dp = findViewById(R.id.datePicker);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        if (mSettings.contains(APP_PREFERENCES_INDEX)) {
            soldier_index = mSettings.getInt(APP_PREFERENCES_INDEX, 0);
        }

        if (mSettings.contains(APP_PREFERENCES_EVENT)) {
            event_index = mSettings.getInt(APP_PREFERENCES_EVENT,0);
        }

        // Если значение Json-Строки в настройках больше не пустое
        if (mSettings.contains(APP_PREFERENCES_SOLDIERS)) {
            String json = mSettings.getString(APP_PREFERENCES_SOLDIERS,"[]");

            Type type = new TypeToken<List<MySoldier>>() {}.getType();

            Gson gson = new Gson();

            allSolders =  gson.fromJson(json, type);

            EventName.setText(allSolders.get(soldier_index).events.get(event_index).title);
            DateTime selectedDate = new DateTime(allSolders.get(soldier_index).events.get(event_index).date);
            // Stored dates are epoch milliseconds. Joda months run from 1 to 12 and DatePicker
            // months from 0 to 11, so June (6) is shown as 5.
            Dp.updateDate(selectedDate.getYear(), selectedDate.getMonthOfYear()-1, selectedDate.getDayOfMonth());

        }

    }

    public void ButtonBack (View view) {
        finish();
    }


    public void SaveEvent (View view) {
        // A blank or whitespace-only title changes nothing and keeps the screen open; a valid
        // title is stored as typed, without trimming.
        if(EventName.getText().toString().trim().length() >0) {
            int d= Dp.getDayOfMonth();
            int month= Dp.getMonth()+1;
            int year= Dp.getYear();
            // The event date is midnight of the picked day in the default time zone, and
            // getMonth()+1 undoes the 0-based month.
            DateTime newEvDate = new DateTime(year, month, d, 0, 0);

            allSolders.get(soldier_index).events.get(event_index).title=EventName.getText().toString();
            allSolders.get(soldier_index).events.get(event_index).date=newEvDate.getMillis();

            Gson gson = new Gson();

            String json = gson.toJson(allSolders);

            SharedPreferences.Editor editor = mSettings.edit();

            editor.putString(APP_PREFERENCES_SOLDIERS, json);
            editor.apply();
            finish();

        }
    }

        /**
         * Opens a shop page in the app that handles web links.
         */
        public void ToAdv(View view) {
        String url = "https://shop.example/catalog/brelki/armejskij-zheton/?from=dmbcounter";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

}
