/*
 * Helpers that shape an Apache POI workbook: fetching or adding sheets by position, creating
 * missing cells, drawing medium borders around a block of cells and filling ranges of a row with a
 * colour. Cells created here each get a fresh style, so the border and fill edits that follow
 * change only that cell.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PCFormat {
    Workbook workbook=null;
	public PCFormat(Workbook workbook)
	{
		this.workbook=workbook;
	}
	/**
	 * Reuses the sheet at index and renames it only when its name is null or starts with "tab" in
	 * any case; otherwise it adds default sheets until the index exists. Example: with one sheet
	 * and index 3, two unnamed sheets are added, then the named one lands at position 3.
	 */
	public Sheet getOrCreateSheet(Workbook wb,int index,String name)
	{
		Sheet sheet=null;
		
		if(wb.getNumberOfSheets()>index)
		{
			sheet=wb.getSheetAt(index);
			if(sheet.getSheetName()==null || sheet.getSheetName().toLowerCase().startsWith("tab"))
			{
				wb.setSheetName(index,name);
			}
		}
		

		while(sheet==null)
		{
			if(wb.getNumberOfSheets()==index)
				sheet=wb.createSheet(name);
			else
				wb.createSheet();
		}
		return sheet;
	}
	public Cell getOrCreateCell(Row row, int index) {
	    Cell cell = row.getCell(index);
	    if (cell == null) {
	      cell = row.createCell(index);
	      // A new style per new cell keeps later border and colour changes from spreading to other
	      // cells.
	      CellStyle s=workbook.createCellStyle();
	      cell.setCellStyle(s);
	    }
	    return cell;
	  }
	/**
	 * Draws a medium frame around rows rowStart to rowEnd and columns columStart to columEnd, all
	 * inclusive. With type 0 only the outer box is drawn; any other type also puts medium left and
	 * right edges on every cell. Rows must already exist, since they are read with getRow and not
	 * created.
	 */
	public void makeBorder(Sheet sheet,int rowStart,int rowEnd,int columStart,int columEnd,int type)
	{
		CellStyle s=null;
		Row row=null;
		for(int r=rowStart;r<=rowEnd;r++)
		{
			row=sheet.getRow(r);
			for(int i=columStart;i<=columEnd;i++)
			{
				Cell cell=getOrCreateCell(row,i);
				s=cell.getCellStyle();
				if(i==columStart)
				{
					if(r==rowStart && r==rowEnd)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}
					else if(r==rowStart)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}
					else if(r==rowEnd)
					{
						s.setBorderBottom(BorderStyle.MEDIUM);
						s.setBorderTop(BorderStyle.NONE);
					}
					else
					{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					s.setBorderLeft(BorderStyle.MEDIUM);
					if(type==0)
					{
					  s.setBorderRight(BorderStyle.NONE);	
					}
					else
					{
					   s.setBorderRight(BorderStyle.MEDIUM);
					}
				}
				else if(i==columEnd)
				{
					if(r==rowStart && r==rowEnd)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}
					else if(r==rowStart)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}
					else if(r==rowEnd)
					{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}
					else
					{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					if(type==0)
					{
					  s.setBorderLeft(BorderStyle.NONE);	
					}
					else
					{
					   s.setBorderLeft(BorderStyle.MEDIUM);
					}
					s.setBorderRight(BorderStyle.MEDIUM);
				}
				else
				{
					if(r==rowStart && r==rowEnd)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}
					else if(r==rowStart)
					{
						s.setBorderTop(BorderStyle.MEDIUM);
						s.setBorderBottom(BorderStyle.NONE);
					}
					else if(r==rowEnd)
					{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.MEDIUM);
					}
					else
					{
						s.setBorderTop(BorderStyle.NONE);
						s.setBorderBottom(BorderStyle.NONE);
					}
					if(type==0)
					{
					  s.setBorderLeft(BorderStyle.NONE);
					  s.setBorderRight(BorderStyle.NONE);
					}
					else
					{
					   s.setBorderLeft(BorderStyle.MEDIUM);
					   s.setBorderRight(BorderStyle.MEDIUM);	
					}
					
				}
			}
		}
	}
	/**
	 * Gives each cell from fromCol to tillCol a solid fill in the given colour index, creating
	 * missing cells with their own style.
	 */
	public void setRowColor(Row row,int fromCol,int tillCol,short color)
	{
		Cell cell=null;
		for(int i=fromCol;i<=tillCol;i++)
		{
          cell=row.getCell(i);
          if(cell==null)
          {
        	  cell=row.createCell(i);
        	  CellStyle s=workbook.createCellStyle();
        	  cell.setCellStyle(s);
          }
          cell.getCellStyle().setFillForegroundColor(color);
		  cell.getCellStyle().setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
	}
}
