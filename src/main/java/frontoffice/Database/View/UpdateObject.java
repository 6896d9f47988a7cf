/*
 * Runs one SQL update statement when constructed and presents its affected-row count as a
 * one-column, one-row result, so it can be shown like a table. The statement runs in init, and the
 * column list and result list are built afterwards. rows and columns only return those stored
 * lists.
 */
package frontoffice.Database.View;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class UpdateObject extends ViewObject
{
  String updateText = null;
  ArrayList<ColumnObject> columnList = null;
  DBFactory factory = null;
  
  ArrayList<Object[]> resultList = null;

  public UpdateObject(DBFactory factory,String updateText) throws Exception
  {
    this.factory = factory;
    this.updateText = updateText;
    init();
  }
  
  public void init() throws Exception
  {
    columnList = new ArrayList<ColumnObject>();
    String columnName = null;
    boolean nullAble = false;
    boolean primary = false;
    
    String columnType = null;
    
    int columnLength = 0;
    ColumnObject columnObject = null;

    PreparedStatement stmnt = null;
    Integer rowsAffected = 0;

    try
    {
      stmnt = factory.getConnection().prepareStatement(updateText);
      rowsAffected = stmnt.executeUpdate();
    } catch (SQLException se)
    {
      // Errors other than code 1062 log the statement before the SQLException propagates out of
      // the constructor.
      if(se.getErrorCode()!=1062){
        Debug.pe("Statement: " + updateText);
      }
      throw se;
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
    // Built only after a successful update, since a failure leaves init through the throw above.
    columnObject = new ColumnObject(0,
                                    "Result",
                                    Class.forName("java.lang.Integer"),
                                    "java.lang.Integer",
                                    1,
                                    false,
                                    false);
    columnList.add(columnObject);
    resultList = new ArrayList<Object[]>();
    resultList.add(new Object[]{rowsAffected});
  }
  
  public ArrayList<Object[]> rows(int from, int count) throws Exception
  {
    // from and count are ignored; the single result row is always returned.
    return resultList;
  }
  
  public ArrayList<ColumnObject> columns()
  {
    return columnList;
  }
}
