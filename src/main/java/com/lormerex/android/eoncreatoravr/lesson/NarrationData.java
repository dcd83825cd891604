/*
 * Narration source given as local and remote paths plus text-to-speech settings.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class NarrationData
{
    public NarrationData()
    {
    }

    @SerializedName("local") public String Local;
    @SerializedName("remote") public String Remote;
    /**
     * Preset instance, so a narration read without this key still has the default voice and
     * language values.
     */
    @SerializedName("textToSpeech") public TextToSpeechData TextToSpeech = new TextToSpeechData();
}
