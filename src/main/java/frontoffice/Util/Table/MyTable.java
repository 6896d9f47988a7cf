/*
 * Loads a file into rows of typed cells as soon as it is built: the first sheet of an .xls or
 * .xlsx workbook, or any other file as separator-delimited text. Both loaders number rows from 0
 * upward and skip blank lines or missing sheet rows, so a row index does not match the source line
 * or sheet row number. Each cell's type is guessed from its content as a dotted date, a number, a
 * boolean (Excel only) or text. Load errors are printed and leave the table partly filled or empty
 * instead of being thrown.
 */
package frontoffice.Util.Table;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MyTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Die Klasse MyTable
 * 
 *
 */
public class MyTable {
	int index=0;
	File file=null;
	TreeMap<Integer,MyRow>map=new TreeMap<Integer,MyRow>();
	/**
	 * Field separator passed to MyTokenizer for text input.
	 */
	String sep=";";
	
	/**
	 * The table is fully loaded when the constructor returns.
	 */
	public MyTable(File file) {
		this.file=file;
		init();
	}
	
	public MyTable(File file, String sep) {
		this.file=file;
		this.sep=sep;
		init();
	}
	
	public TreeMap<Integer,MyRow> getMap(){
		return map;
	}
	
	public ArrayList<MyRow> list() {
		ArrayList<MyRow> l=new ArrayList<MyRow>(map.values());
		MyTable.sortByIndex(l);
		return l;
	}

	public int getCount() {
		return map.size();
	}

	public MyRow createMyRow(int index) {
		MyRow myRow=new MyRow(this, index);
		map.put(index, myRow);
		return myRow;
	}

	public MyRow getMyRow(int index) {
		return map.get(index);
	}

	/**
	 * sort elements by index	
	 * 
	 * @param list
	 */
	public static synchronized void sortByIndex(ArrayList<MyRow> list) {
		Comparator<MyRow> myComparator=new Comparator<MyRow>() {
			public int compare(MyRow o1, MyRow o2) {
				return o1.getIndex()-o2.getIndex();
			}	
		};
		Collections.sort(list, myComparator);
	}


	
	public void init() {
		// The extension test ignores case; every other name is read as delimited text.
		if (file.getName().toLowerCase().endsWith("xls") ||
				file.getName().toLowerCase().endsWith("xlsx"))
		{
			initExcel();
		}else {
			initCSV();
		}
		
	}	
	
	/////////////////////////////////////////	
	// CSV	
	/////////////////////////////////////////	
		
