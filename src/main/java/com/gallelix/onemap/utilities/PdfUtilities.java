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
import com.gallelix.onemap.objectmodel.PropertyData;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PdfUtilities {
	private static String FILE = "";

	/**
	 * Writes the property ("buy") or rental ("rent") rows as a numbered table to a timestamped PDF
	 * on external storage. The title is the project for "api" (one property's records) and the
	 * list's name for "user" (the saved list). Failures are shown as a toast, never thrown.
	 */
	public static void createPdf(ArrayList<PropertyData> list, String queryType, String project, String source) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		boolean buy = queryType.equals("buy");

		FILE = "/storage/emulated/0/" + (buy ? "PropertyList_" : "RentalList_") + currentDateandTime + ".pdf";
		try {
			Document document = new Document(PageSize.LETTER.rotate());
			PdfWriter.getInstance(document, new FileOutputStream(FILE));
			document.open();

			String title = source.equals("api") ? project : (buy ? "Property List" : "Rental List");
			createPropertyTable(document, list, buy, title);

			document.close();

			Toast.makeText(AppUtilities.getContext(), "Converting to PDF done.\nSaved to: " + FILE,
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			AppUtilities.showToast("Convert PDF Error");
			e.printStackTrace();
		}
	}

	/**
	 * The title, the header row, then one row per item numbered from 1, with the columns of the
	 * property (buy) or rental table on screen. A room count of 0 is shown as "-", as on screen.
	 */
	private static void createPropertyTable(Document document, ArrayList<PropertyData> list, boolean buy,
			String title) throws BadElementException {
		Paragraph para = new Paragraph(title);
		BizPdfUtilities.addEmptyLine(para, 1);

		String[] header = buy
				? new String[] { "No.", "Project", "Type", "Tenure", "Lease Start", "Level", "Area", "Price", "Date" }
				: new String[] { "No.", "Project", "Type", "Room", "Area Range", "Monthly Rent", "Start Date" };
		PdfPTable table = new PdfPTable(header.length);

		// HEADER ROW
		for (String h : header) {
			PdfPCell c = new PdfPCell(new Phrase(h));
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(c);
		}
		// DATA ROW
		int i = 1;
		for (PropertyData pd : list) {
			table.addCell(String.valueOf(i));
			table.addCell(pd.getProject());
			table.addCell(pd.getType());
			if (buy) {
				table.addCell(pd.getTenure());
				table.addCell(pd.getLease());
				table.addCell(pd.getFloor());
				table.addCell(pd.getArea());
				table.addCell(pd.getPrice());
			} else {
				table.addCell(pd.getRoom() == 0 ? "-" : String.valueOf(pd.getRoom()));
				table.addCell(pd.getArea());
				table.addCell(pd.getPrice());
			}
			table.addCell(pd.getDate());
			i++;
		}

		para.add(table);
		try {
			document.add(para);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
