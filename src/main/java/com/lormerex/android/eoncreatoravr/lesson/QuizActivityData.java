/*
 * Quiz payload with a question, a time limit, answer options and an optional annotation.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizActivityData extends ActivityData
{
    // json
    @SerializedName("question") public String Question;
    @SerializedName("timelimit") public Float Timelimit;
    @SerializedName("answers") public List<QuizAnswer> Answers;
    /**
     * Holds its own Annotation object, not an id reference.
     */
    @SerializedName("annotation") public Annotation Annotation;
}
