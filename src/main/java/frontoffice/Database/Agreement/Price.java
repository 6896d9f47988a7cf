/*
 * Maps one row of the price table, linked to a contract by contractID, to an object and back
 * through SQL and JSON. Rows are read by the static get, find and getAll queries, each of which
 * hands a blank Price to the factory; init(ResultSet) fills in the columns. insert and update
 * write the fields back with positional parameter arrays that must follow the column order of
 * their prepared statements. The linked Contract is loaded lazily from contractID when first
 * needed. copy clones the simple-valued fields onto a new Price for another factory, and getJSON
 * and init(JSONObject) convert to and from lowercase JSON keys.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Price extends DBObject {

	static final long serialVersionUID = -4588092138634973134L;
/**
 * TYPE_DEFAULT equals TYPE_HT, so getType and init treat a type that was never set (0) or is
 * negative as HT.
 */
public static final int TYPE_DEFAULT = 1;
   public static final int TYPE_HT = 1;
   public static final int TYPE_NT = 2;
   
   /**
    * Shared by every Price instance: it is created once with the first caller's factory, and each
    * call then passes its own factory through forFactory.
    */
   protected static DBKeyGenerator keyGenerator = null;
   /**
    * Foreign key to the owning contract. It is kept next to iContract so that a loaded row can
    * fetch its contract later and a new price can be written without loading the contract.
    */
   protected long contractID = 0;
   protected Contract iContract = null;
   
   public static String mainTable = "price";
   
   protected int type = 0;
   protected double value = 0;
   protected BigDecimal tillValue = null;
   /**
    * Milliseconds: it is wrapped in java.util.Date for the insert and update statements and
    * divided by 1000 in getValidFromInt.
    */
   protected long validFrom = 0;
   protected long validTill = 0;
   
   public Price( DBFactory factory ) throws Exception  {
      super( factory );
   }

   /**
    * Takes the contract's ID at once, so insert can write ContractID even if getContract is never
    * called.
    */
   public Price( Contract contract ) throws Exception{
      super( contract.getDBFactory() );
      iContract = contract;
      contractID = readID(iContract);
   }

   @Override
   public DBKeyGenerator getKeyGenerator() {
      // increase number range for every schema
      if( keyGenerator == null ) {
         keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable() );
      }
      return keyGenerator.forFactory(getDBFactory());
   }

   @Override
   public int getObjectType() {
      // Fixed code 22 identifies Price objects; getJSON writes it under dbobjecttype.
      return 22;
   }    

     public Contract getContract(){
        // Loads the contract only once. If Contract.get throws, the trace is printed and null is
        // returned, and the next call tries again.
        if( iContract == null ){
            try{
                iContract = Contract.get(getDBFactory(), contractID);
            }
            catch( Exception e ){
                e.printStackTrace();
            }
        }
        return iContract;
    }
   
   @Override
   public String getMainTable() {
      return mainTable;
   }
   
   @Override
  public DBObject getNew()  throws Exception 
  {
     // Builds an empty sibling bound to the same contract when one is loaded, and otherwise only
     // to the factory. A SQLException or DBException is printed and leaves the result null.
     Price price = null;
      try{
          if( iContract != null )
          price = new Price( iContract );
          else
          price = new Price( getDBFactory() );
      }
      catch( SQLException e ){
          e.printStackTrace();
      }
      catch( DBException e ){
          e.printStackTrace();
      }
      return price;
  }

   public int getType(){
       // type=0 if not set, so set it to default = 1
       if( type <= 0 ){
           type = TYPE_DEFAULT;
       }
       return type;
   }
   public void setType( int type ){
       this.type = set(this.type, type);
   }
    public double getValue(){
        return value;
    }
     public void setValue( double value ){
        this.value = set(this.value, value);
    }

     
   public BigDecimal getTillValue() {
       return tillValue;
   }

   public void setTillValue(BigDecimal tillValue) {  
       this.tillValue = set(this.tillValue, tillValue);
   }

   public long getValidFrom(){
        return validFrom;
    }
     public void setValidFrom( long validFrom ){
        this.validFrom = set(this.validFrom, validFrom);
    }
    
    public long getValidTill(){
         // A zero validTill prints the current stack trace to standard error and is still
         // returned; getJSON triggers this too.
         if( validTill == 0 ){
            Thread.dumpStack() ;
         }
         return validTill;
    }
    public void setValidTill( long validTill ){
        this.validTill = set(this.validTill, validTill);
    }


   @Override
   public void init(ResultSet rs) throws Exception {
      super.init(rs);
      contractID = rs.getLong("ContractID");
      type = rs.getInt( "Type" );
      value = rs.getDouble("Value");
      // After super.init reads the shared columns, the Price columns are read by name; ValidFrom
      // goes through getDBTool().getDATE to become a long.
      validFrom = getDBTool().getDATE( rs, "ValidFrom" );
      tillValue = rs.getBigDecimal( "TillValue" );
      
      // Same default as getType, so a row with Type 0 loads as TYPE_DEFAULT.
      if( type <= 0 ){
           type = TYPE_DEFAULT;
       }
   }
        
   /**
    * Integer division drops the milliseconds: a validFrom of 1,700,000 gives 1700. Values beyond
    * Integer.MAX_VALUE seconds wrap on the int cast.
    */
   public int getValidFromInt(){
       // return validFrom in int seconds
       return (int)(validFrom  / 1000);
   }
     
   /**
    * Nine columns and nine placeholders. The table name is not schema-qualified here, unlike in
    * the select queries, and the param array in insert must follow this column order.
    */
   static String insertStmnt = new StringBuilder()
           .append( "INSERT INTO " )
            .append( mainTable) 
            .append( " (" ).append( mainTable ).append("ID")
            .append( ",Name,Description,TimeStamp" )
            .append( ",ContractID,Type,Value,ValidFrom,TillValue)")

           .append( " VALUES (?,?,?,?,?, ?,?,?,?)").toString();

   @Override
	public long insert() throws Exception {
		// The order matches insertStmnt: id, name, description, the current date as TimeStamp, the
		// contract ID, type, value, validFrom as a Date, then tillValue.
		Object[] param = {
				id,
				name, 
				description,
				getCurrentDate(),
				readID(iContract, contractID),
                                new Integer(type),
                                new Double(value),
				new Date(validFrom),
				tillValue
				};
		return executeInsert(insertStmnt, param );
	}

   /**
    * Eight SET placeholders followed by the ID in the WHERE clause, which is why id comes last in
    * the update params.
    */
   static String updateStmnt = new StringBuilder()
           .append( "UPDATE " ).append( mainTable )
           .append( " SET NAME=?,DESCRIPTION=?,TimeStamp=? " )         
           .append( ",ContractID=?,Type=?,Value=?,ValidFrom=?,TillValue=?").append( " WHERE ")
           .append( mainTable).append( "ID=?" ).toString();

	@Override
	public int  update() throws Exception {
		// Unlike insert, this writes the stored timeStamp back instead of the current date.
		Object[] param = {
				name, 
				description,
				new Date(timeStamp),
				readID(iContract, contractID),
                                new Integer(type),
                                new Double(value),
				new Date(validFrom),
				
				tillValue,
				id
				};
		return executeUpdate(updateStmnt, param );
	}

    	public static DBObjectList<Price> getAll( Contract contract ) throws Exception {
            DBFactory factory = contract.getDBFactory() ;
            // Queries the contract's own schema and sorts by name.
            String stmnt = new StringBuilder()
                            .append( "SELECT * FROM ")
                            .append( factory.getSchema())
                            .append( ".").append( mainTable ) 

                            .append( " where ContractID=?" )
                            .append( " order by name" ).toString();
            Object[] param = {
                            contract.getID()
                    };
            return factory.getSelect( Price.class, new Price( contract ), stmnt, param );
    }
    
	public static Price get( DBFactory factory, long pId ) throws Exception {
		String stmntGet = new StringBuilder()
				.append( "SELECT * FROM ")
				.append( factory.getSchema())
				.append( ".").append( mainTable ) 
				.append( " WHERE PriceID=?").toString();
		Object[] param = {
				new Long(pId)
		};
		Price a = (Price)factory.getSelectObject(new Price( factory), stmntGet,  param );
		return a;
	}
	

   /**
    * The name goes to LIKE unchanged, so wildcards such as % in it act as patterns.
    */
   public static Price find( DBFactory factory, String name ) throws Exception {
      String stmntGet = new StringBuilder()
                        .append( "SELECT * FROM ")
                        .append( factory.getSchema())
                        .append( ".").append( mainTable ) 
                        .append( " WHERE name like ?").toString();
      Object[] param = {
               name
       };
      return  (Price) factory.getSelectObject(new Price(factory), stmntGet,  param );
   }
   
   @Override
    public DBObjectList<DBObject> subList() {
        // Price has no child objects, so the field is replaced with a new empty list on each call.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    @Override
   public void store() throws Exception {

      super.store();
      
   }

    public Price copy( DBFactory targetFactory ) throws Exception {

      Price ret = new Price( targetFactory );
      super.copy( ret, targetFactory );
      // getDeclaredFields lists only the fields declared in Price; super.copy above handles the
      // inherited ones.
      Field[] f = Price.class.getDeclaredFields();

      Object object1 = null;
      for( int i = 0; i < f.length; i++ ) {
         if( Modifier.isStatic( f[i].getModifiers())) {
            continue;
         }
         // Primitive fields come back boxed: contractID, validFrom and validTill become Long, type
         // becomes Integer and value becomes Double, so all of them pass the test below. iContract
         // does not, so the copy keeps only the contract ID. A null tillValue fails instanceof and
         // stays null in the copy.
         object1 = f[i].get( this );

         // copy only basic no-reference or collection objects
         if( (object1 instanceof String ) ||
            (object1 instanceof Integer) ||
            (object1 instanceof Long) ||
            (object1 instanceof Boolean) ||
            (object1 instanceof BigDecimal) ||
            (object1 instanceof Double) ||
            (object1 instanceof Float) ||
            (object1 instanceof byte[]) ) {
            f[i].set( ret, object1 );
         }
      }
      
      ret.setStoreActionInsertForCopy(); // removes the current storeAction
      ret.setDirty(); // force store for the ID

      return ret;
   }

   @Override
   public void init(JSONObject j) {
      try {
         // Any exception stops the remaining fields and is only printed, so a partly filled object
         // can remain. The keys are the lowercase names that getJSON writes.
         setStoreActionNotChecked(j.getIntNull("storeaction"));
         id = j.getLong("id");
         name = j.getString("name");
         description = j.getString("description");
         timeStamp = j.getDate("timestamp").getTime();
         contractID = j.getLongNull("contractid");
         type = j.getIntNull("type");
         value = j.getDoubleNull("value");
         tillValue = j.getBigDecimal("tillvalue");
         validFrom = j.getLongNull("validfrom");
         validTill = j.getLongNull("validtill");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public JSONObject getJSON() {
      JSONObject j = new JSONObject();
      try {
         // The keys mirror those read by init(JSONObject). getType here turns an unset type into 1
         // before it is written.
         j.put("dbobjecttype",getObjectType());
         j.put("storeaction", getStoreAction());
         j.put("id", getID());
          j.putNull("name", getName());
          j.putNull("description", getDescription());
         j.put("timestamp", new Date(getTimeStamp()));
         j.put("contractid", readID(iContract, contractID));
          j.put("type", getType());
          j.put("value", getValue());
          j.putNull("tillvalue", getTillValue());
          j.put("validfrom", getValidFrom());
          j.put("validtill", getValidTill());
       } catch (Exception e) {
         e.printStackTrace();
      }
     return j;
   }


}
