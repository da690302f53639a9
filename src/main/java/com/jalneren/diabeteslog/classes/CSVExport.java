/*
 * Writes CSV files for the active profile into the fixed CSV folder, then asks the media scanner
 * to index each file it produced. One method writes five averages that the caller passes in. Three
 * overloads load rows through Entries (by type and date range, by one day, or by date range) and
 * write one quoted row per entry. All methods are static but read the context field that the
 * constructor sets, so an instance must be created before any export runs. Each method returns the
 * path it wrote to.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.itextpdf.text.Document;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CSVExport {
    /**
     * Shared by every static method and replaced each time a new CSVExport is constructed, so the
     * most recent constructor's context is the one used.
     */
    static Context context;
    public CSVExport(Context ctx) {
        context = ctx;
    }

    /**
     * Writes five label/value rows, one per averaging window, each value followed by measure_type.
     * type_code indexes R.array.entry_type_codes, so it must lie inside that array. Returns the
     * file's full path, or null when the file could not be written.
     */
    public static  String ExportStats(Integer type_code, Double todayAvg, Double last7Avg, Double last30Avg, Double last60Avg, Double last90Avg, String measure_type) {
        String path = "";
        try {
            Document pdf = new Document();
            File dir = new File(Constants.FILES_CSV_DIRECTORY);
            dir.mkdirs();

            // The bare file name is the profile name with spaces turned into underscores, then
            // "_averages", then the type's code string, so each profile and type pair maps to one
            // averages file.
            path = Utilities.getActiveProfileName(context).replace(" ", "_") + "_averages" + context.getResources().getStringArray(R.array.entry_type_codes)[type_code] + ".csv";
            File file = new File(dir, path);
            // Swaps the bare name for the full path, which is both the return value and the file
            // the media scan is asked to index.
            path = file.getPath();
            // createNewFile does nothing when the file already exists, and FileWriter then
            // truncates it, so a repeat export replaces the old contents.
            file.createNewFile();
            FileWriter writer = new FileWriter(file);
            // Each row is two quoted fields ending in CRLF; the Double is joined by string
            // concatenation, so a null average is written as the text null.
            writer.write("\"" + context.getResources().getString(R.string.stats_today) + "\",\"" + todayAvg + " " + measure_type + "\"\r\n");
            writer.write("\"" + context.getResources().getString(R.string.report_last7days) + "\",\"" + last7Avg + " "+ measure_type + "\"\r\n");
            writer.write("\"" + context.getResources().getString(R.string.report_last30days) + "\",\"" + last30Avg + " " + measure_type + "\"\r\n");
            writer.write("\"" + context.getResources().getString(R.string.report_last60days) + "\",\"" + last60Avg + " " + measure_type + "\"\r\n");
            writer.write("\"" + context.getResources().getString(R.string.report_last90days) + "\",\"" + last90Avg + " " + measure_type + "\"\r\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the media-scan broadcast below, so callers must check for null
            // before using the path.
            return null;
        }
        File imagefile = new File(path);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the system media scanner to index
        // the new file so other apps can see it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagefile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return path;
    }

    /**
     * Exports entries of one type for the active profile over the range that
     * LoadEntriesByTypeAndDateRange queries; the full path is built only after the writer closes.
     */
    public static  String ExportEntries(Integer entry_type, Date startDate, Date endDate) {
        String path = "";

        try {
            // These setters change the caller's Date objects in place, moving both to the start of
            // their day before they name the file and bound the query.
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            endDate.setHours(0);
            endDate.setMinutes(0);
            endDate.setSeconds(0);
            File dir = new File(Constants.FILES_CSV_DIRECTORY);

            dir.mkdirs();

            // Both formatted dates go into the bare name, so two exports of the same profile and
            // range overwrite one another.
            path = Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(startDate) + "_" + Utilities.formatDate(endDate) + ".csv";
            // Entries is built for the active profile, the same profile whose name labels the
            // file.
            Entries entries = new Entries(context, Utilities.getActiveProfileId(context));
            entries.LoadEntriesByTypeAndDateRange(entry_type, startDate, endDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
            File file = new File(dir, path);
            file.createNewFile();
            FileWriter writer = new FileWriter(file);
            // When no rows match, entries.entries stays an empty array, so the file is created but
            // left empty.
            for(Entry entry : entries.entries)
            {
                // Writes one row per entry: modified time, category, type code with sub-category,
                // value and notes. A quote inside a note is doubled, so the note stays one field.
                writer.write("\"" + Utilities.formatDateTime(context, entry.modifiedDate ) + "\",\"" + entry.getCategory() + "\",\""
                        + context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " "  + entry.getSubCategoryDescription() + "\",\"" + entry.getValue() + "\",\""
                        + entry.Notes.replace("\"", "\"\"") + "\"\r\n");
            }
            writer.flush();
            writer.close();
            // Rebuilds the full path from dir and the same name used above; File drops the folder
            // constant's trailing slash, so the result matches the written file's path.
            path = dir + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(startDate) + "_" + Utilities.formatDate(endDate) + ".csv";
        } catch (Exception e) {
            // Unlike ExportStats, this catch does not return, so the broadcast below still runs
            // with path as it stood when the exception was thrown.
            e.printStackTrace();
        }
        File imagefile = new File(path);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagefile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return path;
    }

    /**
     * Exports every entry type of the active profile for one day; LoadEntriesByDate reads a
     * 24-hour window starting at the truncated exDate.
     */
    public static  String ExportEntries(Date exDate) {
        String path = "";

        try {
            exDate.setHours(0);
            exDate.setMinutes(0);
            exDate.setSeconds(0);
            File dir = new File(Constants.FILES_CSV_DIRECTORY);

            dir.mkdirs();

            // Only one date appears in the name, so exporting the same day again replaces the
            // earlier file.
            path = Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(exDate) + ".csv";
            Entries entries = new Entries(context, Utilities.getActiveProfileId(context));
            entries.LoadEntriesByDate(exDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
            File file = new File(dir, path);
            file.createNewFile();
            FileWriter writer = new FileWriter(file);
            for(Entry entry : entries.entries)
            {
                // Uses the same row layout as the typed export: modified time, category, type code
                // with sub-category, value, and notes with quotes doubled.
                writer.write("\"" + Utilities.formatDateTime(context, entry.modifiedDate ) + "\",\"" + entry.getCategory() + "\",\""
                        + context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " "  + entry.getSubCategoryDescription() + "\",\"" + entry.getValue() + "\",\""
                        + entry.Notes.replace("\"", "\"\"") + "\"\r\n");
            }
            writer.flush();
            writer.close();
            path = dir + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(exDate) + ".csv";
        } catch (Exception e) {
            e.printStackTrace();
        }
        File imagefile = new File(path);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagefile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return path;
    }

    /**
     * Exports all entry types of the active profile from startDate to endDate, naming the file
     * with the day before endDate as the last day.
     */
    public static  String ExportEntries(Date startDate, Date endDate) {
        String path = "";

        try {
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            endDate.setHours(0);
            endDate.setMinutes(0);
            endDate.setSeconds(0);
            File dir = new File(Constants.FILES_CSV_DIRECTORY);

            dir.mkdirs();

            // Example: a range from day 1 to the start of day 8 is named with day 1 and day 7,
            // because addDays(endDate, -1) is applied only to the name.
            path = Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(startDate) + "_" + Utilities.formatDate(Utilities.addDays(endDate, -1)) + ".csv";
            Entries entries = new Entries(context, Utilities.getActiveProfileId(context));
            // The query gets the unshifted endDate, while the file name uses the day before it.
            entries.LoadEntriesByDateRange(startDate, endDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
            File file = new File(dir, path);
            file.createNewFile();
            FileWriter writer = new FileWriter(file);
            for(Entry entry : entries.entries)
            {
                writer.write("\"" + Utilities.formatDateTime(context, entry.modifiedDate ) + "\",\"" + entry.getCategory() + "\",\""
                        + context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " "  + entry.getSubCategoryDescription() + "\",\"" + entry.getValue() + "\",\""
                        + entry.Notes.replace("\"", "\"\"") + "\"\r\n");
            }
            writer.flush();
            writer.close();
            // Must repeat the same addDays(endDate, -1) as the bare name above, or the returned
            // path would not match the file written.
            path = dir + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") + "_entries" + Utilities.formatDate(startDate) + "_" + Utilities.formatDate(Utilities.addDays(endDate, -1)) + ".csv";
        } catch (Exception e) {
            e.printStackTrace();
        }
        File imagefile = new File(path);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imagefile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return path;
    }
}
