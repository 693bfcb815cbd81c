/*
 * Exports a list of BizData records to a landscape Letter PDF under /storage/emulated/0, named
 * with the current timestamp. createPdf opens the document and hands it to createBizTable, which
 * builds a three-column table (row number, name, status) inside a paragraph and adds it. createPdf
 * then closes the document and shows a toast with the saved path, or an error toast if any step
 * throws.
 */
package com.gallelix.onemap.utilities;

import android.widget.Toast;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.gallelix.onemap.objectmodel.BizData;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BizPdfUtilities {
	/**
	 * Holds the path of the most recent export; createPdf overwrites it on each call before
	 * opening the stream.
	 */
	private static String FILE = "";
	
	public static void createPdf(ArrayList<BizData> bizList) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    String currentDateandTime = sdf.format(new Date());
	    
	    // The timestamp has one-second resolution, so two exports in the same second get the same
	    // name, and FileOutputStream replaces the earlier file.
	    FILE = "/storage/emulated/0/BizList_" + currentDateandTime + ".pdf";
		try {
			Document document = new Document(PageSize.LETTER.rotate());
			PdfWriter.getInstance(document, new FileOutputStream(FILE));
			// The document must be open before createBizTable adds content to it.
			document.open();
			
			createBizTable(document, bizList);

			// Closing finishes the PDF; a failure here also lands in the catch below.
			document.close();
			
			Toast.makeText(AppUtilities.getContext(), "Converting to PDF done.\nSaved to: /storage/emulated/0/BizList_"
					+ currentDateandTime + ".pdf", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Catches stream, iText and RuntimeException failures alike, including the one
			// createBizTable rethrows, and shows one generic message.
			AppUtilities.showToast("Convert PDF Error");
			e.printStackTrace();
		}
	}
	
	private static void createBizTable(Document document, ArrayList<BizData> bizList) throws BadElementException {
		Paragraph bizParaTile = new Paragraph();
		addEmptyLine(bizParaTile, 1);

		// Cells fill the table left to right, so every three addCell calls form one row.
		PdfPTable table = new PdfPTable(3);

		// HEADER ROW
		int i = 1;
		PdfPCell c1 = new PdfPCell(new Phrase("No."));
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(c1);
		PdfPCell c11 = new PdfPCell(new Phrase("Name"));
		c11.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(c11);
		PdfPCell c12 = new PdfPCell(new Phrase("Status"));
		c12.setHorizontalAlignment(Element.ALIGN_CENTER);
		table.addCell(c12);
		// DATA ROW
		
		for (BizData biz : bizList) {
			// Numbering starts at 1 from i above; an empty list yields a table with only the
			// header row.
			table.addCell(String.valueOf(i));
			table.addCell(biz.getName());
			table.addCell(biz.getStatus());
			i++;
		}
		
		bizParaTile.add(table);
		// A DocumentException here is passed on, so createPdf shows the error toast instead of
		// the success toast.
		try {
			document.add(bizParaTile);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends number blank-line paragraphs; zero or a negative count adds nothing.
	 */
	static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}
}
