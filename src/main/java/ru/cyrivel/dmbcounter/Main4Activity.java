/*
 * Lists all stored counters in a spinner and lets the user pick, edit, add or delete one, while a
 * banner ad is shown. Each onResume reloads the JSON list from the shared preferences, rebuilds
 * the spinner from the counter names and selects the stored index. The add, edit and delete
 * actions write the list and an index back to the same keys before opening Main2Activity or
 * refreshing the screen. Main2Activity then reads that index to know which counter to edit. When
 * the screen is destroyed, the list and the current selection are saved and MainActivity is
 * started.
 */
package ru.cyrivel.dmbcounter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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

public class Main4Activity extends AppCompatActivity {

    /**
     * The static views and mSettings are assigned in onResume, so every handler below relies on
     * onResume having run.
     */
    public static Spinner Soldiers_spinner;
    public static ImageButton ButtonClear;

    // Переменные счетчика
    int soldier_index=0;

    // Массив счетчиков
    List<MySoldier> allSolders = new ArrayList<>();
    private static SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "mysettings";
    public static final String APP_PREFERENCES_INDEX = "index";
    public static final String APP_PREFERENCES_SOLDIERS = "soldiers";

    /**
     * The banner is configured and loaded once, in onCreate.
     */
    private BannerAdView mBannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        // Создание экземпляра рекламы.
        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        mBannerAdView.setAdSize(AdSize.flexibleSize(300, 250));

        // Создание запроса на показ рекламы
        AdRequest adRequest = new AdRequest.Builder().build();

        // Every callback is empty, so ad events have no effect on the screen.
        mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Метод, вызываемый при загрузке рекламы
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // Метод, вызываемый при ошибке загрузки рекламы
            }

            @Override
            public void onAdClicked() {
                // Метод, вызываемый при нажатии на рекламу
            }

            @Override
            public void onLeftApplication() {
                // Метод, вызываемый, когда пользователь покинет приложение
            }

            @Override
            public void onReturnedToApplication() {
                // Метод, вызываемый, когда пользователь вернется в приложение
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
                // Метод, вызываемый, когда реклама зафиксирована как просмотренная
                // Аргумент содержит информацию по рекламе
            }

           });

        // Загрузка объявления
        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Runs on every return to this screen, so counters added, renamed or deleted elsewhere appear
     * in the list. ClearCounter also calls it directly to rebuild the spinner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Soldiers_spinner = findViewById(R.id.soldiers_spinner);
        ButtonClear = findViewById(R.id.buttonClear);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        if (mSettings.contains(APP_PREFERENCES_INDEX)) {
            soldier_index = mSettings.getInt(APP_PREFERENCES_INDEX, 0);
        }

        // Если значение Json-Строки в настройках больше не пустое
        if (mSettings.contains(APP_PREFERENCES_SOLDIERS)) {
            String json = mSettings.getString(APP_PREFERENCES_SOLDIERS,"[]");
            Type type = new TypeToken<List<MySoldier>>() {}.getType();
            Gson gson = new Gson();
            allSolders =  gson.fromJson(json, type);
            // Spinner entries follow list order, so a spinner position is also the counter's index
            // in allSolders.
            List<String> names= new ArrayList<>();
            for(int i=0;i<allSolders.size();i++)
            {
                names.add(allSolders.get(i).name);
            }

            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Soldiers_spinner.setAdapter(adapter);
            Soldiers_spinner.setSelection(soldier_index);

            // Delete is disabled when one or no counter is left, so the delete button always
            // leaves at least one counter.
            if (names.size()<=1) {
                ButtonClear.setEnabled(false);
            }
            else {ButtonClear.setEnabled(true);}

        }

    }


    /**
     * Saves the list and the selected position, then starts MainActivity with CLEAR_TOP so that a
     * copy already in the task is reused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Gson gson = new Gson();
        String json = gson.toJson(allSolders);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        editor.putInt(APP_PREFERENCES_INDEX, Soldiers_spinner.getSelectedItemPosition());
        editor.apply();

        Intent intent = new Intent (getApplicationContext(), MainActivity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Stores the spinner's current position as the index, so Main2Activity opens the counter
     * chosen here even if the user changed the selection without saving.
     */
    public void ButtonEdit (View view) {
        Gson gson = new Gson();
        String json = gson.toJson(allSolders);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        editor.putInt(APP_PREFERENCES_INDEX, Soldiers_spinner.getSelectedItemPosition());
        editor.apply();
        Intent intent = new Intent (getApplicationContext(), Main2Activity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void ClearCounter (View view) {
        // The name is read before removal so the toast can still show it.
        String solderName = Soldiers_spinner.getSelectedItem().toString();
        allSolders.remove(Soldiers_spinner.getSelectedItemPosition());
        Soldiers_spinner.setSelection(0);
        Gson gson = new Gson();
        String json = gson.toJson(allSolders);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        // The index is reset to 0 because the removed position may no longer exist; for example,
        // deleting the last of three counters leaves only positions 0 and 1. onResume then reloads
        // the list and selects position 0.
        editor.putInt(APP_PREFERENCES_INDEX, 0);
        editor.apply();
        onResume();

        Toast toast = Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.counter) + " \"" + solderName + "\" " + getResources().getString(R.string.deleted), Toast.LENGTH_SHORT);
        toast.show();
    }

    public void ButtonAddCounter (View view) {

        MySoldier soldier = new MySoldier();
        // The new counter is numbered from the list size before it is added. With two counters it
        // gets number 3, and the stored index allSolders.size() - 1 = 2 points at it, so
        // Main2Activity opens it for editing.
        soldier.name = getResources().getString(R.string.counter) + " " + (allSolders.size() + 1);
        soldier.comment=getResources().getString(R.string.dmbRemaining);
        allSolders.add(soldier);

        Gson gson = new Gson();

        // Преобразовываем массив счетчиков в JSON-строку
        String json = gson.toJson(allSolders);

        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString(APP_PREFERENCES_SOLDIERS, json);
        editor.putInt(APP_PREFERENCES_INDEX, allSolders.size() - 1);
        editor.apply();
        Intent intent = new Intent (getApplicationContext(), Main2Activity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * finish leads to onDestroy, which saves the list and starts MainActivity.
     */
    public void ButtonBack (View view) {
        finish();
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
