/*
 * Holds the fixed external-storage folders for backup, PDF and CSV files, each ending in a slash,
 * and three int codes numbered 0 to 2.
 */
package com.jalneren.diabeteslog.classes;

public class Constants {
    public static final String FILES_BACKUP_DIRECTORY = "/sdcard/diabeteslog/backup/";
    public static final String  FILES_PDF_DIRECTORY = "/sdcard/diabeteslog/pdf/";
    public static final String  FILES_CSV_DIRECTORY = "/sdcard/diabeteslog/csv/";

    public static final int LOG_SUMMARY = 0;
    public static final int LOG_CALENDAR = 1;
    public static final int LOG_ENTRIES = 2;
}
