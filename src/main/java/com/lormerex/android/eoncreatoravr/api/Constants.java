/*
 * Integer and string codes shared across the API layer, covering process names, file type codes
 * and lesson type codes; none of the code shown reads them.
 */
package com.lormerex.android.eoncreatoravr.api;

public class Constants
{
    public static final String PROCESS_GETCURRENTVERSION = "GETCURRENTVERSION";
    public static final String PROCESS_SELECT = "SELECT";
    public static final int FILETYPE_SRC = 0;
    public static final int FILETYPE_EOP = 1;
    public static final int FILETYPE_EOZ = 2;
    public static final int FILETYPE_EDZ = 3;
    public static final int FILETYPE_MAX = 6;
    public static final int FILETYPE_EOS = 7;
    public static final int FILETYPE_EMZ = 8;
    public static final int FILETYPE_EMP = 9;
    public static final int FILETYPE_EMZIOS = 10;
    public static final int FILETYPE_EMPIOS = 11;

    /**
     * These codes equal the ordinals of Lesson.LessonType, where Invalid is 0, so
     * LESSONTYPE_VIRTUALTRAINER 3 matches VirtualTrainer.ordinal().
     */
    public static final int LESSONTYPE_NORMAL = 1;
    public static final int LESSONTYPE_APPLICATION = 2;
    public static final int LESSONTYPE_VIRTUALTRAINER = 3;
    public static final int LESSONTYPE_LESSON_360 = 4;
}
