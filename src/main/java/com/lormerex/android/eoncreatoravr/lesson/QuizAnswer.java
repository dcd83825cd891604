/*
 * One quiz option, with its text and a correctness flag.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

public class QuizAnswer
{
    public QuizAnswer()
    {}

    // json
    @SerializedName("text") public String Text;
    @SerializedName("isCorrect") public Boolean IsCorrect;
}
