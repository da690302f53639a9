/*
 * Builds PDF reports with iText for the active profile and writes them into
 * Constants.FILES_PDF_DIRECTORY. There are four reports: a two-column table of averages over fixed
 * periods, and lists of stored entries for one day, for a date range, or for a date range filtered
 * by entry type. Each public Export method creates the directory, builds the file name from the
 * profile name plus dates or a type code, opens a Document on a FileOutputStream, adds metadata
 * and hands the document to a private builder. That builder loads data and adds a single Paragraph
 * holding headings and a PdfPTable, and the document is then closed and the media scanner is asked
 * to index the file. Every export method is static but reads the static context, so a PDFExport
 * must be constructed before any export runs.
 */
package com.jalneren.diabeteslog.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class PDFExport {

	/**
	 * Shared by every static method and set only by the constructor, so it holds the Context
	 * passed most recently and stays null until a PDFExport is created.
	 */
	static Context context; 
	
	/**
	 * Font for every heading in the generated documents.
	 */
	private static Font catFont = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
	private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
			Font.NORMAL, BaseColor.RED);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
			Font.BOLD);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
			Font.BOLD);

	
	public PDFExport (Context _context) {
		context = _context;
	}
	
	/**
	 * Returns the output path, or null when writing failed.
	 */
	public static String ExportStats(Integer Entry_Type, Double Amount_Today, Double Amount_7Days, 
			Double Amount_30Days, Double Amount_60Days, Double Amount_90Days, String Units) 
	{
		Document document = null;
		String outputfile = "";
	    try {
	        document = new Document();
	        
	        File fileExternalDirectory = new File(Constants.FILES_PDF_DIRECTORY);
	        fileExternalDirectory.mkdirs();
	        
	        // The name is the profile name with spaces turned into underscores, then the
	        // entry_type_codes entry at the unshifted Entry_Type; an index outside that array
	        // throws, which lands in the catch and returns null.
	        outputfile = fileExternalDirectory + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") +
	        	"_averages_" + context.getResources().getStringArray(R.array.entry_type_codes)[Entry_Type] +
	        	".pdf";
	        
	        PdfWriter.getInstance(document, new FileOutputStream(outputfile));
	        document.open();
	        addMetaData(document);
	        
	        // type codes above glucose are shifted by one for the stats page
	        if (Entry_Type > Entry.ENTRY_TYPE_GLUCOSE) {
	        	Entry_Type++;
	        }
	        
	        // The builder receives the shifted index, so for types above glucose the heading label
	        // comes from a different array slot than the file name: if glucose is code g, input
	        // g+1 is named with slot g+1 but titled with slot g+2.
	        exportStats(document, Entry_Type, Amount_Today, Amount_7Days, Amount_30Days, Amount_60Days, Amount_90Days, Units);
	        
	        document.close();
	        
	    } catch (Exception e) {
	        // Any failure ends here, including stream errors and DocumentException; the broadcast
	        // below is skipped and null is returned.
	        e.printStackTrace();
	        return null;
	    }
	    
	    File file = new File (outputfile);
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
	    Uri uri = Uri.fromFile(file); 
	    intent.setData(uri); 
	    context.sendBroadcast(intent);	    
	   
	    return outputfile; 
	}
	
	/**
	 * Writes the entries of one type between two dates and returns the path. Unlike ExportStats, a
	 * failure is only printed: the broadcast still runs and the path built so far is returned,
	 * which is the empty string if the failure came before the name was set.
	 */
	public static String ExportEntries(Integer EntryType, Date StartDate, Date EndDate) 
	{
		Document document = null;
		String outputfile = "";
		
	    try {

	    	// Truncates both dates to midnight by mutating the caller's Date objects through the
	    	// deprecated java.util.Date setters.
	    	StartDate.setHours(0);
			StartDate.setMinutes(0);
			StartDate.setSeconds(0);
	    	EndDate.setHours(0);
			EndDate.setMinutes(0);
			EndDate.setSeconds(0);
	    	
	        document = new Document();
	        
	        File fileExternalDirectory = new File(Constants.FILES_PDF_DIRECTORY);
	        fileExternalDirectory.mkdirs();

	        // The pattern is profile_entries<start>_<end>.pdf with no type code, so exports of
	        // different types over the same dates share one path and the later one overwrites the
	        // earlier.
	        outputfile = fileExternalDirectory + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") +
		        "_entries" +
		        Utilities.formatDate(StartDate) + "_" + Utilities.formatDate(EndDate) +
		        ".pdf";
		        
	        PdfWriter.getInstance(document, new FileOutputStream(outputfile));
	        document.open();
	        addMetaData(document);
	        
	        exportEntries(document, StartDate, EndDate, EntryType);
	        
	        document.close();
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    File file = new File (outputfile);
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
	    Uri uri = Uri.fromFile(file); 
	    intent.setData(uri); 
	    context.sendBroadcast(intent);	    
	    
	    return outputfile;
	}

	/**
	 * Single-day variant: truncates TheDate to midnight in place, names the file after that one
	 * date and lists what Entries.LoadEntriesByDate returns for it; failure handling matches the
	 * typed range export.
	 */
	public static String ExportEntries(Date TheDate) 
	{
		Document document = null;
		String outputfile = "";
		
	    try {
	
	    	TheDate.setHours(0);
	    	TheDate.setMinutes(0);
	    	TheDate.setSeconds(0);
	    	
	        document = new Document();
	        
	        File fileExternalDirectory = new File(Constants.FILES_PDF_DIRECTORY);
	        fileExternalDirectory.mkdirs();
	
	        outputfile = fileExternalDirectory + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") +
		        "_entries" +
		        Utilities.formatDate(TheDate) +
		        ".pdf";
	        
	        PdfWriter.getInstance(document, new FileOutputStream(outputfile));
	        document.open();
	        addMetaData(document);
	        
	        exportEntries(document, TheDate);
	        
	        document.close();
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	     
	    File file = new File (outputfile);
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
	    Uri uri = Uri.fromFile(file); 
	    intent.setData(uri); 
	    context.sendBroadcast(intent);	    	    
	    
	    return outputfile;
	}

	/**
	 * Range variant with no type filter; it truncates both dates in place and handles failure like
	 * the other entry exports.
	 */
	public static String ExportEntries(Date StartDate, Date EndDate) 
	{
		Document document = null;
		String outputfile = "";
		
	    try {

	    	StartDate.setHours(0);
			StartDate.setMinutes(0);
			StartDate.setSeconds(0);
	    	EndDate.setHours(0);
			EndDate.setMinutes(0);
			EndDate.setSeconds(0);
	    	
	        document = new Document();
	        
	        File fileExternalDirectory = new File(Constants.FILES_PDF_DIRECTORY);
	        fileExternalDirectory.mkdirs();

	        // The name shows EndDate minus one day, treating EndDate as the day after the last one
	        // covered: start day 1 and end day 8 give a name ending day1_day7.
	        outputfile = fileExternalDirectory + "/" + Utilities.getActiveProfileName(context).replace(" ", "_") +
		        "_entries" +
		        Utilities.formatDate(StartDate) + "_" + Utilities.formatDate(Utilities.addDays(EndDate, -1)) +
		        ".pdf";
		        
	        PdfWriter.getInstance(document, new FileOutputStream(outputfile));
	        document.open();
	        addMetaData(document);
	        
	        exportEntriesByDateRange(document, StartDate, EndDate);
	        
	        document.close();
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    File file = new File (outputfile);
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
	    Uri uri = Uri.fromFile(file); 
	    intent.setData(uri); 
	    context.sendBroadcast(intent);	    
	    
	    return outputfile;
	}
	
	private static void addMetaData(Document document) {
		document.addAuthor("Example Software");
		document.addCreator("Example Software");
	}

	/**
	 * Renders the profile name and "<type code> <stats title>" headings, each followed by a blank
	 * line, then a full-width two-column table. The table pairs the today, 7, 30, 60 and 90 day
	 * labels, left-aligned, with their amounts, right-aligned. Entry_Type indexes entry_type_codes
	 * directly, so the caller must already have shifted it.
	 */
	private static void exportStats(Document document, Integer Entry_Type, 
			Double Amount_Today, Double Amount_7Days, Double Amount_30Days, Double Amount_60Days, Double Amount_90Days, 
			String Units)
			throws DocumentException {

		Paragraph preface = new Paragraph();
		
		preface.add(new Paragraph(Utilities.getActiveProfileName(context), catFont));
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(
				context.getResources().getStringArray(R.array.entry_type_codes)[Entry_Type] + " " + context.getResources().getString(R.string.mainmenu_stats), catFont));
		addEmptyLine(preface, 1);

		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);
		
		Integer sub_category;
		sub_category = 0;
		
		// Always two decimals, so 5.5 becomes "5.50" and 7 becomes "7.00"; the decimal separator
		// follows the default locale.
		DecimalFormat myFormatter = new DecimalFormat("0.00");
		
        PdfPCell cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.stats_today)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        // The value cell is the formatted amount, a space, then Units: 5.5 with units "mmol/L"
        // gives "5.50 mmol/L".
        cell = new PdfPCell(new Phrase(myFormatter.format(Amount_Today) + " " +Units));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.report_last7days)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(myFormatter.format(Amount_7Days) + " " +Units));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.report_last30days)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(myFormatter.format(Amount_30Days) + " " +Units));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.report_last60days)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(myFormatter.format(Amount_60Days) + " " +Units));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);

        cell = new PdfPCell(new Phrase(context.getResources().getString(R.string.report_last90days)));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(myFormatter.format(Amount_90Days) + " " +Units));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        
        // The table sits inside the preface, so the whole page reaches the document through the
        // single add call below.
        preface.add(table);
        
		document.add(preface);
	}

	/**
	 * Loads the active profile's entries of EntryType between the dates and renders them under
	 * three headings: the profile name, "<type code> <entries-for text>", and the long-format
	 * start and end dates.
	 */
	private static void exportEntries(Document document, Date StartDate, Date EndDate, Integer EntryType) 
			throws DocumentException {

		Entries entries = new Entries (context, Utilities.getActiveProfileId(context));
		entries.LoadEntriesByTypeAndDateRange(EntryType, StartDate, EndDate);
		
		Paragraph preface = new Paragraph();
		
		preface.add(new Paragraph(Utilities.getActiveProfileName(context), catFont));
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(
				context.getResources().getStringArray(R.array.entry_type_codes)[EntryType] + " " + 
				context.getResources().getString(R.string.pdf_entries_for), catFont));
		addEmptyLine(preface, 1);
		
		preface.add(new Paragraph(
				Utilities.formatFullDateLong(context, StartDate) + " - " + Utilities.formatFullDateLong(context, EndDate), catFont));
		addEmptyLine(preface, 1);

		// Four columns, and each entry fills exactly two rows: four cells, then an empty cell plus
		// a notes cell spanning three. Rows therefore always complete, and the notes sit under the
		// category, description and value columns.
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(100);
		
		for (Entry entry : entries.entries)
		{
	        // First row holds the modifiedDate timestamp, the category, the type label plus
	        // sub-category description, and the right-aligned value; borders are removed so the
	        // list reads as plain text.
	        PdfPCell cell = new PdfPCell(new Phrase(Utilities.formatDateTime(context, entry.modifiedDate)));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        cell = new PdfPCell(new Phrase(entry.getCategory()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        // entry_type_codes is indexed by each entry's own Entry_Type_Code, not by the
	        // requested EntryType.
	        cell = new PdfPCell(new Phrase(context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " " + 
	        		entry.getSubCategoryDescription()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.getValue()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        // Empty spacer under the timestamp column that opens the entry's second row.
	        cell = new PdfPCell();
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.Notes));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        // One spacer plus this three-column span makes 4 cells, which closes the row.
	        cell.setColspan(3);
	        table.addCell(cell);
	        
		}
		
        preface.add(table);
        
		document.add(preface);
	}

	/**
	 * Same two-row layout for the entries on one day, with "<entries-for text> <long date>" as the
	 * second heading.
	 */
	private static void exportEntries(Document document, Date TheDate) 
			throws DocumentException {

		Entries entries = new Entries (context, Utilities.getActiveProfileId(context));
		entries.LoadEntriesByDate(TheDate);
		
		Paragraph preface = new Paragraph();
		
		preface.add(new Paragraph(Utilities.getActiveProfileName(context), catFont));
		addEmptyLine(preface, 1);
		preface.add(new Paragraph(
				context.getResources().getString(R.string.pdf_entries_for) + " " + 
				Utilities.formatFullDateLong(context, TheDate), catFont));
		addEmptyLine(preface, 1);

		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(100);
		
		for (Entry entry : entries.entries)
		{
	        PdfPCell cell = new PdfPCell(new Phrase(Utilities.formatDateTime(context, entry.modifiedDate)));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        cell = new PdfPCell(new Phrase(entry.getCategory()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        cell = new PdfPCell(new Phrase(context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " " + 
	        		entry.getSubCategoryDescription()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.getValue()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell();
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.Notes));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        cell.setColspan(3);
	        table.addCell(cell);
	        
		}
		
        preface.add(table);

		// Two blank lines follow the table only when at least one entry was loaded.
		if (entries.entries.length > 0)
		{
			addEmptyLine(preface, 2);
		}
		
		document.add(preface);
	}

	/**
	 * Same layout for entries of all types between the dates, loaded with LoadEntriesByDateRange.
	 */
	private static void exportEntriesByDateRange(Document document, Date StartDate, Date EndDate) 
			throws DocumentException {

		Entries entries = new Entries (context, Utilities.getActiveProfileId(context));
		entries.LoadEntriesByDateRange(StartDate, EndDate);
		
		Paragraph preface = new Paragraph();
		
		preface.add(new Paragraph(Utilities.getActiveProfileName(context), catFont));
		addEmptyLine(preface, 1);
		// The heading joins the short start and end dates with an underscore and uses EndDate as
		// passed, without the one-day adjustment applied to the file name.
		preface.add(new Paragraph(
				context.getResources().getString(R.string.pdf_entries_for) + " " + 
				Utilities.formatDate(StartDate) + "_" +
		        Utilities.formatDate(EndDate), catFont));
		addEmptyLine(preface, 1);

		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(100);
		
		for (Entry entry : entries.entries)
		{
	        PdfPCell cell = new PdfPCell(new Phrase(Utilities.formatDateTime(context, entry.modifiedDate)));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        cell = new PdfPCell(new Phrase(entry.getCategory()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);

	        cell = new PdfPCell(new Phrase(context.getResources().getStringArray(R.array.entry_type_codes)[entry.Entry_Type_Code] + " " + 
	        		entry.getSubCategoryDescription()));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.getValue()));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell();
	        cell.setBorder(Rectangle.NO_BORDER);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Phrase(entry.Notes));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorder(Rectangle.NO_BORDER);
	        cell.setColspan(3);
	        table.addCell(cell);
	        
		}
		
        preface.add(table);

		if (entries.entries.length > 0)
		{
			addEmptyLine(preface, 2);
		}
		
		document.add(preface);
	}


	private static void createList(Section subCatPart) {
		List list = new List(true, false, 10);
		list.add(new ListItem("First point"));
		list.add(new ListItem("Second point"));
		list.add(new ListItem("Third point"));
		subCatPart.add(list);
	}

	/**
	 * Appends number single-space paragraphs as blank lines; zero or a negative count adds
	 * nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}    
}
