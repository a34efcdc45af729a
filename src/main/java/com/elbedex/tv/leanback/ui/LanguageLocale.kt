/*
 * Stores a language code in private preferences and applies it to the default locale and the
 * resources; loadLocale reads the stored code and passes it through setLocale, which also saves
 * it.
 */
package com.elbedex.tv.leanback.ui

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

class LanguageLocale(private val mContext: Context?) {
    private val languagePerf = mContext?.getSharedPreferences("Setting_Lang", Context.MODE_PRIVATE)
    private val prefEditor = languagePerf?.edit()

    fun loadLocale(): String {
        var language = languagePerf?.getString("My_Lang", null)
        // A null or empty stored value falls back to the language of the current JVM default
        // locale.
        if (language.isNullOrEmpty()) {
            language = Locale.getDefault().language
        }
        setLocale(language!!)
        return language
    }

    fun setLocale(language: String) {
        val locale = Locale(language)
        val config = Configuration()
        Locale.setDefault(locale)
        config.locale = locale
        mContext?.resources?.let {
            it.updateConfiguration(
                config,
                mContext.resources?.displayMetrics
            )
        }
        // This also runs when loadLocale calls in, so a fallback language becomes the stored one.
        prefEditor?.putString("My_Lang", language)
        prefEditor?.apply()
    }
}
