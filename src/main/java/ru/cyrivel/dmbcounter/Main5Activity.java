/*
 * Lets the user list, add, edit and delete the events of one saved soldier record. onResume reads
 * the chosen soldier index and the JSON list of all soldiers from the "mysettings" preferences
 * file. It then fills the spinner with that soldier's event titles and enables edit and delete
 * only when at least one event exists. ButtonEdit and ButtonAddEvent store an event position under
 * the "event" key before opening Main3Activity. ClearEvent removes the selected event, writes the
 * whole list back as JSON and calls onResume to rebuild the screen. A banner ad is set up and
 * loaded once in onCreate.
 */
package ru.cyrivel.dmbcounter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Main5Activity extends AppCompatActivity{

    public static Button ButtonEdit;
    public static ImageButton ButtonClear;
    /**
     * Position in allSolders of the soldier whose events are shown; it is set from preferences in
     * onResume and stays 0 when that key is absent.
     */
    int soldier_index =0 ;
    int event_index = 0;
    public static Spinner Events_spinner;
    public static final String APP_PREFERENCES_INDEX = "index";
    public static final String APP_PREFERENCES_EVENT = "event";
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_SOLDIERS = "soldiers";
    private static SharedPreferences mSettings;
    /**
     * In-memory copy of every soldier, replaced wholesale by the parsed JSON in onResume; each
     * change serializes the entire list back, not just the current soldier.
     */
    List<MySoldier> allSolders = new ArrayList<>();

    private BannerAdView mBannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main5);

        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId("R-M-000000-0");

        /* 1.1. Choose an ad size */
        mBannerAdView.setAdSize(AdSize.flexibleSize(300, 250));

        /* 2. Create an ad targeting object */
        AdRequest adRequest = new AdRequest.Builder().build();

        // Every callback is empty, so a failed load, a click or an impression changes nothing on
        // this screen.
        mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {

            // Called when an ad is loaded
            @Override
            public void onAdLoaded() {
            }

            // Called in case of an ad loading error
            @Override
            public void onAdFailedToLoad(final AdRequestError error) {
            }

            // Called when a user clicks on an ad
            @Override
            public void onAdClicked() {
            }

            // Called when an ad leaves the application (for example, when the user switches to the map application)
            @Override
            public void onLeftApplication() {
            }

            // Called when the user returns to the application after the ad was clicked
            // For example, when the advertiser's site opens in a mobile browser and the user returns to your application
            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
            }
        });

        // Load an ad
        mBannerAdView.loadAd(adRequest);

    }

    /**
     * Loading runs here rather than in onCreate, so the list is rebuilt whenever the activity
     * returns to the front, e.g. after Main3Activity. ClearEvent also calls it directly to
     * refresh.
     */
    protected void onResume() {
        super.onResume();
        Events_spinner = findViewById(R.id.events_spinner);
        ButtonEdit = findViewById(R.id.buttonEdit);
        ButtonClear = findViewById(R.id.buttonClear);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        if (mSettings.contains(APP_PREFERENCES_INDEX)) {
            soldier_index= mSettings.getInt(APP_PREFERENCES_INDEX, 0);
        }

        if (mSettings.contains(APP_PREFERENCES_EVENT)) {
            event_index=mSettings.getInt(APP_PREFERENCES_EVENT,0);
        }

        // With no saved soldiers the spinner gets no adapter, and the buttons keep whatever state
        // the layout gave them.
        if (mSettings.contains(APP_PREFERENCES_SOLDIERS)) {
            //Загрузка информации по бойцам из настроек телефона
            String json = mSettings.getString(APP_PREFERENCES_SOLDIERS, "[]");
            // The anonymous TypeToken subclass keeps the generic type List<MySoldier>, so Gson
            // builds MySoldier objects instead of generic maps.
            Type type = new TypeToken<List<MySoldier>>(){}.getType();
            allSolders = new Gson().fromJson(json, type);
            List<String> events = new ArrayList<>();
            // Titles are collected in list order, so spinner position i matches events index i;
            // ButtonEdit and ClearEvent rely on this.
            for(int i=0;i < allSolders.get(soldier_index).events.size(); i++){
                events.add(allSolders.get(soldier_index).events.get(i).title);
            }
            //Проверим что массив событий не пустой и если пуст то запретим редактировать и удалять
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, events);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Events_spinner.setAdapter(spinnerArrayAdapter);

            // For example, a soldier with zero events gets an empty spinner and both the edit and
            // delete buttons disabled.
            if(events.size()<1){
                ButtonEdit.setEnabled(false);
                ButtonClear.setEnabled(false);
            } else {
                ButtonEdit.setEnabled(true);
                ButtonClear.setEnabled(true);
            }
        }
    }

    /**
     * Saves the spinner position (the third item gives 2) under the event key before opening
     * Main3Activity. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing Main3Activity in
     * the task instead of stacking another copy.
     */
    public void ButtonEdit(View v){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(APP_PREFERENCES_EVENT, Events_spinner.getSelectedItemPosition());
        editor.apply();
        Intent intent = new Intent(this.getApplicationContext(), Main3Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void ButtonBack(View v){
        finish();
    }


    public void ClearEvent(View v){
        // The title is read before removal so the toast can still name the deleted event.
        String name = Events_spinner.getSelectedItem().toString();
        // getSelectedItemPosition returns an int, so this calls remove by index, not by object.
        allSolders.get(soldier_index).events.remove(Events_spinner.getSelectedItemPosition());
        Events_spinner.setSelection(0);
        String json = new Gson().toJson(allSolders);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        editor.apply();
        // Calling onResume rebuilds the adapter from the just-saved JSON and re-checks whether the
        // buttons should stay enabled.
        onResume();
        Toast toast = Toast.makeText(getApplicationContext(),
                '"' + name + '"' + ' ' + getResources().getString(R.string.deleted),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public void ButtonAddEvent(View v){
        MyEvent ev= new MyEvent();
        // The new title takes the next number after the current count; with 2 events it becomes
        // the event_text string plus " 3".
        int num= allSolders.get(soldier_index).events.size()+1;
        ev.title = getResources().getString(R.string.event_text) +' ' + num;
        allSolders.get(soldier_index).events.add(ev);
        String json = new Gson().toJson(allSolders);
        System.out.println(json);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        // Points the saved event index at the just-appended event (3 events gives 2), so that
        // event is the one selected when Main3Activity opens.
        editor.putInt(APP_PREFERENCES_EVENT, allSolders.get(soldier_index).events.size()-1 );
        editor.apply();
        Intent intent = new Intent(this.getApplicationContext(), Main3Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens an external web page in whichever app handles ACTION_VIEW for that address.
     */
    public void ToAdv(View v){
        Uri address = Uri.parse("https://shop.example/catalog/brelki/armejskij-zheton/?from=dmbcounter_event");
        Intent openlink = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlink);
    }

}
