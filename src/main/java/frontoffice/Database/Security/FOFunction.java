/*
 * Holds a fixed catalogue of front-office report functions as shared FOFunction instances, each
 * with an id, a name and two mutable flags; list builds the catalogue on first use and get looks
 * up an entry by id.
 */
package frontoffice.Database.Security;

import java.util.ArrayList;

/**
 * here we have the functions for the frontoffice
 * 
 */
public class FOFunction
{
  public static final int F_REPORT_ISO_50_001 = 1;
  public static final int F_REPORT_CONSULTING = 2;
  public static final int F_REPORT_CYNOX_MBUS = 3;
  /**
   * Built on the first call to list and then reused, so setActive or setHasRead on an entry
   * returned by get changes it for all callers.
   */
  public static ArrayList<FOFunction> list = null;

  int id = 0;
  String name = null;
  boolean active = false;
  boolean hasRead = false;
  
  public FOFunction(int id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public int getId()
  {
    return id;
  }
  public void setId(int id)
  {
    this.id = id;
  }
  public String getName()
  {
    return name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  
  public static ArrayList<FOFunction> list()
  {
    if ( list == null )
    {
      list = new ArrayList<FOFunction>();
      list.add(new FOFunction(F_REPORT_ISO_50_001, "F_REPORT_ISO_50_001"));      
      // The name stored for id 2 differs from the name of its constant.
      list.add(new FOFunction(F_REPORT_CONSULTING, "F_REPORT_ENERGIEBERATUNG"));      
      list.add(new FOFunction(F_REPORT_CYNOX_MBUS, "F_REPORT_CYNOX_MBUS"));            
    }

    return list;
  }

  public static FOFunction get(int foFunctionID)
  {
    FOFunction foFunction = null;
    for (FOFunction f : list())
    {
      // Linear search over the three entries; an unknown id returns null.
      if (f.getId() == foFunctionID)
      {
        foFunction = f;
        break;
      }
    }
    return foFunction;
  }

  public boolean isActive()
  {
    return active;
  }
  public void setActive(boolean active)
  {
    this.active = active;
  }
  public boolean hasRead()
  {
    return hasRead;
  }
  public void setHasRead(boolean hasRead)
  {
    this.hasRead = hasRead;
  }
}
