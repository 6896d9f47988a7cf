/*
 * Common shape of what a view shows: column descriptions and row pages.
 */
package frontoffice.Database.View;

import java.util.ArrayList;

public abstract class ViewObject
{
  public abstract ArrayList<Object[]> rows(int from, int count) throws Exception;
  public abstract ArrayList<ColumnObject> columns();
}
