/*
 * Holds the metadata of one result column: its position, name, Java class, database type name,
 * display length, nullability and primary-key flag; only the class and the position can be changed
 * after construction.
 */
package frontoffice.Database.View;

public class ColumnObject {
    /**
     * SelectObject stores JDBC column n here as n-1, so the index is zero-based.
     */
    int index = 0;
    String name = null;
    boolean nullAble = false;
    boolean primary = false;
    String columnType = null;
    int columnLength = 0;
    /**
     * SelectObject sets java.sql.Timestamp here for DATETIME columns, otherwise the class the
     * driver reports.
     */
    Class columnClass = null;

    public ColumnObject(int index, String name, Class columnClass,String columnType,int columnLength,boolean nullAble,boolean primary) {
        this.index = index;
        this.name = name;
        this.columnClass = columnClass;
        this.columnType = columnType;
        this.columnLength = columnLength;
        this.nullAble = nullAble;
        this.primary = primary;
    }

    public String getName() {
        return name;
    }

    public boolean isNullable() {
        return nullAble;
    }

    public String getColumnType() {
        return columnType;
    }

    public int getColumnLength() {
        return columnLength;
    }

    public boolean isPrimary() {
        return primary;
    }

    public Class getColumnClass() {
        return columnClass;
    }

    public void setColumnClass(Class columnClass) {
        this.columnClass = columnClass;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
