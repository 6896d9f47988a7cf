/*
 * Exports a Billing to an Excel workbook through the JXL library, with one sheet for each medium
 * that billing.mediums() returns. Each sheet gets a header row, then one row per billing source of
 * that medium, then two sum rows taken from the billing's per-medium totals. The same three cell
 * formats are used on every sheet. The workbook is written to the file only after all sheets are
 * filled, and then it is closed.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.Measure.Medium;

import java.io.File;
import java.util.Date;

import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class BillingExcelReport {

	static BillingExcelReport billingExcelReport = null;
	
	/**
	 * The private constructor keeps callers on the static writeAllExcel method.
	 */
	private BillingExcelReport() {}
	
	// Writes one sheet per medium with all billing sources and the sums
	public static void writeAllExcel(Billing billing, File file) throws Exception
	{
		WritableWorkbook workbook = null;
        WritableSheet sheet = null;
        int index = 0;
        workbook = Workbook.createWorkbook(file);
        jxl.write.Number n = null;
        DateTime dt = null;
        // cf is used for text cells, cf2 for numbers in float format and cf3 for date cells.
        WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
        WritableCellFormat cf = new WritableCellFormat(wf);
        WritableCellFormat cf2 = new WritableCellFormat(NumberFormats.FLOAT);
        WritableCellFormat cf3 = new WritableCellFormat(DateFormats.FORMAT9);
        cf.setWrap(false);
        
        Label l = null;
        int row = 0, col = 0;

		for (Medium medium : billing.mediums())
        {
        	// Each sheet is named after its medium and placed at index 0, 1, 2 and so on, in the
        	// order that mediums() yields them.
        	sheet = workbook.createSheet(medium.getName(), index++);
            
            // Widths are given in characters. Columns 0 and 14 keep the default width, and columns
            // 4 to 13 all get 13.
            sheet.setColumnView(1, 30);
            sheet.setColumnView(2, 16);
            sheet.setColumnView(3, 16);
            for(int k = 4; k < 14; k++)
            {
            	sheet.setColumnView(k, 13);
            }
            // Row and column are reset for each sheet, so every header starts at cell A1 and spans
            // 15 columns, 0 to 14.
            row = 0;           
            col = 0; 
            l = new Label(col++, row, "Status", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Objekt", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Von", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Bis", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Typ", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Verbrauch HT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Verbrauch NT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Preis HT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Preis NT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Preis ges. HT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Preis ges. NT", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Mwst. [%]", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Anteil [%]", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Z\u00e4hler Start", cf);
            sheet.addCell(l);
            l = new Label(col++, row, "Z\u00e4hler Ende", cf);
            sheet.addCell(l);
            
            // Each source takes the next row in the order billingSources(medium) yields it. If a
            // medium has no sources, the sum rows start directly at row 1.
            for(BillingSource source: billing.billingSources(medium))
            {
                row++;
                col = 0;
                l = new Label(col++, row, source.getErrorText(), cf);
                sheet.addCell(l);
                l = new Label(col++, row, source.getObjectName(), cf);
                sheet.addCell(l);
                // From and till times are epoch milliseconds, turned into Date cells with the date
                // format.
                dt = new DateTime(col++, row, new Date(source.getFromTime()), cf3);
                sheet.addCell(dt);
                dt = new DateTime(col++, row, new Date(source.getTillTime()), cf3);
                sheet.addCell(dt);
                l = new Label(col++, row, source.getTypeText(), cf);
                sheet.addCell(l);
                n = new jxl.write.Number(col++, row, source.getValueHT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getValueNT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getCostHT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getCostNT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getPriceHT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getPriceNT(), cf2);
                sheet.addCell(n);
                n = new jxl.write.Number(col++, row, source.getTax(), cf2);
                sheet.addCell(n);
                // The share is held as a fraction and shown as a percent, so 0.25 becomes 25.
                n = new jxl.write.Number(col++, row, source.getFactor() * 100, cf2);
                sheet.addCell(n);
                // A meter reading needs both the data set and the channel. Otherwise an empty
                // label fills the cell, and col still advances, so the end reading stays in column
                // 14.
                if(source.getFromDataSet() != null && source.getChannel() != null)
                {
                	// The start reading is the corrected value of the source's channel number in
                	// the starting data set.
                	n = new jxl.write.Number(col++, row, source.getFromDataSet().getChannelData(source.getChannel().getChannelNr()).getCorrectedValue(), cf2);
                	sheet.addCell(n);
                }
                else
                {
                	l = new Label(col++, row, "", cf);
                	sheet.addCell(l);
                }
                if(source.getTillDataSet() != null && source.getChannel() != null)
                {
                	n = new jxl.write.Number(col++, row, source.getTillDataSet().getChannelData(source.getChannel().getChannelNr()).getCorrectedValue(), cf2);
                	sheet.addCell(n);
                }
                else
                {
                	l = new Label(col++, row, "", cf);
                	sheet.addCell(l);
                }
            }
            // The first sum row puts the consumption sums under columns 5 and 6 and the price sums
            // under columns 9 and 10, in line with the source rows.
            row++;
            l = new Label(4, row, "Summe:", cf);
            sheet.addCell(l);
            n = new jxl.write.Number(5, row, billing.getValueHTCalc(medium), cf2);
            sheet.addCell(n);
            n = new jxl.write.Number(6, row, billing.getValueNTCalc(medium), cf2);
            sheet.addCell(n);
            n = new jxl.write.Number(9, row, billing.getPriceHTCalc(medium), cf2);
            sheet.addCell(n);
            n = new jxl.write.Number(10, row, billing.getPriceNTCalc(medium), cf2);
            sheet.addCell(n);
                                  
            // The second row adds HT and NT, so 120 + 80 gives 200 in column 6; the combined price
            // goes in column 10.
            row++;
            l = new Label(4, row, "Summe", cf);
            sheet.addCell(l);
            l = new Label(5, row, "gesammt:", cf);
            sheet.addCell(l);
            n = new jxl.write.Number(6, row, billing.getValueHTCalc(medium) + billing.getValueNTCalc(medium), cf2);
            sheet.addCell(n);
            n = new jxl.write.Number(10, row, billing.getPriceHTCalc(medium) + billing.getPriceNTCalc(medium), cf2);
            sheet.addCell(n);
        }		
		// The cells reach the file through write(); close() follows to finish the workbook.
		workbook.write();
        workbook.close();
	}

	public static void main(String[] args) 
	{
	}
}
