package frontoffice.Database.Reporting.Customer.PowerCastStrom;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PCFormat {
	
	Workbook workbook=null;
	
	public PCFormat(Workbook workbook){
		this.workbook=workbook;
	}
	
	/**
	 * Returns the sheet at index. An existing sheet is renamed only if its name starts with "tab"
	 * in any case, and other names are kept. If no sheet exists there, unnamed sheets are appended
	 * up to index and the one at index is appended under name.
	 */
	public Sheet getOrCreateSheet(Workbook wb,int index,String name){
		Sheet s=null;
		
		if (wb.getNumberOfSheets()>index){
			s=wb.getSheetAt(index);
			
			// Wir überschreiben das sheet mit dem tab
			if (s.getSheetName()==null||s.getSheetName().toLowerCase().startsWith("tab")){
				wb.setSheetName(index, name);
			}
		}
		while (s==null){
			if (wb.getNumberOfSheets()==index) s=wb.createSheet(name);
			else wb.createSheet();
		}
		return s;
	}
	
	/**
	 * A new cell gets its own fresh style, so later border or fill changes stay on that cell. An
	 * existing cell keeps its style, which may be shared with other cells. The row must belong to
	 * the workbook given to the constructor.
	 */
	public Cell getOrCreateCell(Row row,int index){
		Cell c = row.getCell(index);

		if (c==null){
			c=row.createCell(index);
			CellStyle s = workbook.createCellStyle();
			c.setCellStyle(s);
		}
		
		return c;
	}
	
	// Randlinie zu einem Rechteck zeichnen
	// Zwei Szenarien
	// 1. Der Rahmen steht frei
	// 2. Im Rahmen steht ein Mengengerüst weswegen wir den Rahmen nur außen setzen
	//
	// Der Parameter Type steuert dies
	public void makeBorder(Sheet sheet, int rowStart,int rowEnd,int columStart,int columEnd,int type){
		CellStyle s=null;
		Row row=null;
		for (int r=rowStart;r<=rowEnd;r++){
			row=sheet.getRow(r);
			for (int c=columStart;c<=columEnd;c++){
				s=this.getOrCreateCell(row, c).getCellStyle();
				
				// genau die erste Spalte
				if (c==columStart){
					if (r==rowStart && r==rowEnd){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}else if (r==rowStart){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}else if (r==rowEnd){
						s.setBorderBottom(BorderStyle.MEDIUM);
						s.setBorderTop(BorderStyle.NONE);
					}else{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					// bei Type 0 wird nur der Außenrand gesetzt, sonst beide Seiten
					s.setBorderLeft(BorderStyle.MEDIUM);
					if (type==0)s.setBorderRight(BorderStyle.NONE);
					else s.setBorderRight(BorderStyle.MEDIUM);
				}else if (c==columEnd){
					if (r==rowStart && r==rowEnd){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}else if (r==rowStart){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}else if (r==rowEnd){
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}else{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					// bei Type 0 wird nur der Außenrand gesetzt, sonst beide Seiten
					if (type==0)s.setBorderLeft(BorderStyle.NONE);
					else s.setBorderLeft(BorderStyle.MEDIUM);
					s.setBorderRight(BorderStyle.MEDIUM);
				}else{
					if (r==rowStart && r==rowEnd){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}else if (r==rowStart){
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}else if (r==rowEnd){
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}else{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					if (type==0){
						s.setBorderLeft(BorderStyle.NONE);
						s.setBorderRight(BorderStyle.NONE);
					}else{
						s.setBorderLeft(BorderStyle.MEDIUM);
						s.setBorderRight(BorderStyle.MEDIUM);
					}
				}
			}
		}
	}
	
	/**
	 * Cells colFrom to colTill must already exist. The fill is changed on each cell's style
	 * object, so other cells sharing that style change too.
	 */
	public void setRowColor(Row row,int colFrom,int colTill,short color){
		Cell c=null;
		for (int i=colFrom;i<=colTill;i++){
			c=row.getCell(i);
			c.getCellStyle().setFillForegroundColor(color);
			c.getCellStyle().setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
	}
}