	public void initCSV() {
		MyRow myRow=null;
		MyColumn myColumn=null;
		ArrayList<String> lineList=readLines();
		try {
			int index=0;
			Date date=null;
			String valueText=null;
			MyTokenizer m=null;
			for (String line:lineList) {
				// A line that yields no fields creates no row, and index only advances for rows
				// that are created.
				m=new MyTokenizer(line, sep);
				if (m.values().size() > 0) {
					myRow=createMyRow(index);
					for (int i=0;i <m.values().size();i++) {
						valueText=m.get(i).trim();
						// Only text with two dots, the first after position 0, is tried as a date,
						// e.g. "24.12.2019"; "3.5" skips the date check and goes to the number
						// test.
						int p1=valueText.indexOf(".");
						int p2=-1;
						if (p1 > 0) {
							p2=valueText.indexOf(".", p1+1);
						}	
						
						date=null;
						if (p2 > 0) {
							date=getDate(valueText);
						}
						if (date != null) {
							// The original text, not the parsed Date, is stored and tagged as a
							// date.
							myColumn=myRow.createMyColumn(i, valueText, true);
						}
						else {
						// isNumber only checks characters, so text like "1-2" passes it, fails
						// parsing and is stored as text by the catch.
						if (isNumber(valueText)) {
							double value=0D;
							// Decimal commas become dots, so "3,5" gives 3.5. Text that still does
							// not parse is stored as text.
							try {
								value=Double.parseDouble(valueText.replace(',', '.'));
								myColumn=myRow.createMyColumn(i, value);
							}catch (Exception e) {
								myColumn=myRow.createMyColumn(i, valueText);
							}
						} else {
						myColumn=myRow.createMyColumn(i, valueText);
						}
						}
					}
					index++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Decodes with the charset CharsetDetector picks for the file, trims each line and drops blank
	 * ones; after an I/O error it returns the lines read so far.
	 */
	public ArrayList<String> readLines() {
		ArrayList<String> lineList=new ArrayList<String>();
		try {
			String line=null;
			CharsetDetector cd=new CharsetDetector();
			Charset charset=cd.detectCharset(file);
			FileInputStream fo=new FileInputStream(file);
			InputStreamReader fi = new InputStreamReader(fo, charset);		
			BufferedReader f=new BufferedReader(fi);
			while ((line=f.readLine()) != null) {
				line=line.trim();
				if (line.length() > 0) {
					lineList.add(line);
				}
			}
			f.close();	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return lineList;
	}

	/**
	 * Accepts only digits, '-', '.' and ','; null, empty text and any text containing "--" are
	 * rejected, so "-12,5" passes and "12 kg" does not.
	 */
	private boolean isNumber(String v) {
		boolean ret=true;
		if ((v == null) || (v.length()<= 0) || (v.indexOf("--") >= 0)) {
			ret=false;
		}else {
			char c=0;
			for (int i=0;i <v.length();i++) {
				c=v.charAt(i);
				if ((Character.isDigit(c))) {
					// OK
				}else if (c=='-') {
				// OK
				}else if (c=='.') {
				// OK
				}else if (c==',') {
				// OK
				}else {
					ret=false;
					break;
				}	
			}
		}	
		return ret;
	}

	/////////////////////////////////////////	
	// EXCEL	
	/////////////////////////////////////////	
		
	public void initExcel() {
		Workbook workbook=null;
		FileInputStream in=null;
		try {
			in=new FileInputStream(file);
			workbook=WorkbookFactory.create(in);
			// Only the first sheet is read.
			Sheet sheet = workbook.getSheetAt(0);
			int iMax=sheet.getLastRowNum();
			Row row=null;
			Cell c=null;
			MyRow myRow=null;
			MyColumn myColumn=null;
			int index=0;
			Date date=null;
			// Missing rows are skipped without using up an index, so the rows that follow move up.
			for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
				row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				myRow=createMyRow(index);
				// getLastCellNum is one past the last cell; null cells get no MyColumn and leave
				// gaps in the row, and a row with no cells still becomes an empty MyRow.
				for (int k = 0; k < row.getLastCellNum(); k++) {
					date=null;
					c=row.getCell(k);
					if (c != null)
					{
						// If getDateCellValue throws or gives null, the text is tried with
						// getDate; a recognised date is stored as a Date column.
						if (c.getCellTypeEnum()==CellType.STRING) {
							try {
								date=c.getDateCellValue();
							}catch (Exception e) {
								date=null;
							}
							
							if (date==null) {
								date=getDate(c.getStringCellValue());
							}
							if (date != null) {
								myColumn=myRow.createMyColumn(k, date);
							} else {
								myColumn=myRow.createMyColumn(k, c.getStringCellValue());
							}
						}else if (c.getCellTypeEnum()==CellType.NUMERIC) {
							// Numeric cells with a date format become Date columns; other numbers
							// become doubles even when whole, so getInt has to cut off the ".0".
							if (DateUtil.isCellDateFormatted(c)) {
								Calendar ca=Toolbox.getGMTCalendar();
								ca.setTime(c.getDateCellValue());
								myColumn=myRow.createMyColumn(k, ca.getTime());
							}else {
								myColumn=myRow.createMyColumn(k, c.getNumericCellValue());
							}
						}else if (c.getCellTypeEnum()==CellType.BOOLEAN) {
							myColumn=myRow.createMyColumn(k, c.getBooleanCellValue());
						}else if (c.getCellTypeEnum()==CellType.BLANK) {
							Debug.p("Row:"+r+" C: "+c+" BLANK");
							myColumn=myRow.createMyColumn(k, "");
						}
					}
				}	
				index++;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	static int test=0;
	
	/**
	 * Recognises four layouts by length and separator positions: 8 characters dd.MM.yy, 10
	 * dd.MM.yyyy, 16 dd.MM.yyyy HH:mm and 19 dd.MM.yyyy HH:mm:ss; anything else gives null. For
	 * example "24.12.2019" is 10 long with dots at 2 and 5.
	 */
	public Date getDate(String text) {
		if (text == null) {
			return null;
		}	
		text=text.trim();
		Date ret=null;
		if ((text.length() == 8) && (text.charAt(2)=='.') && (text.charAt(5)=='.')) {
			ret=new Date(Toolbox.getUCT(text, "dd.MM.yy"));
		} else if ((text.length() == 10) && (text.charAt(2)=='.') && (text.charAt(5)=='.')) {
			ret=new Date(Toolbox.getUCT(text, "dd.MM.yyyy"));
		} else if ((text.length() == 16) && 
				(text.charAt(2)=='.') && 
				(text.charAt(5)=='.') &&
				(text.charAt(13)==':')) {
			ret=new Date(Toolbox.getUCT(text, "dd.MM.yyyy HH:mm"));
		} else if ((text.length() == 19) && 
				(text.charAt(2)=='.') && 
				(text.charAt(5)=='.') &&
				(text.charAt(13)==':') &&
				(text.charAt(16)==':')) {
			ret=new Date(Toolbox.getUCT(text, "dd.MM.yyyy HH:mm:ss"));
		}
		return ret;
	}

	/**
	 * Prints rows and cells in index order, each cell as text.
	 */
	public void print() {
		for (MyRow r:list()) {
			System.out.print(r.getIndex()+". ");
			for (MyColumn c:r.list()) {
				System.out.print(" ["+c.getIndex()+": "+c.getString()+"]"+" ");
			}
			System.out.println();
		}
	}
	
	/**
	 * Reads the source file again instead of using the loaded rows, and writes it to edesave.csv
	 * in the working directory with every comma turned into a semicolon and all double quotes
	 * removed, commas inside quoted fields included.
	 */
	public void saveKommaCSV() {
		try {
			BufferedWriter f=new BufferedWriter(new FileWriter("edesave.csv"));
			ArrayList<String> lineList=readLines();
			String l=null;
			for (String s:lineList) {
				l=s.replace(',', ';');
				l=l.replaceAll("\"", "");
				Debug.p("l:"+l);
				f.write(l+"\r\n");				
			}
			f.close();
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
		
	
	/**
	 * Loads a fixed workbook path, prints it and ends the JVM.
	 */
	public static void main(String[] args) {
		try {
			Debug.init();
			File file=new File("c:\\work\\WS_FOF\\FrontOffice\\BspDaten\\ZEM\\BZMasterE4-2018-2019.xls");
			MyTable myTable=new MyTable(file);
			myTable.print();
		}catch (Exception e) {
			e.printStackTrace();
		}	
		System.exit(0);
	}

	public File getFile() {
		return file;
	}

}
