/*
 * Robolectric tests that drive the stats screen through StartGame's step commands: toStats opens a
 * new game and then the stats menu, and each test then imports a records file made by exporting
 * the current records and patching level 15's bytes. The tests check the level table with and
 * without percentages, and which pages show the percentages box. They also check that the import,
 * the saved records file and a second export agree byte for byte, and that reset zeroes level 15.
 * The last test checks that a wrong file name or an out-of-range old record is refused while the
 * imported records stay. toStats must run first, because it sets the shared activity that export
 * and the file paths read.
 */
package uk.co.zalnovik.heartsfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.zalnovik.heartsfree.ScreensTest.tapShown;
import static uk.co.zalnovik.heartsfree.StartGame.find;
import static uk.co.zalnovik.heartsfree.StartGame.step;
import static uk.co.zalnovik.heartsfree.StartGame.texts;
import static uk.co.zalnovik.heartsfree.StartGame.waitMs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The stats screens and their menu: reset, export and import through the document picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StatsTest {
    /** Where the record of level 15 starts in a stats file: the version byte, then 15 and 18 old records of 12 bytes, then 56 bytes a level. */
    static final int LEVEL15 = 1 + 15 * 12 + 18 * 12 + 14 * 56;

    /**
     * Set by toStats and read by export and by the cache and files paths, so it is null until
     * toStats has run.
     */
    Activity activity;

    void toStats() throws Exception {
        activity = ScreensTest.toNewGame("Option3");
        step("menu:menuitem9");
        // The wait gives the stats screen time to appear before find and texts look for its views.
        waitMs(800);
    }

    /** Exports the stats, as the user would through the picker, and returns the file. */
    File export(String name) throws Exception {
        // The name's extension decides whether the export goes ahead: the third test shows that
        // mine.txt is refused and never written.
        File file = new File(activity.getCacheDir(), name);
        step("menu:menuitem101");
        // The pick step answers the document picker with this path, which completes the export
        // without a further wait.
        step("pick:" + file);
        return file;
    }

    void importFile(File file) {
        step("menu:menuitem102");
        step("pick:" + file);
        // Unlike export, the import is followed by a wait, so the screen and the saved records
        // reflect the picked file before the next assertion.
        waitMs(300);
    }

    /** An exported file with level 15 changed to 3 wins and 1 loss: 3 firsts, 1 fourth, over 10 hands. */
    File recordsWithLevel15() throws Exception {
        File file = export("mine.stats");
        ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        // LEVEL15 = 1 + 180 + 216 + 784 = 1181. The absolute puts write big-endian at 1181, 1189,
        // 1193, 1201, 1209 and 1221 without moving the buffer's position, so array() below is the
        // whole exported file with only these fields changed.
        records.putInt(LEVEL15, 3).putInt(LEVEL15 + 8, 1).putLong(LEVEL15 + 12, 25000L)
                .putInt(LEVEL15 + 20, 10).putInt(LEVEL15 + 28, 3).putInt(LEVEL15 + 40, 1);
        Files.write(file.toPath(), records.array());
        return file;
    }

    /** The cells of the level 15 row. */
    static List<String> level15() {
        List<String> out = new ArrayList<>();
        // Child 1 of the level table is taken as level 15's row, which is where the patched record
        // shows.
        ViewGroup row = (ViewGroup) ((ViewGroup) find("TableView2")).getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            // Only text cells are collected, so the indices the tests use count text cells and
            // skip any other view in the row.
            if (cell instanceof TextView) out.add(((TextView) cell).getText().toString());
        }
        return out;
    }

    @Test
    public void importedRecordsShowOnEveryPageAsCountsAndPercentages() throws Exception {
        toStats();
        assertTrue(texts().contains("You"));
        // no records yet: nothing to confirm
        importFile(recordsWithLevel15());

        step("tap:radio_levels");
        // Without percentages, cell 1 shows the 3 wins and cell 5 shows the 1 fourth as 25% of the
        // 4 games.
        assertEquals("3", level15().get(1));
        assertEquals("25%", level15().get(5));
        // The overall rate is 3 wins out of 3 + 1 games, which is 75%.
        assertEquals(activity.getString(R.string.win_rate) + " 75%", ((TextView) find("OverallPCT")).getText().toString());
        tapShown(find("CheckBox_Percentages"));
        assertTrue(((CheckBox) find("CheckBox_Percentages")).isChecked());
        // With percentages on, cell 0 gives the 4 games, and the wins and the fourth turn into 75%
        // and 25%.
        assertEquals("4", level15().get(0));
        assertEquals("75%", level15().get(1));
        assertEquals("25%", level15().get(4));

        step("tap:radio_against_characters");
        // On the against-characters page the percentages box exists but is not shown, and the
        // characters page shows it again.
        assertFalse(find("ButtonStatsHelp").getRootView().findViewById(StartGame.id("CheckBox_Percentages")).isShown());
        step("tap:radio_characters");
        assertTrue(find("CheckBox_Percentages").isShown());
        assertTrue(texts().contains("You"));
    }

    @Test
    public void exportedImportedAndResetRecordsReachTheFile() throws Exception {
        toStats();
        importFile(recordsWithLevel15());
        byte[] kept = Files.readAllBytes(new File(activity.getFilesDir(), "hearts-saverecords.save").toPath());
        // The import stores the picked file unchanged as hearts-saverecords.save, and a later
        // export returns those same bytes.
        assertArrayEquals(Files.readAllBytes(new File(activity.getCacheDir(), "mine.stats").toPath()), kept);
        assertArrayEquals(kept, Files.readAllBytes(export("again.stats").toPath()));

        step("menu:menuitem100");
        waitMs(300);
        // The reset item asks for confirmation first, and nothing is cleared until YesButton is
        // tapped.
        assertTrue(texts().contains(activity.getString(R.string.reset_question)));
        step("tap:YesButton");
        waitMs(300);
        // A level with no games shows "-" in its first cell.
        assertEquals("-", level15().get(0));
        byte[] reset = Files.readAllBytes(new File(activity.getFilesDir(), "hearts-saverecords.save").toPath());
        // The reset is written to the saved file as well, so level 15's wins field at 1181 reads
        // 0.
        assertEquals(0, ByteBuffer.wrap(reset).getInt(LEVEL15));
    }

    @Test
    public void badStatsFilesAreRefusedAndTheRecordsStay() throws Exception {
        toStats();
        importFile(recordsWithLevel15());
        step("tap:radio_levels");

        // not a stats file by its name
        File photo = new File(activity.getCacheDir(), "photo.png");
        // Three bytes under a .png name are refused straight away with import_error, without the
        // load confirmation that a .stats file gets below.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        importFile(photo);
        assertTrue(texts().contains(activity.getString(R.string.import_error)));
        step("tap:ContinueButton");

        // an export under another name is refused and writes nothing
        assertFalse(export("mine.txt").exists());
        assertTrue(texts().contains(activity.getString(R.string.wrong_file_type)));
        step("tap:ContinueButton");

        // an old record out of range: what was read of it is dropped again
        File bad = export("bad.stats");
        byte[] records = Files.readAllBytes(bad.toPath());
        // Offset 1 is the first old record, right after the version byte, and 1 + 12 is the
        // second. The -1 written there makes the old record out of range.
        ByteBuffer.wrap(records).putInt(1, 7).putInt(1 + 12, -1);
        Files.write(bad.toPath(), records);
        importFile(bad);
        // The name passes, so confirmation is asked first, and the bad record is only found while
        // reading after Yes.
        assertTrue(texts().contains(activity.getString(R.string.load_confirm)));
        step("tap:YesButton");
        waitMs(300);
        assertTrue(texts().contains(activity.getString(R.string.import_error)));
        step("tap:ContinueButton");
        // Leaving through the menu and opening the stats again rebuilds the screen from the saved
        // records.
        step("menu:menuitem1");
        waitMs(800);
        step("menu:menuitem9");
        waitMs(800);
        // Level 15 still shows its 4 games, so the refused file did not replace the records
        // imported earlier.
        assertEquals("4", level15().get(0));
        // The old-records page button stays hidden, which agrees with the partly read old records
        // having been dropped.
        assertFalse(find("radio_levels").getRootView().findViewById(StartGame.id("radio_legacy")).isShown());
    }
}
