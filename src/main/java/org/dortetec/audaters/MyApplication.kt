/*
 * Turns on app-wide analytics when the process starts, before any activity runs.
 */
package org.dortetec.audaters

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import gyshile.shaders.R

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The analytics key comes from a string resource, and activation must come before activity
        // auto-tracking is enabled.
        val config = YandexMetricaConfig.newConfigBuilder(applicationContext.getString(R.string.app_metrica_key)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
