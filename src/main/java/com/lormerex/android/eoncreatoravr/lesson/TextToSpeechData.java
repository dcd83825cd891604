/*
 * Text-to-speech request with default voice and language values.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class TextToSpeechData
{
    public TextToSpeechData()
    {
    }

    @SerializedName("text") public String Text;
    /**
     * These defaults remain whenever the JSON omits the key, because Gson runs this no-argument
     * constructor before filling fields.
     */
    @SerializedName("voiceId") public String VoiceId = "11";
    @SerializedName("languageCode") public String LanguageCode = "en-US";
}
