/*
 * Edits one counter from the list stored as JSON in the "mysettings" preferences, chosen by the
 * saved "index" value. onCreate decodes the list with Gson and copies that counter's fields into
 * the views and fields. The date dialogs, the image picker and the clear button change only those
 * copies. ButtonSave writes them back into the list, serializes the whole list and closes the
 * screen, so nothing reaches the preferences before then. The views and both dates are static so
 * the static nested date dialog can read and update them, which requires onCreate to have run
 * first.
 */
package ru.cyrivel.dmbcounter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Main2Activity extends AppCompatActivity{



    /**
     * Start and end of the counted period. They default to now and one year later when no list is
     * stored, and are replaced by the stored millisecond values otherwise.
     */
    public static DateTime calendarS;
    public static DateTime calendarE;

    public static EditText Name_counter;

    public static Button ButtonStart;
    public static Button ButtonEnd;
    /**
     * Request code that ties the gallery pick in PickImg to its result in onActivityResult.
     */
    private static int LOAD_IMAGE_RESULTS = 1;
    public static EditText Comment_counter;
    public static Spinner Dark_spinner;
    public static Spinner Rotation_spinner;

    /**
     * Position of the counter being edited in allSolders, read from the stored index; it stays 0
     * when no index is stored.
     */
    int soldier_index=0;

    List<MySoldier> allSolders = new ArrayList<>();

    /**
     * darkenPercent, rotation and timerMode hold spinner positions, not raw values: they are
     * stored as selected positions and restored with setSelection.
     */
    int darkenPercent =0;

    int rotation =0;

    int timerMode =0;

    /**
     * Path of the background image, where empty means no image. onActivityResult and ClearImg
     * change it, and only ButtonSave persists it.
     */
    String bgLink = "";

    int accuracy=6;

    public static Spinner Timer_mode_spinner;
    public static Spinner Accuracy_mode_spinner;

    private static SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_INDEX = "index";
    public static final String APP_PREFERENCES_SOLDIERS = "soldiers";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        ButtonStart = findViewById(R.id.buttonStart);
        ButtonEnd = findViewById(R.id.buttonEnd);
        Name_counter = findViewById(R.id.name_counter);
        Comment_counter = findViewById(R.id.comment_counter);
        Dark_spinner = findViewById(R.id.dark_spinner);
        Timer_mode_spinner = findViewById(R.id.timer_mode_spinner);
        Rotation_spinner = findViewById(R.id.rotate_spinner);
        Accuracy_mode_spinner = findViewById(R.id.accuracy_mode_spinner);

        calendarS= DateTime.now();
        calendarE=calendarS.plusYears(1);
        // The preferences handle is static and is read later by onResume and ButtonSave, so it
        // must be set here first.
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // Without a stored index the first counter is edited.
        if (mSettings.contains(APP_PREFERENCES_INDEX)) {
            soldier_index = mSettings.getInt(APP_PREFERENCES_INDEX, 0);
        }

        // Если значение Json-Строки в настройках больше не пустое
        if (mSettings.contains(APP_PREFERENCES_SOLDIERS)) {

            String json = mSettings.getString(APP_PREFERENCES_SOLDIERS,"[]");

            // TypeToken keeps the generic element type, so Gson builds MySoldier objects instead
            // of generic maps.
            Type type = new TypeToken<List<MySoldier>>() {}.getType();

            Gson gson = new Gson();

            allSolders =  gson.fromJson(json, type);

            // Stored start and end are epoch milliseconds; wrapping them in DateTime gives the
            // calendar fields that the dialogs and the formatter need.
            calendarS = new DateTime(allSolders.get(soldier_index).start);
            calendarE = new DateTime(allSolders.get(soldier_index).end);
            bgLink=allSolders.get(soldier_index).bgimg;
            Name_counter.setText(allSolders.get(soldier_index).name);
            Comment_counter.setText(allSolders.get(soldier_index).comment);
            darkenPercent= allSolders.get(soldier_index).darken;
            // Each stored spinner value is a position, so it is restored directly as the
            // selection.
            Dark_spinner.setSelection(darkenPercent);
            timerMode=allSolders.get(soldier_index).timermode;
            Timer_mode_spinner.setSelection(timerMode);
            accuracy=allSolders.get(soldier_index).accuracy;
            Accuracy_mode_spinner.setSelection(accuracy);
            rotation=allSolders.get(soldier_index).rotation;
            Rotation_spinner.setSelection(rotation);

        }

        // Formats both dates as day.month.year for the button labels, so the fifth of March shows
        // as 05.03 followed by the four-digit year.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.YYYY");

        String formattedDate = fmt.print(calendarS);
        ButtonStart.setText(formattedDate);

        formattedDate = fmt.print(calendarE);
        ButtonEnd.setText(formattedDate);

    }

    /**
     * Another screen may have saved new events for this counter since onCreate. Copying only the
     * stored events stops ButtonSave, which serializes the whole in-memory list, from writing
     * older events back over them, while unsaved edits to the other fields stay intact.
     */
    @Override
    protected void onResume () {
        super.onResume();
        // Обновляем события текущего счетчика из сохраненных настроек
        List<MySoldier> saved= new ArrayList<>();
        String json = mSettings.getString(APP_PREFERENCES_SOLDIERS,"[]");
        Type type = new TypeToken<List<MySoldier>>() {}.getType();
        Gson gson = new Gson();
        saved =  gson.fromJson(json, type);
        allSolders.get(soldier_index).events=saved.get(soldier_index).events;
    }


    /**
     * Date dialog shared by both date buttons; the tag passed to show decides whether it edits the
     * start date or the end date. Because the class is static, it reaches the activity's state
     * only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment  implements android.app.DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog first opens on today, and today also bounds the range the user can pick
            // from.
            Calendar cl = Calendar.getInstance();
            int year = cl.get(Calendar.YEAR);
            int month = cl.get(Calendar.MONTH);
            int day = cl.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(),this, year, month, day);
            String type=getTag();


            // Start dates can't be after today and end dates can't be before today. Joda months
            // run from 1 to 12 while DatePicker months run from 0 to 11, so March (3) is passed as
            // 2.
            if (type.equals("datePickerStart")) {
                dialog.updateDate(calendarS.getYear(),calendarS.getMonthOfYear()-1, calendarS.getDayOfMonth());
                dialog.getDatePicker().setMaxDate(cl.getTimeInMillis());

            }
            if (type.equals("datePickerEnd")) {
                dialog.updateDate(calendarE.getYear(), calendarE.getMonthOfYear()-1, calendarE.getDayOfMonth());
                dialog.getDatePicker().setMinDate(cl.getTimeInMillis());
            }

            // Create a new instance of DatePickerDialog and return it
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String type=getTag();

            // The picked date becomes midnight in the default time zone, and month+1 converts
            // back, so picker month 11 becomes December (12). The label updates at once, but the
            // value is saved only by ButtonSave.
            if (type.equals("datePickerStart")) {
                calendarS = new DateTime(year,month+1, day, 0, 0, 0,0);
                DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.YYYY");
                String formattedDate = fmt.print(calendarS);
                ButtonStart.setText(formattedDate);
            }

            if (type.equals("datePickerEnd")) {
                calendarE = new DateTime(year,month+1, day, 0, 0, 0,0);
                DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.YYYY");
                String formattedDate = fmt.print(calendarE);
                ButtonEnd.setText(formattedDate);

            }
        }
    }

    public void onClickEnd(View view) {

        // DatePickerFragment reads this tag through getTag to know that it edits the end date.
        DialogFragment newFragment= new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePickerEnd");

    }

    public void onClickStart(View view) {

        DialogFragment newFragment= new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePickerStart");

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a Main5Activity already in the task and closes the activities
     * above it, instead of stacking another copy.
     */
    public void ButtonCalendar(View view) {
        Intent intent = new Intent (getApplicationContext(), Main5Activity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a successful pick from PickImg that returns data is handled; a cancelled pick leaves
     * bgLink unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When an Image is picked
        if (requestCode == LOAD_IMAGE_RESULTS && resultCode == RESULT_OK
                && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();
            // The DATA column holds the image's file path, and bgLink stores that path rather than
            // the content Uri.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Without a cursor, a row or the file path column the old background stays.
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Move to first row
            if (cursor.moveToFirst() && columnIndex >= 0) {
                String imgDecodableString = cursor.getString(columnIndex);
                bgLink=imgDecodableString;
            }
            cursor.close();


        }

    }


    /**
     * Opens the gallery picker; the chosen image arrives in onActivityResult under
     * LOAD_IMAGE_RESULTS.
     */
    public void PickImg(View view) {

        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, LOAD_IMAGE_RESULTS);

    }

    /**
     * Takes effect only when ButtonSave stores the empty path.
     */
    public void ClearImg(View view) {

        bgLink="";
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Leaves without saving, so all edits made on this screen are discarded.
     */
    public void ButtonBack (View view) {
        finish();
    }

    /**
     * Writes every edited field into the current counter, then replaces the whole stored list.
     */
    public void ButtonSave (View view) {

        String name_c = Name_counter.getText().toString();

        String comment_c = Comment_counter.getText().toString();

        // The name is cut to at most 20 characters and the comment to at most 40. Math.min keeps
        // substring in range for shorter text, so a 25-character name keeps its first 20
        // characters and an 8-character name stays whole.
        allSolders.get(soldier_index).name= name_c.substring(0, Math.min(name_c.length(), 20));
        // Dates are stored as epoch milliseconds, the form that onCreate reads back.
        allSolders.get(soldier_index).start= calendarS.getMillis();
        allSolders.get(soldier_index).end= calendarE.getMillis();
        allSolders.get(soldier_index).timermode=Timer_mode_spinner.getSelectedItemPosition();
        allSolders.get(soldier_index).bgimg=bgLink;
        allSolders.get(soldier_index).darken= Dark_spinner.getSelectedItemPosition();
        allSolders.get(soldier_index).accuracy= Accuracy_mode_spinner.getSelectedItemPosition();
        allSolders.get(soldier_index).comment= comment_c.substring(0, Math.min(comment_c.length(), 40));
        allSolders.get(soldier_index).rotation= Rotation_spinner.getSelectedItemPosition();

        Gson gson = new Gson();

        // Преобразовываем массив счетчиков в JSON-строку
        String json = gson.toJson(allSolders);

        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next screen reads the new list.
        editor.apply();
        finish();

    }

}
