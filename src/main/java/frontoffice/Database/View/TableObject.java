/*
 * Describes one database table by its columns and provides paged reads, single-cell updates and
 * deletes against it. The constructor runs init, which reads column metadata from a query and
 * records for each column whether it is a DATETIME. That flag array and the column list are then
 * shared by rows, update and delete. Key columns come from the naming rule in isPrimary. Update
 * and delete identify a row by binding the key values taken from a row array produced by rows. The
 * MyDBTool fetched in init reads the DATETIME cells.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public class TableObject extends ViewObject
{
  String name = null;
  ArrayList<ColumnObject> columnList = null;
  DBFactory factory = null;
  
  boolean[] isDate = null;
  
  MyDBTool myDBTool = null;

  public TableObject(DBFactory factory,String name)
  {
    this.factory = factory;
    this.name = name;
    try
    {
      init();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void init() throws Exception
  {
    myDBTool = MyDBTool.getMyDBTool(factory);
    String select = null;
    // Only the metadata of this query is used. On MySQL the table is qualified with the webdb
    // schema and limited to one row; other databases run an unlimited select.
    if(factory.getDBType() == DBFactory.MYSQL)
      select = "select * from webdb."+name+" limit 1";
    else
      select = "select * from "+name;
    
    columnList = new ArrayList<ColumnObject>();
    String columnName = null;
    boolean nullAble = false;
    boolean primary = false;
    
    String columnType = null;
    
    int columnLength = 0;
    ColumnObject columnObject = null;
    
    PreparedStatement stmnt = factory.getConnection().prepareStatement(select);
    try
    {
    ResultSet rs = stmnt.executeQuery();
    
    ResultSetMetaData metaData = rs.getMetaData();
    // isDate is indexed from zero while JDBC columns start at one, hence i-1 throughout; rows uses
    // the same positions.
    isDate = new boolean[metaData.getColumnCount()];
    for(int i=1;i<=metaData.getColumnCount();i++)
    {
      columnName = metaData.getColumnName(i).toLowerCase();
      columnType = metaData.getColumnTypeName(i).toUpperCase();
      columnLength = metaData.getColumnDisplaySize(i);
      // JDBC reports 0 for no nulls, 1 for nullable and 2 for unknown, so unknown counts as
      // nullable here.
      nullAble  = metaData.isNullable(i) > 0 ? true: false;
      primary = isPrimary(columnName);
      if(columnType.equalsIgnoreCase("DATETIME"))
      {
        isDate[i-1] = true;
      }
      else
      {
        isDate[i-1] = false;
      }
      // DATETIME columns are declared as Timestamp whatever class the driver names. Each column
      // keeps its zero-based position, which update and delete use to pick key values out of a
      // row.
      columnObject = new ColumnObject(i-1,
                                      columnName,
                                      isDate[i-1] ? java.sql.Timestamp.class : Class.forName(metaData.getColumnClassName(i)),
                                      columnType,
                                      columnLength,
                                      nullAble,
                                      primary);
      columnList.add(columnObject);
    }
    }
    finally
    {
      stmnt.close();
    }
  }
  
  /**
   * A column is a key when its name equals the table name plus "id", ignoring case; for example,
   * column customerid in table Customer. ChannelData instead has the two keys DatasetID and
   * ChannelNr.
   */
  public boolean isPrimary(String column)
  {
    boolean ret = false;
    if((name+"id").equalsIgnoreCase(column))
      ret = true;
    else if(name.equalsIgnoreCase("ChannelData") &&
           (column.equalsIgnoreCase("DatasetID") ||
            column.equalsIgnoreCase("ChannelNr")))
      ret = true;

    return ret;
  }

  public ArrayList<ColumnObject> primarys()
  {
    ArrayList<ColumnObject> primaryList = new ArrayList<ColumnObject>();
    for(ColumnObject c:columnList)
    {
      if(c.isPrimary())
        primaryList.add(c);
    }
    return primaryList;
  }
  
  public ArrayList<Object[]> rows(int from, int count) throws Exception
  {
    String select = null;
    ArrayList<ColumnObject> primarys = primarys();
    String cols = "";
    int i = 0;
    int size = columnList.size();
    // Joins the column names with commas and no trailing comma; three columns give a,b,c.
    for(ColumnObject c:columnList)
    {
      i++;
      if(i<size)
        cols += (c.getName()+",");
      else
        cols += c.getName();
    }
    
    select = "select "+cols+" from "+name+" order by ";
    // Rows are sorted by the key columns, or by the first column when there is no key, so paging
    // by from follows a fixed order.
    if(primarys.size()==0)
    {
      select += columnList.get(0).getName();
    }
    else if(primarys.size()==1)
    {
      select += primarys.get(0).getName();
    }
    else if(primarys.size()==2)
    {
      select += primarys.get(0).getName()+","+primarys.get(1).getName();
    }
    // MySQL results are capped at 100000 rows, so rows past that limit are never returned there.
    if(factory.getDBType()==DBFactory.MYSQL)
    {
      select+=" limit 100000";
    }
    Debug.println("Cols:"+select);
    Debug.println("size"+size);
    ArrayList<Object[]> list = new ArrayList<Object[]>();
    PreparedStatement stmnt = factory.getConnection().prepareStatement(select);
    try
    {
    ResultSet rs = stmnt.executeQuery();
    // Scrollable result sets move the cursor forward by from rows first,
    // so the first next() returns the row after them. Forward-only sets skip from rows with
    // next() instead.
    if(rs.getType()!=ResultSet.TYPE_FORWARD_ONLY)
      rs.relative(from);
    else
      for(int s=0;s<from && rs.next();s++);
    i = 0;
    Object[] row = null;
    while(rs.next())
    {
      // The count check comes after next(). With from 10 and count 3, rows 11 to 13 are added, and
      // a fourth row is fetched and dropped.
      if((i++)>=count)
        break;
      row = new Object[size];
      for(int k=0;k<size;k++)
      {
        // DATETIME cells are read through MyDBTool and all other cells through getObject, both at
        // the one-based JDBC position k+1.
        if(isDate[k])
          row[k] = myDBTool.getDATE(rs,1+k);
        else
          row[k] = rs.getObject(1+k);
      }
      list.add(row);
    }
    return list;
    }
    finally
    {
      stmnt.close();
    }
  }
  
  public ArrayList<ColumnObject> columns()
  {
    return columnList;
  }
  
  /**
   * The new value is parameter 1, and the key values follow in primarys() order. This matches the
   * order of the where clause built from the same list. Errors are printed and rethrown unchecked, so
   * the caller does not take a failed update as saved.
   */
  public void update(int index,Object[] sourceRow,Object object)
  {
    ColumnObject column = columns().get(index);
    String sqlStatement = "Update "+name+" set "+column.getName()+"=? where ";
    int count = 0;
    // Each key column adds name=? joined by and. For ChannelData this gives datasetid=? and
    // channelnr=?, because init lowercases the names.
    for(ColumnObject co:primarys())
    {
      count++;
      if(count==1)
        sqlStatement += co.getName()+"=?";
      else
        sqlStatement += " and "+co.getName()+"=?";
    }
    Debug.println(sqlStatement);
    PreparedStatement stmnt = null;
    int rowsAffected = 0;
    try
    {
      stmnt = factory.getConnection().prepareStatement(sqlStatement);
      stmnt.setObject(1, object);
      // key values are bound after the new value
      int param = 2;
      for(ColumnObject co:primarys())
        stmnt.setObject(param++, sourceRow[co.getIndex()]);
      rowsAffected = stmnt.executeUpdate();
    } catch (SQLException se)
    {
      se.printStackTrace();
      
      // Any error code other than 1062 also logs the failing statement; in either case the
      // exception is rethrown.
      if(se.getErrorCode()!=1062){
        Debug.pe("Error Statement: " + sqlStatement);
      }
      throw new RuntimeException(se);
    } catch (Exception sex)
    {
      sex.printStackTrace();
      throw new RuntimeException(sex);
    } finally
    {
      // The statement is closed even after a failure. A close error is only printed, so it does
      // not hide the original exception.
      if (stmnt != null)
      {
        try
        {
          stmnt.close();
        } catch (Exception ex)
        {
          ex.printStackTrace();
        }
        stmnt = null;
      }
    }
  }
  /**
   * The key values are bound from parameter 1, in the same primarys() order as the where clause.
   * Errors are printed and rethrown unchecked, so the caller does not take a failed delete as done.
   */
  public void delete(Object[] sourceRow)
  {
    String sqlStatement = "delete from "+name+" where ";
    int count = 0;
    for(ColumnObject co:primarys())
    {
      count++;
      if(count==1)
        sqlStatement += co.getName()+"=?";
      else
        sqlStatement += " and "+co.getName()+"=?";
    }
    Debug.println(sqlStatement);
    PreparedStatement stmnt = null;
    int rowsAffected = 0;
    try
    {
      stmnt = factory.getConnection().prepareStatement(sqlStatement);
      int param = 1;
      for(ColumnObject co:primarys())
        stmnt.setObject(param++, sourceRow[co.getIndex()]);
      rowsAffected = stmnt.executeUpdate();
    } catch (SQLException se)
    {
      se.printStackTrace();
      
      if(se.getErrorCode()!=1062){
        Debug.pe("Error Statement: " + sqlStatement);
      }
      throw new RuntimeException(se);
    } catch (Exception sex)
    {
      sex.printStackTrace();
      throw new RuntimeException(sex);
    } finally
    {
      if (stmnt != null)
      {
        try
        {
          stmnt.close();
        } catch (Exception ex)
        {
          ex.printStackTrace();
        }
        stmnt = null;
      }
    }
  }
}
