/*
 * Lazily builds one DBFactory through DBCallCenter.getCenter with fixed connection settings and
 * caches it in a static field. All four getters share that field, so whichever runs first decides
 * the connection every later call gets, and the arguments of later calls are ignored. When the
 * connection fails, the field stays null and null is returned, so the next call tries again. main
 * initialises Debug and then opens the default connection.
 */
package frontoffice.Database;

import java.util.TimeZone;

public class TestFactory {

  /**
   * Shared cache for every getter; it stays null until a getCenter call succeeds.
   */
  static DBFactory factory = null;

  public static DBFactory getFactory() {
    // Only the first successful call connects; afterwards the cached factory is returned as is.
    if (factory == null) {

      String host = "localhost";
      String instance = "webdb";
      String user = "web";
      String password = "<password>";

      // wieder instanzieren
      try {
        DBCallCenter c = DBCallCenter.getCenter(host, instance, user,
                                                password);
        // The factory handed out is the call center's default one.
        factory = c.getDefault();
        Debug.println("Fpassword:" + factory);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        // Cleared so that a failed attempt leaves nothing half-built behind and a later call
        // retries.
        factory = null;
      }
    }
    return factory;
  }

  public static DBFactory getWebFactory() {
    if (factory == null) {

      String host = "http://foserver.example/FOWeb";
      String instance = "webdb";
      String user = "administrator";
      String password = "<password>";

      // wieder instanzieren
      try {
        DBCallCenter c = DBCallCenter.getCenter(host, instance, user,
                                                password);
        factory = c.getDefault();
        Debug.println("Fpassword:" + factory);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        factory = null;
      }
    }
    return factory;
  }

  /**
   * The host comes from the caller, while instance, user and password are fixed.
   */
  public static DBFactory getFactory(String host) {
    if (factory == null) {

      String instance = "webdb";
      String user = "Administrator";
      String password = "<password>";
      // wieder instanzieren
      try {
        DBCallCenter c = DBCallCenter.getCenter(host, instance, user,password);
        factory = c.getDefault();
        // If getDefault returns null, getHost throws, the catch clears the field and the method
        // returns null.
        Debug.println("Fpassword:" + factory.getHost() + " " + factory.isValid());
      }
      catch (Exception ex) {
        ex.printStackTrace();
        factory = null;
      }
    }
    return factory;
  }

  /**
   * Only user and password are fixed here.
   */
  public static DBFactory getFactory(String host, String instance) {
    if (factory == null) {
      String user = "web";
      String password = "<password>";
      // wieder instanzieren
      try {
        DBCallCenter c = DBCallCenter.getCenter(host, instance, user,password);
        factory = c.getDefault();
        Debug.println("Fpassword:" + factory);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        factory = null;
      }
    }
    return factory;
  }
  
  public static void main(String[]args){
    // Debug is set up first because getFactory logs through it.
    Debug.init();
    String driver = Factory.MYSQLDB_DRIVER5;
    String ConnectString = "jdbc:mysql://dbhost.example/webdb?useUnicode=true&characterEncoding=latin1&autoReconnect=true"+
    		                    "&useJDBCCompliantTimezoneShift=true&useServerPrepStmts=true&serverTimezone="+TimeZone.getDefault().getID();
    try{
      getFactory();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

}
