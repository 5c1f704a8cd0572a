/*
 * Handles the text-to-speech engine's init result for PreciousJNI.createSpeechEngine. On success
 * it checks the requested locale, or the default one when the locale is null. If that language is
 * available it becomes the engine language. If voice data is missing, it starts the
 * install-voice-data activity instead. Until this runs, the engine keeps its default language, and
 * a failed init does nothing.
 */
package com.ixteza.precious;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.ixteza.precious.PreciousLog.LoggingLevel;

import java.util.Locale;

final class SpeechEngineInitListener implements TextToSpeech.OnInitListener {
    @Override
    public final void onInit(int status)
    {
        if( status == TextToSpeech.SUCCESS )
        {
            // Fall back to the default locale when none was given
            Locale language = locale == null ? Locale.getDefault() : locale;

            int result = PreciousJNI.speechEngine.isLanguageAvailable( language );

            switch (result)
            {
                // An unsupported language is only logged, so the engine keeps its default
                // language.
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    Object[] ttsNOTsupported = {"TTS NOT SUPPORTED"};
                    PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.INFO, ttsNOTsupported );
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                    Object[] ttsMISSING = {"TTS MISSING"};
                    PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.INFO, ttsMISSING );

                    Intent installTTSIntent = new Intent();
                    installTTSIntent.setAction( TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    // Started from the application context, not an activity, so it needs a new task.
                    installTTSIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    PreciousJNI.appContext.startActivity( installTTSIntent );
                    break;
                // Any of these three results means the language can be used, so it is applied.
                // Other results fall to the default case and are ignored.
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    Object[] ttsSupported = {"TTS SUPPORTED BY " + PreciousJNI.speechEngine.getDefaultEngine()};
                    PreciousLog.Log( PreciousJNI.logTag, LoggingLevel.INFO, ttsSupported );
                    PreciousJNI.speechEngine.setLanguage( language );
                    break;
                default:
                    break;
            }

        }
    }

    final private Locale locale;

    SpeechEngineInitListener(final Locale locale)
    {
        this.locale = locale;
    }

}
