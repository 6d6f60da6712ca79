package ru.cyrivel.dmbcounter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    static List<MySoldier> saved() {
        return new Gson().fromJson(prefs().getString("soldiers", "[]"), new TypeToken<List<MySoldier>>() {}.getType());
    }

    @Test
    public void firstStartSavesDefaultCounterAndCountsOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MySoldier> soldiers = saved();
        DateTime midnight = LocalDate.now().toDateTimeAtStartOfDay();
        assertEquals(1, soldiers.size());
        assertEquals(midnight.getMillis(), soldiers.get(0).start);
        assertEquals(midnight.plusYears(1).getMillis(), soldiers.get(0).end);
        assertEquals(0, prefs().getInt("index", -1));
        assertEquals("☆ Счетчик ДМБ", ((TextView) activity.findViewById(R.id.counterName)).getText().toString());
        assertEquals(1, prefs().getInt("0", 0));
        activity.finish();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs().getInt("0", 0));
    }
}
