/*
 * Builds an AppMetrica configuration from an API key when the application process starts,
 * activates the SDK with the application context and turns on automatic tracking of activity
 * lifecycle events.
 */
package ru.cyrivel.dmbcounter;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AppMetrica extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Создание расширенной конфигурации.
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");
// Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), configBuilder.build());
// Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
