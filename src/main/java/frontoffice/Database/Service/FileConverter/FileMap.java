/*
 * Loads a spreadsheet or delimited text file into a list of FileMapRow objects, one per line or
 * sheet row, with cells indexed by column position. The constructor picks the reader from the file
 * extension. For text it first decodes as ISO-8859-15, and it rereads as UTF-8 when that pass
 * finds mis-decoded characters. After loading, a caller may choose one row as header through
 * setHeaderRow, which builds the lowercase name-to-column map that the FileMapRow lookups by name
 * consult.
 */
package frontoffice.Database.Service.FileConverter;

import frontoffice.Database.Debug;
import frontoffice.Util.MyTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class FileMap {

    File file = null;
    ArrayList<FileMapRow> rows = new ArrayList<FileMapRow>();

    FileMapRow headerRow = null;
    HashMap<String, Integer> indexMap = null;
    String fileName = null;

    /**
     * Switched to utf-8 by the constructor's retry and left there, so a later readText call uses
     * the last charset tried.
     */
    String charSetName = "ISO-8859-15";

    public FileMap(File file) {
        this.file = file;
        fileName = file.getName();

        // The extension check ignores case, so "DATA.XLS" goes to the Excel reader, while any
        // other name, ".xlsx" included, is read as text.
        if (file.getName().toLowerCase().endsWith(".xls")) {
            readExel();
        } else {
            // The second readText clears rows first, so the UTF-8 pass replaces whatever the first
            // pass stored; its own result is not checked.
            if (readText() == false) {
                charSetName = "utf-8";
                readText();
            }
        }
    }

    /**
     * Returns false only when a line holds "Ã" after its first character; an exception is printed
     * and still yields true, so the constructor does not retry after an I/O error.
     */
    public boolean readText() {
        boolean ret = true;
        ArrayList<String> lines = new ArrayList<String>();

        rows.clear();

        FileInputStream fileStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        String line = null;

        Charset charSet = Charset.forName(charSetName);

        try {

            fileStream = new FileInputStream(file);
            streamReader = new InputStreamReader(fileStream, charSet);
            reader = new BufferedReader(streamReader);

            String delemiter = ";";
            int semiCount = 0;
            int tabCount = 0;
            int komaCount = 0;
            // pass 1: read all lines and count the candidate delimiters
            while ((line = reader.readLine()) != null) {
                lines.add(line);

                for (int i = 0; i < line.length(); i++) {
                    if (line.charAt(i) == ',') {
                        komaCount++;
                    } else if (line.charAt(i) == ';') {
                        semiCount++;
                    } else if (line.charAt(i) == '\t') {
                        tabCount++;
                    }
                }
            }

            // Comma or tab wins only with a count strictly higher than both others, and every tie
            // falls back to semicolon: 10 commas and 10 semicolons give ";".
            if (komaCount > tabCount && komaCount > semiCount) {
                delemiter = ",";
            } else if (tabCount > komaCount && tabCount > semiCount) {
                delemiter = "\t";
            }

            Debug.println("delemiter:" + delemiter.replaceAll("\\t", "TAB"));

            MyTokenizer t = null;
            FileMapRow row = null;
            int index = 0;
            int col = 0;
            for (String l : lines) {

                // "Ã" suggests UTF-8 content read with the wrong charset
                if (l.indexOf("Ã") > 0) {
                    ret = false;
                    break;
                }
                t = new MyTokenizer(l, delemiter);

                row = new FileMapRow(this, index++);
                col = 0;
                for (String v : t.values()) {
                    row.add(col++, v);

                }
                rows.add(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and file stream; if
                // the FileInputStream constructor threw, reader is still null and nothing needs
                // closing.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Reads only the first sheet. Date cells become Long epoch milliseconds, number cells Double
     * and empty cells "". Label cells give their string, number and date formulas their value as number
     * and date cells do; any other cell type gives its contents text.
     */
    public void readExel() {

        Workbook workbook = null;
        Sheet sheet = null;
        Cell[] c = null;

        try {
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            workbook = Workbook.getWorkbook(file, ws);
            sheet = workbook.getSheet(0);

            DateCell dc = null;
            FileMapRow row = null;
            for (int index = 0; index < sheet.getRows(); index++) {
                row = new FileMapRow(this, index);
                c = sheet.getRow(index);

                for (int k = 0; k < c.length; k++) {

                    if (c[k] instanceof DateCell) {
                        dc = (DateCell) c[k];
                        row.add(k, dc.getDate().getTime());
                    } else if (c[k] instanceof NumberCell) {
                        NumberCell nc = (NumberCell) c[k];
                        row.add(k, nc.getValue());
                    } else if (c[k].getType() == CellType.EMPTY) {
                        row.add(k, "");
                    } else if (c[k] instanceof LabelCell) {
                        LabelCell lc = (LabelCell) c[k];
                        row.add(k, lc.getString());

                    } else {
                        row.add(k, c[k].getContents());
                    }
                }
                rows.add(row);
            }

            // Reached only when reading succeeded; after an exception the rows added so far remain
            // in the list.
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the stored rows.
     */
    public ArrayList<FileMapRow> rows() {
        return rows;
    }

    public static void main(String[] args) {
        try {
            File file1 = new File("c:\\temp\\2011\\test1.csv");
            File fileExel = new File("c:\\temp\\2011\\test1.xls");

            FileMap map = new FileMap(file1);

            for (FileMapRow r : map.rows()) {
                Debug.println("0:" + r.getString(0) + " 1:" + r.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public FileMapRow getHeaderRow() {
        return headerRow;
    }

    /**
     * Keys are the header cell texts lowercased; an empty cell becomes the key "", and when two
     * headers match ignoring case the later column wins, so headers "Name","NAME" map "name" to 1.
     * The row must hold cells, since getData of an empty row is null.
     */
    public void setHeaderRow(FileMapRow headerRow) {
        this.headerRow = headerRow;

        indexMap = new HashMap<String, Integer>();

        for (int i = 0; i < headerRow.getData().length; i++) {
            indexMap.put(headerRow.getString(i).toLowerCase(), i);
        }
    }

    /**
     * Null until setHeaderRow runs; FileMapRow name lookups treat null as "no header" and fall
     * back to positional or default results.
     */
    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public String getFileName() {
        return fileName;
    }

}
