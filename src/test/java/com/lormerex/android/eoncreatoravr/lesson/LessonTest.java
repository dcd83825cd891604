/*
 * Tests Lesson.LoadFromFile and Lesson.WriteToFile on JSON files in a temporary folder. The first
 * test loads lenient JSON, with unquoted keys and single quotes. It checks defaults, enums mapped
 * from integer type codes, per-type activity data, and assets derived from prototype names. The
 * second test writes a loaded lesson and reads it back.
 */
package com.lormerex.android.eoncreatoravr.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LessonTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String json) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void loadReadsTypedActivitiesAndDerivesAssetsFromPrototypeNames() throws Exception {
        // Only the first prototype name yields an asset, with institution 12 and id 77 taken from
        // the backslash path after the Institution folder. other/y.eop yields none.
        Lesson lesson = Lesson.LoadFromFile(write("{type: 2, version: '1.0',"
                + " prototypeNames: ['C:\\\\d\\\\Institution\\\\12\\\\3\\\\77\\\\x.eop', 'other/y.eop'],"
                + " activities: [{id: 'a1', type: 0, score: 5, data: {narration: {local: '/n/a.mp3'}}},"
                + "              {type: 5, data: {target: 't'}}]}"));

        // The file gives no language, so en-US is used. The loaded Version equals CURRENT_VERSION.
        assertEquals("en-US", lesson.Language);
        assertEquals(Lesson.LessonType.Application, lesson.Type);
        assertEquals(Lesson.CURRENT_VERSION, lesson.Version);
        assertEquals(1, lesson.Assets.size());
        assertEquals("12", lesson.Assets.get(0).InsitutionId);
        assertEquals("77", lesson.Assets.get(0).Id);
        assertEquals(Asset.AssetType.EonPrototype, lesson.Assets.get(0).Type);

        Activity intro = lesson.Activities.get(0);
        assertEquals(Activity.ActivityType.Introduction, intro.Type);
        assertEquals("/n/a.mp3", ((IntroActivityData) intro.Data).Narration.Local);
        assertEquals(5f, intro.Score, 0f);
        Activity quiz = lesson.Activities.get(1);
        // An activity with no id reads back as "0", not as its index 1.
        assertEquals("0", quiz.Id);
        assertTrue(quiz.Data instanceof QuizActivityData);
        // Type 5 builds QuizActivityData, which still carries the shared target field.
        assertEquals("t", quiz.Data.Target);
    }

    @Test
    public void writeStoresEnumsAsOrdinalsAndLoadsBack() throws Exception {
        Lesson lesson = Lesson.LoadFromFile(write("{type: 4, language: 'fr', assets: [{id: '9', type: 1}],"
                + " activities: [{id: 'b', type: 3, asset: {id: '9', type: 1}}]}"));
        String path = tmp.newFile().getPath();
        Lesson.WriteToFile(lesson, path);

        String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // The lesson type is written as its integer code 4, which loads back as Lesson360. Asset
        // type 1 is Image360 and activity type 3 is Locate.
        assertTrue(json, json.contains("\"type\":4"));
        Lesson again = Lesson.LoadFromFile(path);
        assertEquals(Lesson.LessonType.Lesson360, again.Type);
        assertEquals("fr", again.Language);
        assertEquals(Asset.AssetType.Image360, again.Assets.get(0).Type);
        assertEquals(Activity.ActivityType.Locate, again.Activities.get(0).Type);
        assertEquals(Asset.AssetType.Image360, again.Activities.get(0).Asset.Type);
        // A file without prototypeNames leaves PrototypeNames null after the round trip.
        assertNull(again.PrototypeNames);
    }
}
