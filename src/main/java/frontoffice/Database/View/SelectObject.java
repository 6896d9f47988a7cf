/*
 * Wraps the text of one SQL query for table display. The constructor runs init, which executes the
 * query once to read its metadata into ColumnObjects and a parallel isDate array; errors there are
 * only printed, leaving the lists unset or partial. rows then reruns the whole query on a
 * scrollable cursor and copies out one window of rows, reading DATETIME columns through the shared
 * MyDBTool.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

public class SelectObject  extends ViewObject{
    String selectText = null;
    ArrayList<ColumnObject> columnList = null;
    DBFactory factory = null;
    MyDBTool myDBTool = null;
    /**
     * Entry k belongs to columnList entry k; true marks a DATETIME column.
     */
    boolean isDate[] = null;

    public SelectObject(DBFactory factory,String selectText) {
        this.factory = factory;
        this.selectText = selectText;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() throws Exception {
        myDBTool = MyDBTool.getMyDBTool(factory);
        String select = null;
        // database type 1 (MySQL) only needs one row to read the metadata
        if (factory.getDBType() == DBFactory.MYSQL) {
            select = selectText + " limit 1";
        } else {
            select = selectText;
        }
        columnList = new ArrayList<ColumnObject>();
        String columnName = null;
        boolean nullAble = false;
        boolean primary = false;
        String columnType = null;
        int columnLength = 0;
        ColumnObject columnObject = null;

        PreparedStatement stmnt = factory.getConnection().prepareStatement(select);
        try {
        ResultSet rs = stmnt.executeQuery();
        ResultSetMetaData m = rs.getMetaData();
        isDate =new boolean[m.getColumnCount()];
        // JDBC columns count from 1 while the array and ColumnObject indexes count from 0, hence
        // i-1.
        for (int i = 1; i <= m.getColumnCount(); i++) {
            columnName = m.getColumnName(i).toLowerCase();
            columnType = m.getColumnTypeName(i).toUpperCase();
            columnLength = m.getColumnDisplaySize(i);
            nullAble = m.isNullable(i) > 0;

            if (columnType.equalsIgnoreCase("DATETIME")) {
                isDate[i-1] = true;
            } else
                isDate[i-1] = false;

            // DATETIME columns are typed as Timestamp; others take the driver-reported class name,
            // which Class.forName must load; the primary flag is always false here.
            columnObject = new ColumnObject(i - 1, columnName, isDate[i - 1] ? java.sql.Timestamp.class : Class.forName(m.getColumnClassName(i)), columnType, columnLength, nullAble, primary);
            columnList.add(columnObject);
        }
        } finally {
            // Closing the statement also closes its result set, even when reading metadata fails.
            stmnt.close();
        }
    }

    /**
     * Example: from 100 and count 50 give at most the 50 rows after the first 100; past the end of
     * the result the list is empty.
     */
    public ArrayList<Object[]> rows(int from, int count) throws Exception {
        String select = null;
        String cols = "";

        int i = 0;
        int size = columnList.size();
        for (ColumnObject c : columnList) {
            if (++i < size) {
                cols = cols + c.getName() + ",";
            } else
                cols = cols + c.getName();
        }
        select = selectText;
        if (factory.getDBType() == DBFactory.MYSQL) {
            // On MySQL the query is capped at one million rows.
            select = select + " limit " + 1000000;
        }
        Debug.println("size"+size);
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        PreparedStatement stmnt = factory.getConnection().prepareStatement(select, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        try {
        ResultSet rs = stmnt.executeQuery();

        rs.relative(from);
        i = 0;
        Object o[] = null;
        // rs.next() runs before the count test, and the loop stops with at most count rows.
        while (rs.next() && i++ < count) {
            o = new Object[size];
            for (int k = 0; k < size; k++) {
                if(isDate[k]){
                   o[k] =  myDBTool.getDATE(rs,1+k);
                }else
                    o[k] = rs.getObject(1 + k);
            }
            list.add(o);
        }
        return list;
        } finally {
            stmnt.close();
        }
    }

    public ArrayList<ColumnObject> columns() {
        return columnList;
    }
}
