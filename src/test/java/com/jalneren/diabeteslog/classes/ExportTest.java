/*
 * Checks, under Robolectric, the exports of one profile's entries: CSV and PDF files for a date
 * range, the stats exports, and a CSV backup that is read back in as a new profile. setUp saves
 * the profile and four entries, two inside the range used and one just outside each end, so the
 * range tests can see what gets dropped. Each test constructs the export class with the context,
 * discarding the object, before calling its static methods, and keeps the file it makes in written
 * so tearDown can delete it.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.jalneren.diabeteslog.classes.DataLayerTest.at;
import static com.jalneren.diabeteslog.classes.DataLayerTest.entry;
import static com.jalneren.diabeteslog.classes.DataLayerTest.notes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The exports write under /sdcard/diabeteslog/ as the app does; each test removes its file. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    Context context;
    /**
     * JUnit builds a new instance for each test, so this is null unless the test under way made a
     * file.
     */
    File written;
    Profile p;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        p = new Profile(context);
        p.First_Name = "Ann";
        p.Last_Name = "Lee";
        // The name is saved because the export file names are built from it, as the expected
        // Ann_Lee_ prefix shows.
        p.Update();
        entry(context, p, Entry.ENTRY_TYPE_GLUCOSE, 5.5, at(10, 7, 0), "fasting");
        entry(context, p, Entry.ENTRY_TYPE_CARBOHYDRATES, 45.0, at(11, 12, 0), "lunch");
        // One reading at 07:00 on the day the range ends and one at 23:00 on the day before it
        // starts; neither may show up in the range exports.
        entry(context, p, Entry.ENTRY_TYPE_GLUCOSE, 6.0, at(12, 7, 0), "after range");
        entry(context, p, Entry.ENTRY_TYPE_GLUCOSE, 6.0, at(9, 23, 0), "before range");
    }

    @After
    public void tearDown() {
        if (written != null)
            written.delete();
    }

    @Test
    public void csvExportWritesTheRangesEntries() throws Exception {
        new CSVExport(context);
        // The range runs from midnight of the 10th to midnight of the 12th, yet the expected name
        // ends with 11-Mar-2024, the last day the range covers.
        written = new File(CSVExport.ExportEntries(at(10, 0, 0), at(12, 0, 0)));
        assertEquals(new File(Constants.FILES_CSV_DIRECTORY, "Ann_Lee_entries10-Mar-2024_11-Mar-2024.csv"), written);

        // Rows end with CRLF, so splitting on it gives one string per row; a count of 2 for two
        // entries means the file has no header row.
        String[] rows = new String(Files.readAllBytes(written.toPath()), "UTF-8").split("\r\n");
        assertEquals(2, rows.length);
        // Newest first: the lunch entry from the 11th comes before the fasting one from the 10th;
        // values have two decimals followed by a space, and the note is the last quoted field.
        assertTrue(rows[0], rows[0].contains("\"45.00 ") && rows[0].endsWith("\"lunch\""));
        assertTrue(rows[1], rows[1].contains("\"5.50 ") && rows[1].endsWith("\"fasting\""));
    }

    @Test
    public void csvExportDoublesTheQuotesOfANote() throws Exception {
        entry(context, p, Entry.ENTRY_TYPE_GLUCOSE, 5.0, at(13, 8, 0), "a \"high\" one");
        new CSVExport(context);
        // Only a start is given, and the new entry is the latest, so its note must end the file: a
        // "high" one is written as "a ""high"" one".
        written = new File(CSVExport.ExportEntries(at(13, 0, 0)));
        String csv = new String(Files.readAllBytes(written.toPath()), "UTF-8");
        assertTrue(csv, csv.endsWith(",\"a \"\"high\"\" one\"\r\n"));
    }

    @Test
    public void aStatsPdfThatCannotBeWrittenGivesNoPath() {
        // A slash in the first name goes into the file name, so the PDF's path names a directory
        // that does not exist and ExportStats must return null rather than a path.
        p.First_Name = "Ann/Bo";
        p.Update();
        new PDFExport(context);
        assertNull(PDFExport.ExportStats(0, 5.5, 6.0, 6.1, 6.2, 6.3, "mmol/L"));
    }

    @Test
    public void statsCsvExportGivesThePathOfItsFile() {
        new CSVExport(context);
        written = new File(CSVExport.ExportStats(0, 5.5, 6.0, 6.1, 6.2, 6.3, "mmol/L"));
        assertTrue(written.getPath(), written.isFile());
    }

    @Test
    public void backupKeepsAMedicationEntrysType() {
        Medication_Type insulin = new Medication_Type(context);
        insulin.Description = "Insulin";
        insulin.Update();
        Entry dose = new Entry(context);
        dose.Profile_Id = p.Profile_Id;
        dose.Entry_Type_Code = Entry.ENTRY_TYPE_MEDICATION;
        dose.Value = 10.0;
        dose.Category_Code = 1;
        // The code the saved medication type received, so the test can tell whether the import
        // keeps it rather than dropping or remapping it.
        dose.Sub_Type_Code = insulin.Medication_Type_Code;
        dose.modifiedDate = at(10, 8, 0);
        dose.Notes = "dose";
        dose.Update();

        ImportExport backup = new ImportExport(context);
        written = new File(backup.ExportToCSV(p.Profile_Id));
        // ImportFromCSV gets only the file name of the backup, not its full path.
        assertTrue(backup.ImportFromCSV(written.getName()));

        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        // The import adds a profile instead of overwriting p; the test takes the last loaded
        // profile as that copy.
        Entries imported = new Entries(context, profiles.profiles[profiles.profiles.length - 1].Profile_Id);
        imported.LoadEntries(Entry.ENTRY_TYPE_MEDICATION);
        assertEquals(1, imported.entries.length);
        assertEquals(insulin.Medication_Type_Code, imported.entries[0].Sub_Type_Code);
    }

    @Test
    public void backupKeepsNotesWithLineBreaks() {
        p.Notes = "allergies:\npenicillin";
        p.Update();
        // A real line break plus a literal backslash followed by n: an export that wrote line
        // breaks as \n escapes would read both back the same and fail.
        entry(context, p, Entry.ENTRY_TYPE_NOTE, 0.0, at(13, 8, 0), "first\nsecond \\n");
        ImportExport backup = new ImportExport(context);
        written = new File(backup.ExportToCSV(p.Profile_Id));
        assertTrue(backup.ImportFromCSV(written.getName()));

        Profiles profiles = new Profiles(context);
        profiles.LoadProfiles();
        Profile copy = profiles.profiles[profiles.profiles.length - 1];
        assertEquals(p.Notes, copy.Notes);
        Entries imported = new Entries(context, copy.Profile_Id);
        imported.LoadEntries(Entry.ENTRY_TYPE_NOTE);
        assertEquals("first\nsecond \\n", notes(imported));
    }

    @Test
    public void pdfExportWritesAFile() throws Exception {
        new PDFExport(context);
        written = new File(PDFExport.ExportEntries(at(10, 0, 0), at(12, 0, 0)));
        assertEquals(new File(Constants.FILES_PDF_DIRECTORY, "Ann_Lee_entries10-Mar-2024_11-Mar-2024.pdf"), written);
        // Only page 1 is read; the two entries in range fit on it.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(written.getPath()), 1);
        assertTrue(text, text.contains("lunch") && text.contains("fasting"));
        // Same newest-first order as the CSV, and neither out-of-range note, both containing
        // "range", may appear.
        assertTrue(text, text.indexOf("lunch") < text.indexOf("fasting") && !text.contains("range"));
    }
}
