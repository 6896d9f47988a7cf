/*
 * Builds the header parameters and row data for the meter-count report of one address, structure
 * or clearing point. The full constructor puts bank, firm, name, street and place into params and
 * groups the object's meter-count channels by medium into channelMap. It then calls createList,
 * which reads each channel's corrected readings at the report's from and till times and turns them
 * into MeterCountBean rows with a sum per medium. create wraps the rows in a
 * JRBeanCollectionDataSource. After the no-argument constructor no rows exist, so create falls
 * back on three fixed sample rows and placeholder parameters.
 */
package frontoffice.Database.Reporting.MeterCount;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Clearing.CPDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObject;
import frontoffice.Database.InitPara;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class MeterCountSource extends ReportSource {

  public static final int HTNT = 1;
  public static final int HT = 2;
  public static final int METERCOUNT = 3;

  protected NumberFormat nfPrice;
  protected NumberFormat nfValue;

  InitPara p = null;
  DBObject object = null;
  /**
   * Start and end of the report period, copied from the report by the full constructor; createList
   * asks each channel for its reading at these two instants.
   */
  long from = 0;
  long till;
  String firma = null;
  String bank = null;

  /**
   * Stays null until createList or createTestList runs; create tests for null to choose the sample
   * rows.
   */
  ArrayList<MeterCountBean> list = null;
  /**
   * The no-argument constructor fills five placeholder keys, and the full constructor overwrites
   * the same keys only when the object is an Address, Structure or ClearingPoint.
   */
  Map<String, Object> params = new HashMap<String, Object>();
  Report report = null;
  
  /**
   * One list per Medium returned by the channels, so each medium becomes one block of rows sharing
   * one sum.
   */
  HashMap<Medium,ArrayList<Channel>> channelMap=new HashMap<Medium,ArrayList<Channel>>();



  /**
   * Used by ReportTestMain; leaves list null so that create builds the sample rows.
   */
  public MeterCountSource() {
    super(MeterCountBean.class);
    
    params.put("P_Bank","Test Bank");
    params.put("P_Firma","Test Firma");
    params.put("P_Name","Test Name");
    params.put("P_Strasse","Test Strasse");
    params.put("P_Ort","Test Ort");
  }


  /**
   * Konstruktor
   * @param report
   * @param object
   */
  public MeterCountSource(Report report, DBObject object, String firma, String bank){
    super(MeterCountBean.class);
    
    this.object = object;
    this.report = report;
    this.firma = firma;
    this.bank = bank;
    
    // Read before the try block, so the period is set even if loading the object's data fails.
    from = report.getFromTime();
    till = report.getTillTime();

    // A failure here is only printed, and the report then gets an empty row list.
    try{
      
      // Any other DBObject type keeps the placeholder parameters and an empty channelMap, which
      // gives an empty row list.
      if(object instanceof Address){
        Address address=(Address) object;
        
        params.put("P_Bank",bank);
        params.put("P_Firma",firma);
        // String concatenation turns a null first or last name into the text "null".
        params.put("P_Name",address.getFirstName()+" "+address.getLastName());
        params.put("P_Strasse",address.getStreet());
        params.put("P_Ort",address.getPostalCode()+" "+address.getCity());
        initChannelMap(address);
      }else
      if(object instanceof Structure){
        Structure structure=(Structure) object;
        params.put("P_Bank",bank);
        params.put("P_Firma",firma);
        params.put("P_Name",structure.getFirstName()+" "+structure.getLastName());
        params.put("P_Strasse",structure.getStreet());
        params.put("P_Ort",structure.getPostalCode()+" "+structure.getCity());
        initChannelMap(structure);
      }else
      if(object instanceof ClearingPoint){
        ClearingPoint clearingPoint=(ClearingPoint) object;
        params.put("P_Bank",bank);
        params.put("P_Firma",firma);
        params.put("P_Name",clearingPoint.getFirstName()+" "+clearingPoint.getLastName());
        params.put("P_Strasse",clearingPoint.getStreet());
        params.put("P_Ort",clearingPoint.getPostalCode()+" "+clearingPoint.getCity());
        initChannelMap(clearingPoint);
      }
      
      init();
      // Must run after initChannelMap, because it only iterates the channels already grouped in
      // channelMap.
      createList();
      
    }catch(Exception e){
      e.printStackTrace();
      list = new ArrayList<MeterCountBean>();
    }

  }
  
  /**
   * Füllt channelMap mit den Channels vom Typ 1 des Addressbuches: <br>
   * HashMap(Medium,ArrayList(Channel))
   * @param address
   * @throws Exception
   */
  public void initChannelMap(Address address) throws Exception{
    AddressDataSource s=null;
    Medium medium=null;
    ArrayList<Channel> channelList=null;
    
    for(AddressDataSource o : address.addressDataSources()){
      s=o;
      // The data source's name is stored on the channel itself, so the shared Channel object is
      // changed as a side effect.
      if(s.getChannel()!=null && s.getChannel().getType()==Channel.TYPE_METERCOUNT){
        s.getChannel().setTempNameInReport(s.getName());
        medium=s.getChannel().getMedium();
        // The first channel of a medium creates its list and later ones append, so rows keep
        // data-source order within each medium.
        channelList=channelMap.get(medium);
        
        if(channelList==null){
          channelList=new ArrayList<Channel>();
          channelList.add(s.getChannel());
          channelMap.put(medium,channelList);
        }else{
          channelList.add(s.getChannel());
        }
        
      }
    }
  }
  
  /**
   * Works like the address version, but also links each channel to its StructureDataSource, which
   * makes createList take the row name and unit from that data source.
   */
  public void initChannelMap(Structure structure) throws Exception{
    StructureDataSource s=null;
    Medium medium=null;
    ArrayList<Channel> channelList=null;
    
    for(StructureDataSource o : structure.structureDataSources()){
      s=o;
      
      if(s.getChannel()!=null && s.getChannel().getType()==Channel.TYPE_METERCOUNT){
        s.getChannel().setTempNameInReport(s.getName());
        medium=s.getChannel().getMedium();
        channelList=channelMap.get(medium);
        
        if(channelList==null){
          channelList=new ArrayList<Channel>();
          // A non-null structure data source makes createList name the row "data source name
          // [device name]" and use the data source's unit instead of the medium's.
          s.getChannel().setStructureDataSource(s);
          channelList.add(s.getChannel());
          channelMap.put(medium,channelList);
        }else{
          s.getChannel().setStructureDataSource(s);
          channelList.add(s.getChannel());
        }
        
      }
    }
  }
  
  /**
   * Same grouping as for addresses; no data source link is set, so rows use the channel name and
   * the medium's unit.
   */
  public void initChannelMap(ClearingPoint clearingPoint) throws Exception{
    CPDataSource s=null;
    Medium medium=null;
    ArrayList<Channel> channelList=null;
    
    for(CPDataSource o : clearingPoint.cpDataSources()){
      s=o;
      if(s.getChannel()!=null && s.getChannel().getType()==Channel.TYPE_METERCOUNT){
        s.getChannel().setTempNameInReport(s.getName());
        medium=s.getChannel().getMedium();
        channelList=channelMap.get(medium);
        
        if(channelList==null){
          channelList=new ArrayList<Channel>();
          channelList.add(s.getChannel());
          channelMap.put(medium,channelList);
        }else{
          channelList.add(s.getChannel());
        }
        
      }
    }
  }

  /**
   * Both formats use the default locale and no grouping separators; nfPrice always shows exactly
   * two decimals, while nfValue shows two to four, e.g. 1234.56789 becomes 1234.57 and 1234.5679
   * respectively.
   */
  public void init() {
    nfPrice = NumberFormat.getInstance();
    nfPrice.setMinimumFractionDigits(2);
    nfPrice.setMaximumFractionDigits(2);
    nfPrice.setGroupingUsed(false);

    nfValue = NumberFormat.getInstance();
    nfValue.setMaximumFractionDigits(4);
    nfValue.setMinimumFractionDigits(2);
    nfValue.setGroupingUsed(false);
  }

  /**
   * The report argument is not used. After the full constructor list is never null, because
   * createList or the catch block always assigns it.
   */
  public JRDataSource create(JasperReport report) throws JRException {
    JRDataSource ret = null;

    if(list==null){
      createTestList();
    }

    JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(list);
    ret = dataSource;

    return ret;
  }

  /**
   * Three fixed rows, two for one medium and one for another; sumValue stays empty in each.
   */
  public void createTestList() {

    list = new ArrayList<MeterCountBean>();
    MeterCountBean p = null;

    p = new MeterCountBean("Objekt1");
    p.setMeterCountStart("1234560000");
    p.setMeterCountEnd("1234567890");
    p.setFromShort("22.05.2010 20:45");
    p.setTillShort("23.06.2010 10:15");
    p.setMedium("Strom");
    p.setValue("5614");
    list.add(p);
    

    p = new MeterCountBean("Objekt2");
    p.setMeterCountStart("2234560000");
    p.setMeterCountEnd("2234567890");
    p.setFromShort("22.05.2010 19:30");
    p.setTillShort("23.06.2010 02:45");
    p.setValue("4564");
    p.setMedium("Strom");
    list.add(p);
    
    p = new MeterCountBean("Objekt3");
    p.setMeterCountStart("3234560000");
    p.setMeterCountEnd("3234567890");
    p.setFromShort("22.05.2010 14:00");
    p.setTillShort("23.06.2010 18:30");
    p.setValue("3564");
    p.setMedium("Gas");
    list.add(p);

  }

  /**
   * For each medium, every channel becomes a row, and the medium total is then written into all of
   * that medium's rows. Example: readings 1000.5 to 1250.75 and 200 to 300 give row values 250.25
   * and 100, and both rows get the sum 350.25 followed by the unit.
   */
  public void createList() throws Exception{

    MeterCountBean p=null;
    list = new ArrayList<MeterCountBean>();
    ArrayList<MeterCountBean> myList=new ArrayList<MeterCountBean>();
    ArrayList<MeterCountBean> tempList=new ArrayList<MeterCountBean>();
    String unit="";
    TimeValue meterCountStart=null;
    TimeValue meterCountEnd=null;
    double value=0;
    double sum=0;    
        
    for(Medium medium : channelMap.keySet()){
      sum=0;
      // Reusing tempList is possible because addAll below has already copied its references into
      // myList.
      tempList.clear();
      for(Channel channel : channelMap.get(medium)){
        
        // unit is overwritten for each channel, so the sum text uses the unit of the medium's last
        // channel.
        if(channel.getStructureDataSource()==null){
          unit=medium.getUnit();
          p = new MeterCountBean(channel.getName());
        }else{
          unit=channel.getStructureDataSource().getUnit();
          p = new MeterCountBean(channel.getStructureDataSource().getName()+" ["+channel.getDevice().getName()+"]");
        }      
        
        meterCountStart=channel.getMeterCount(from);
        meterCountEnd=channel.getMeterCount(till);
        // Without both readings, the row keeps an empty value and adds nothing to the sum.
        if(meterCountStart!=null && meterCountEnd!=null){
          value=meterCountEnd.getCorrectedValue() - meterCountStart.getCorrectedValue();
          sum=sum+value;
          p.setValue(FOFormat.formatNumber(value)+" "+unit);
        }
        
        p.setMedium(medium.getName());
        
        // The shown times are those of the readings returned, not the requested from and till
        // values.
        if(meterCountStart!=null){
          p.setFromShort(Toolbox.getTimeString("dd.MM.yyyy HH:mm",meterCountStart.getTime()));
          p.setMeterCountStart(FOFormat.formatNumber(meterCountStart.getCorrectedValue()));
        }
        if(meterCountEnd!=null){
          p.setTillShort(Toolbox.getTimeString("dd.MM.yyyy HH:mm",meterCountEnd.getTime()));
          p.setMeterCountEnd(FOFormat.formatNumber(meterCountEnd.getCorrectedValue()));
        }
        
        tempList.add(p);
      }
      
      // Set only after all channels of the medium are summed, so every row of a medium shows the
      // same total.
      for(MeterCountBean pb : tempList ){
      pb.setSumValue(FOFormat.formatNumber(sum)+" "+unit);
      }
      
      myList.addAll(tempList);
    }    
    
    // Media come out in HashMap iteration order, which is not sorted.
    list=new ArrayList<MeterCountBean>(myList);
  }

  /**
   * Nothing to release, since the rows live only in list.
   */
  public void dispose(JRDataSource dataSource) throws JRException {

  }


/**
 * Returns the live map, so a caller's changes reach the report fill.
 */
public Map<String, Object> getParams() {
  return params;
}


public void setParams(Map<String, Object> params) {
  this.params = params;
}
}
