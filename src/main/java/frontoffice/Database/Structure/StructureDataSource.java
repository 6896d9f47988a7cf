/*
 * Links one structure node to a single time series and stores how that series is drawn, in a row
 * of the structuredatasource table. The type field picks the source: a channel, a measure position
 * or a meter, or a channel or measure position read through a remote factory built from the source
 * connection fields and externID. Getters load the linked objects by ID the first time they are
 * called and keep them, and nearly every data method (timeValues, getPeriod, canSum, getName,
 * getMedium) branches on type to the matching object. Raw series are clipped to the validity
 * window, scaled by the factor group and passed through the limes/replace substitution; the power,
 * peak and sum methods build on that result. The ResultSet, JSON, insert and update code paths
 * must keep the same column and key order.
 */
package frontoffice.Database.Structure;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Curve.CalcPrognose;
import frontoffice.Database.Curve.Curve;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.ExternFactory;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MPDataSource;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Gui.Structure.SourceCheck;
import frontoffice.Util.CostValue;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.PrognoseInterface;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class StructureDataSource extends DBObject implements TimeValueInterface, PrognoseInterface{

    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_METERCOUNT = 1;
    /**
     * Type codes used beside 3 (set by setChannel), 6 (set by setMeasurePos) and 18 (set by
     * setMeter); with these two the linked object lives in another database and is fetched through
     * ExternFactory using sourceServer, sourceInstance, sourceUser, sourcePassword and externID.
     */
    public final static int EXTERN_CHANNEL = 9999;
    public final static int EXTERN_MEASUREPOS = 10000;

    boolean visible = false;

    /**
     * Values kept in visualType; within this class they are only stored, loaded and copied, never
     * read to change behaviour.
     */
    public final static int VISUAL_TYPE_PICTURE=1;
    public final static int VISUAL_TYPE_SUB_STRUCTURE=3;
    public final static int VISUAL_TYPE_METER=4;
    public final static int VISUAL_TYPE_MARK=5;
    public final static int VISUAL_TYPE_TEXT=6;
    public final static int VISUAL_TYPE_MEDIUM=7;
    public final static int VISUAL_TYPE_BACKGROUND=9999;

    static final long serialVersionUID = -6079184714714628117L;
    /**
     * Static, so one generator serves every instance; it is built on the first getKeyGenerator
     * call using the factory of whichever instance calls first.
     */
    protected static DBKeyGenerator keyGenerator = null;

    /**
     * Each linked object is held twice, as the stored ID and as a cached object; the getter loads
     * the object from the ID only while the cache is null, and the setter updates both together.
     */
    protected long structureID = 0;
    protected Structure iStructure = null;
    protected long measurePosID = 0;
    protected MeasurePos iMeasurePos = null;
    protected long channelID = 0;
    protected Channel iChannel = null;
    protected long meterID = 0;
    protected Meter iMeter = null;

    long pictureID=0;
    Picture iPicture =null;

    long curveID=0;
    Curve iCurve =null;
    long monitorCurveID=0;
    Curve iMonitorCurve =null;

    protected long mediumID = 0;
    protected Medium iMedium = null;

    /**
     * Selects the delegate for time values, names, periods and limits; with any value other than
     * 3, 6, 18, EXTERN_CHANNEL or EXTERN_MEASUREPOS the time value methods return an empty list
     * and getPeriod returns 900.
     */
    protected int type = 0;
    protected int balanceType = 0;
    protected int viewType = VIEW_TYPE_DEFAULT;
    /**
     * Epoch milliseconds (they are wrapped in java.util.Date on insert and update); every time
     * value query is clipped to this window before it is passed on.
     */
    protected long validFrom = 0;
    protected long validTill = 0;
    protected String viewUnit=null;
    /**
     * A stored 0 means no factor: getViewFactor then reports 1.0 while the field itself stays 0.
     */
    protected double viewFactor=0;

    protected long factorGroupID=0;
    protected FactorGroup iFactorGroup=null;

    protected int visualType = 0;
    protected String sourceServer = null;
    protected String sourceInstance = null;
    protected String sourceUser = null;
    protected String sourcePassword = null;

    protected long externID =0;
    Channel externChannel=null;
    MeasurePos externMeasurePos=null;

    /**
     * A value of 0.0 counts as not set; getMinValue and getMaxValue then take the limit from the
     * linked channel or measure position and keep it here, so the next insert or update persists
     * it.
     */
    double minValue=0;
    double maxValue=0;

    /**
     * Colours are hex strings in the form "RR GG BB"; the getColor methods remove the spaces and
     * read the first six characters.
     */
    String textColor=null;
    int textLength=0;
    boolean showName=false;

    int position=0;
    private String importName=null;

    protected boolean transparent=false;
    protected String backgroundColor=null;
    protected String ballColor=null;

    /**
     * Together with replaceValue this drives a substitution in the timeValues methods: any value
     * above limesValue is replaced by replaceValue, but only when the two differ and are not both
     * zero.
     */
    protected double limesValue = 0.0;
    protected double replaceValue = 0.0;
    /**
     * Die Variable <code>mainTable</code> hält den Tabellennamen, in dem das Objekt
     * in der Datenbank gespeichert wird.
     */
    public static String mainTable = "structuredatasource";



    /**
     * Creates an unattached instance; the structure is loaded later from structureID, which init
     * sets from the row.
     */
    public StructureDataSource(DBFactory factory) throws Exception {
        super(factory);
    }

    /**
     * Binds the new instance to a structure right away; getNew and getAll(Structure) use this form
     * so the structure link is already set.
     */
    public StructureDataSource(Structure structure) throws Exception {
        super(structure.getDBFactory());
        iStructure=structure;
        structureID = readID(iStructure);
    }

    /**
     * Uses a lazy check without locking, so two threads that call it at once may each build a
     * generator before one is kept.
     */
    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }


    /**
     * Constant object type code; getJSON also writes it under "dbobjecttype".
     */
    public int getObjectType() {
        return 59;
    }

    /**
     * On failure the exception is printed and null is returned; because the cache stays null,
     * every later call tries the load again.
     */
    public Structure getStructure(){
        if (iStructure==null){
            try {
                iStructure = Structure.get(getDBFactory(), structureID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return iStructure;
    }

    public String getImportName(){
        // A blank import name is built by joining the structure name and this name with no
        // separator, e.g. structure "Hall A" and name "Pump" give "Hall APump"; the result is kept
        // in the field, so insert and update store it.
        if (importName==null || importName.trim().length()==0){
            importName=getStructure().getName()+name;
        }

        return importName;
    }
    public void setImportName(String importName){
        this.importName = setNullOK(this.importName, importName);
    }

    public MeasurePos getMeasurePos(){
        if (iMeasurePos==null){
            try {
                iMeasurePos = MeasurePos.get(getDBFactory(),measurePosID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMeasurePos;
    }

    public void setMeasurePos(MeasurePos measurePos){
        // A channel link is cleared first, so a source bound to a measure position keeps no
        // channel ID from an earlier binding.
        if (this.iChannel!=null){
            iChannel=null;
            channelID=0;
        }

        iMeasurePos = set(this.iMeasurePos, measurePos);
        setType(6);
        measurePosID=readID(iMeasurePos);
        // The medium is copied from the measure position, so measurePos must not be null here; the
        // same object also provides the default name when the current name is null or empty.
        iMedium=iMeasurePos.getMedium();
        mediumID=readID(iMedium);

        if (name==null || name.length()==0){
            setName(measurePos.getName());
        }
    }


    public Picture getPicture(){
        if (iPicture==null){
            try {
                iPicture = Picture.get(getDBFactory(),pictureID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iPicture;
    }

    public void setPicture(Picture picture){
        this.iPicture=set(this.iPicture,picture);
        pictureID = readID(picture);
    }

    public Curve getCurve(){
        if (iCurve==null){
            try {
                iCurve = Curve.get(getDBFactory(),curveID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iCurve;
    }

    public void setCurve(Curve curve){
        this.iCurve=set(this.iCurve,curve);
        curveID = readID(curve);
    }

    public Curve getMonitorCurve(){
        if (iMonitorCurve==null){
            try {
                iMonitorCurve = Curve.get(getDBFactory(),monitorCurveID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMonitorCurve;
    }

    public void setMonitorCurve(Curve curve){
        this.iMonitorCurve=set(this.iMonitorCurve,curve);
        monitorCurveID = readID(curve);
    }

    public Meter getMeter(){
        if (iMeter==null){
            try {
                iMeter = Meter.get(getDBFactory(),meterID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iMeter;
    }

    public void setMeter(Meter meter){
        // Unlike setChannel and setMeasurePos, this leaves the channel and measure position links
        // as they are and does not fill in the name.
        iMeter = set(this.iMeter, meter);
        this.setType(18);
        this.meterID=readID(iMeter);
        iMedium=iMeter.getMedium();
        mediumID=readID(iMedium);
    }

    public Channel getChannel(){
        if (iChannel==null){
            try {
                iChannel = Channel.get(getDBFactory(),channelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iChannel;
    }

    public void setChannel(Channel channel){
        // Clears a measure position link before binding the channel, the mirror image of
        // setMeasurePos.
        if (this.iMeasurePos !=null){
            iMeasurePos = null;
            this.measurePosID=0;
        }

        iChannel = set(this.iChannel, channel);
        setType(3);
        this.channelID=readID(iChannel);
        // The medium is copied from the channel, so the channel passed in must not be null.
        iMedium=iChannel.getMedium();
        mediumID=readID(iMedium);
    }
    public FactorGroup getFactorGroup(){
        if (iFactorGroup ==null){
            try {
                iFactorGroup  = FactorGroup.get(getDBFactory(),factorGroupID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iFactorGroup ;
    }

    public void setFactorGroup(FactorGroup factorGroup){
        iFactorGroup = set(this.iFactorGroup , factorGroup);
        factorGroupID=readID(iFactorGroup);
    }

    public String getName(){
        // Only a null name is filled, from the object the type points to, and the result is kept
        // so it is stored on the next save; an empty string is returned as it is.
        if (type==6 && name==null){
            MeasurePos measurePos = getMeasurePos();
            if (measurePos!=null){
                name=measurePos.getName();
            }
        }
        else if (type==18 && name==null){
            Meter meter = getMeter();
            if (meter!=null){
                name=meter.getName();
            }
        }
        else if (type==3 && name==null){
            Channel channel = getChannel();
            if (channel!=null){
                name=channel.getName();
            }
        }
        else if (type==EXTERN_CHANNEL && name==null){
            Channel channel = getExternChannel();
            if (channel!=null){
                name=channel.getName();
            }
        }
        else if (type==EXTERN_MEASUREPOS && name==null){
            MeasurePos measurePos = getExternMeasurePos();
            if (measurePos!=null){
                name=measurePos.getName();
            }
        }
        return name;
    }

    public Medium getMedium() {
        try {
            // A measure position that counts meters or has a sub unit always supplies the medium
            // directly, and this result is not cached in iMedium.
            if (getMeasurePos()!=null && getMeasurePos().isMeterCount()){
                return getMeasurePos().getMedium();
            }
            else if (getMeasurePos()!=null && getMeasurePos().hasSubUnit()){
                return getMeasurePos().getMedium();
            }

            // Otherwise the cached medium is used, then a load by mediumID, and only if both give
            // nothing are the linked objects asked, with the measure position overriding a channel
            // when both exist.
            if (iMedium==null && mediumID>0){
                iMedium = Medium.get(getDBFactory(),mediumID);
            }

            if (iMedium==null){
                if (getChannel()!=null){
                    iMedium=getChannel().getMedium();
                }
                if (getMeasurePos()!=null){
                    iMedium= getMeasurePos().getMedium();
                }
                else if (getExternChannel()!=null){
                    // For remote sources the remote medium's type value is passed as the local
                    // medium ID, so a local medium is returned instead of the remote object.
                    iMedium= Medium.get(getDBFactory(),getExternChannel().getMedium().getType());
                }
                else if (getExternMeasurePos()!=null){
                    iMedium=Medium.get(getDBFactory(),getExternMeasurePos().getMedium().getType());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iMedium ;
    }

    public void setMedium(Medium medium){
        iMedium = set(this.iMedium , medium);
        mediumID=readID(iMedium);
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = set(this.type ,type);
    }

    public int getBalanceType() {
        return balanceType;
    }
    public void setBalanceType(int balanceType) {
        this.balanceType = set(this.balanceType ,balanceType);
    }

    public int getTextLength() {
        // Any stored length below 2, including the default 0, becomes 12 and is written back to
        // the field, so it is persisted on the next save.
        if (textLength<2){
            textLength=12;
        }
        return textLength;
    }
    public void setTextLength(int textLength) {
        this.textLength = set(this.textLength ,textLength);
    }

    public String getTextColor(){
        if (textColor==null  || textColor.length()==0){
            textColor="00 00 00";
        }
        return textColor;
    }
    public Color getColorText() {
    	  Color color=Color.BLACK;

    	  // Example: "1F 80 FF" becomes "1F80FF", giving red 31, green 128, blue 255; a string
    	  // shorter than six characters leaves black, and characters that are not hex make
    	  // parseInt throw NumberFormatException to the caller.
    	  String t=Toolbox.removeChar(getTextColor(),' ');
    	  t=t.trim();
    	  if (t.length()>5){
    	    int r = Integer.parseInt(t.substring(0,2),16);
    	    int g = Integer.parseInt(t.substring(2,4),16);
    	    int b = Integer.parseInt(t.substring(4,6),16);
    	    color=new Color(r,g,b);
    	  }
    	  return color;
    	}

    public void setTextColor(String textColor){
        this.textColor = set(this.textColor,textColor);
    }

    public long getExternID() {
        return externID;
    }

    public void setExternID(long externID) {
        this.externID = set(this.externID ,externID);
    }


    public String getBackgroundColor(){
        // Null or empty gives white, "FF FF FF", which is also stored in the field.
        if (backgroundColor==null  || backgroundColor.length()==0){
            backgroundColor="FF FF FF";
        }
        return backgroundColor;
    }
    public Color getColorBackground() {
        Color color=Color.WHITE;
        // Parsed the same way as the text colour, but white is the fallback when the string is too
        // short.
        String t=Toolbox.removeChar(getBackgroundColor(),' ');
        t=t.trim();
        if (t.length()>5){
          int r = Integer.parseInt(t.substring(0,2),16);
          int g = Integer.parseInt(t.substring(2,4),16);
          int b = Integer.parseInt(t.substring(4,6),16);
          color=new Color(r,g,b);
        }
        return color;
    }
    public void setBackgroundColor(String backgroundColor){
        this.backgroundColor = set(this.backgroundColor,backgroundColor);
    }

    public String getBallColor(){
        // Only null is replaced by white; an empty string is kept, and getColorBall then returns
        // white because its length is not above 5.
        if(ballColor==null || ballColor.length()==0){
            if (ballColor==null ){
                ballColor="FF FF FF";
            }
        }
        return ballColor;
    }
    public Color getColorBall() {
        Color color=Color.WHITE;
        String t=Toolbox.removeChar(getBallColor(),' ');
        t=t.trim();
        if (t.length()>5){
          int r = Integer.parseInt(t.substring(0,2),16);
          int g = Integer.parseInt(t.substring(2,4),16);
          int b = Integer.parseInt(t.substring(4,6),16);
          color=new Color(r,g,b);
        }
        return color;
    }
    public void setBallColor(String ballColor){
        this.ballColor = set(this.ballColor,ballColor);
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = set(this.visible ,visible);
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = set(this.transparent ,transparent);
    }

    public boolean showName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = set(this.showName ,showName);
    }

    public double getMinValue() {
        // The fallback covers channel, measure position and both remote types; for meters and
        // other types a 0.0 stays 0.0, and a real minimum of 0.0 is looked up again on every call.
        if (minValue==0.0){
            if (type==3)
                minValue=getChannel().getMinValue();
            else if (type == EXTERN_CHANNEL)
                minValue=getExternChannel().getMinValue();
            else if (type==6)
                minValue=getMeasurePos().getMinValue();
            else if (type==EXTERN_MEASUREPOS)
                minValue=getExternMeasurePos().getMinValue();
        }

        return minValue;
    }

    public void setMinValue(double minValue)
    {
        this.minValue = set(this.minValue ,minValue);
    }

    public double getMaxValue()
    {
        // Same rule as getMinValue: 0.0 is filled from the linked channel or measure position and
        // kept in the field.
        if (maxValue==0.0){
            if (type==3)
                maxValue=getChannel().getMaxValue();
            else if (type == EXTERN_CHANNEL)
                maxValue=getExternChannel().getMaxValue();
            else if (type==6)
                maxValue=getMeasurePos().getMaxValue();
            else if (type==EXTERN_MEASUREPOS)
                maxValue=getExternMeasurePos().getMaxValue();
                    }
        return maxValue;
    }
    public void setMaxValue(double maxValue)
    {
        this.maxValue = set(this.maxValue ,maxValue);
    }

    public int getVisualType()
    {
        return visualType;
    }

    public void setVisualType(int visualType)
    {
        this.visualType = set(this.visualType ,visualType);
    }

    public double getViewFactor()
    {
        // Example: stored 0 gives 1.0 and stored 2.5 gives 2.5, so callers can always multiply by
        // the result.
        if (viewFactor!=0){
            return viewFactor;
        }
        return 1.0;
    }

    public void setViewFactor(double viewFactor)
    {
        this.viewFactor= set(this.viewFactor ,viewFactor);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = set(this.position ,position);
    }


    public double getLimesValue() {
        return limesValue;
    }

    public void setLimesValue(double limesValue)
    {
        this.limesValue = set(this.limesValue ,limesValue);
    }
    public double getReplaceValue() {
        return replaceValue;
    }

    public void setReplaceValue(double replaceValue)
    {
        this.replaceValue = set(this.replaceValue ,replaceValue);
    }

    public String getViewUnit()
    {
        // A null or empty view unit falls back to getUnit, which goes through the medium and
        // channel.
        if (viewUnit!=null && viewUnit.length()>0){
            return viewUnit;
        }
        return getUnit();
    }

    public void setViewUnit(String viewUnit)
    {
        this.viewUnit = this.setNullOK(this.viewUnit,viewUnit);
    }


    public String getSourceServer()
    {
        return sourceServer;
    }

    public void setSourceServer(String sourceServer)
    {
        this.sourceServer = this.setNullOK(this.sourceServer,sourceServer);
    }

    public String getSourceInstance()
    {
        return sourceInstance;
    }

    public void setSourceInstance(String sourceInstance)
    {
        this.sourceInstance = this.setNullOK(this.sourceInstance,sourceInstance);
    }


    public String getSourceUser()
    {
        return sourceUser;
    }

    public void setSourceUser(String sourceUser)
    {
        this.sourceUser = this.setNullOK(this.sourceUser,sourceUser);
    }

    public String getSourcePassword()
    {
        return sourcePassword;
    }

    public void setSourcePassword(String sourcePassword)
    {
        this.sourcePassword = this.setNullOK(this.sourcePassword,sourcePassword);
    }


    public long getValidFrom()
    {
        return validFrom;
    }

    public void setValidFrom(long validFrom)
    {
        this.validFrom = set(this.validFrom ,validFrom);
    }

    public long getValidTill()
    {
        return validTill;
    }

    public void setValidTill(long validTill)
    {
        this.validTill = set(this.validTill ,validTill);
    }


    public String getMainTable() {
        return mainTable;
    }

    public DBObject getNew() throws Exception {
        // Builds a blank object of the same kind, keeping the structure binding when one is
        // cached; SQLException and DBException are printed and null is returned, while other
        // exceptions reach the caller.
        StructureDataSource structureDataSource = null;
        try {
          if (iStructure!=null){
            structureDataSource = new StructureDataSource(iStructure);
          }
          else {
            structureDataSource = new StructureDataSource(getDBFactory());
          }
        }
        catch (SQLException e) {
          e.printStackTrace();
        }
        catch (DBException e) {
          e.printStackTrace();
        }

        return structureDataSource;

    }

    public boolean canSum() {
        // Defaults to true for types without a delegate; otherwise the answer comes from the
        // linked object, which must be loadable at this point.
        boolean ret=true;
        if (type==3){
            ret = getChannel().canSum();
        }
        else if (type==EXTERN_CHANNEL){
            ret = getExternChannel().canSum();
        }
        else if(type==6){
            ret = getMeasurePos().canSum();
        }
        else if(type==18){
            ret = getMeter().canSum();
        }
        else if(type==EXTERN_MEASUREPOS){
            ret = getExternMeasurePos().canSum();
        }
      return ret;
    }

    public boolean canAvg() {
        // Same dispatch as canSum, again defaulting to true.
        boolean ret=true;
        if (type==3){
            ret = getChannel().canAvg();
        }
        else if (type==EXTERN_CHANNEL){
            ret = getExternChannel().canAvg();
        }
        else if(type==6){
            ret = getMeasurePos().canAvg();
        }
        else if(type==18){
            ret = getMeter().canAvg();
        }
        else if(type==EXTERN_MEASUREPOS){
            ret = getExternMeasurePos().canAvg();
        }
      return ret;
    }


    public void init(ResultSet rs) throws Exception {
        // Reads every column that insert and update write; a new column has to be added here, in
        // both SQL strings, in both parameter arrays and in the JSON methods.
        super.init(rs);
        this.structureID = rs.getLong("StructureID");
        this.measurePosID=rs.getLong("MeasurePosID");
        this.meterID=rs.getLong("MeterID");
        this.channelID=rs.getLong("ChannelID");
        this.mediumID=rs.getLong("MediumID");
        this.factorGroupID=rs.getLong("FactorGroupID");
        this.type = rs.getInt("Type");
        this.validFrom = getDBTool().getDATE(rs,"ValidFrom");
        this.validTill = getDBTool().getDATE(rs,"ValidTill");
        this.viewType=rs.getInt("ViewType");
        this.viewFactor = rs.getDouble("ViewFactor");
        this.viewUnit = rs.getString("ViewUnit");
        this.sourceServer = rs.getString("SourceServer");
        this.sourceInstance = rs.getString("SourceInstance");
        this.sourceUser = rs.getString("SourceUser");
        this.sourcePassword = rs.getString("SourcePassword");
        this.externID = rs.getLong("ExternID");
        this.pictureID = rs.getLong("PictureID");
        this.curveID = rs.getLong("CurveID");
        this.visualType = rs.getInt("VisualType");
        this.minValue = rs.getDouble("ValueMin");
        this.maxValue = rs.getDouble("ValueMax");
        this.visible = rs.getBoolean("Visible");
        this.transparent= rs.getBoolean("Transparent");
        this.showName= rs.getBoolean("ShowName");
        this.textColor=rs.getString("TextColor");
        this.textLength=rs.getInt("TextLength");
        this.balanceType = rs.getInt("BalanceType");
        this.position=rs.getInt("Position");
        this.monitorCurveID=rs.getLong("MonitorCurveID");
        this.importName=rs.getString("ImportName");

        this.backgroundColor = rs.getString("BackgroundColor");
        this.ballColor= rs.getString("BallColor");

        this.limesValue = rs.getDouble("LimesValue");
        this.replaceValue = rs.getDouble("ReplaceValue");

        this.color= rs.getString("Color");
}

    /**
     * Forty columns and forty placeholders; insert fills param[0] to param[39] in exactly this
     * column order, so the list, the placeholder count, the array size and the indices have to
     * change together.
     */
    static String insertStmnt = "INSERT INTO "+mainTable + " ("+mainTable + "ID,Name,Description,TimeStamp"+
        ","+"StructureID,"+
        "Type,ValidFrom,ValidTill,MediumId,MeasurePosID,ChannelID,"+
        "ViewType,ViewUnit,ViewFactor,FactorGroupID,SourceServer,SourceInstance,SourceUser,SourcePassword,ExternID,MeterID,"+
        "PictureID,VisualType,ValueMin,ValueMax,Visible,TextColor,TextLength,BalanceType,CurveID,ShowName,Position,MonitorCurveID,ImportName,Transparent,BackgroundColor,BallColor,LimesValue,ReplaceValue,color)"+
        " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,?,?, ?,?,?)";

    public long insert() throws Exception {

        // The row's TimeStamp is set to getCurrentDate() here, while update writes the timeStamp
        // field.
        String stmnt=insertStmnt;
        Object[] param=new Object[40];

        param[0]=this.id;
        param[1]=this.name;
        param[2]=this.description;
        param[3]=getCurrentDate();

        // References are written through readID with both the cached object and the stored ID, for
        // the structure, medium, measure position, channel, factor group, meter, picture and both
        // curves.
        param[4]=readID(iStructure,structureID);
        param[5]=new Integer(type);
        param[6]=new Date(validFrom);
        param[7]=new Date(validTill);
        param[8]=readID(iMedium,mediumID);
        param[9]=readID(iMeasurePos,measurePosID);
        param[10]=readID(iChannel,channelID);


        param[11]=new Integer(viewType);
        param[12]=viewUnit;
        param[13]=new Double(viewFactor);
        param[14]=readID(iFactorGroup,factorGroupID);

        param[15]=sourceServer;
        param[16]=sourceInstance;
        param[17]=sourceUser;
        param[18]=sourcePassword;
        param[19]=this.externID;
        param[20]=readID(iMeter,meterID);
        param[21]=readID(iPicture,pictureID);
        param[22]=new Integer(visualType);
        param[23]=new Double(minValue);
        param[24]=new Double(maxValue);
        param[25]=new Boolean(visible);
        param[26]=textColor;
        param[27]=new Integer(textLength);
        param[28]=balanceType;
        param[29]=readID(iCurve,curveID);
        param[30]=new Boolean(showName);
        param[31]=position;
        param[32]=readID(iMonitorCurve,monitorCurveID);
        param[33]=importName;
        param[34]=new Boolean(transparent);
        param[35]=backgroundColor;
        param[36]=ballColor;
        param[37]=new Double(limesValue);
        param[38]=new Double(replaceValue);
        param[39]=color;

        // Returns the key executeInsert produces for the new row.
        long newKey=executeInsert(stmnt,param);
        return newKey;
    }

    /**
     * Thirty-nine SET columns followed by the ID in the WHERE clause, forty parameters in all;
     * update fills them in this order, with the row ID last at index 39.
     */
    static String updateStmnt = "UPDATE "+mainTable +" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
        ","+"StructureID=?, "+
        "Type=?,ValidFrom=?,ValidTill=?,MediumId=?,MeasurePosID=?,ChannelID=?,"+
        "ViewType=?,ViewUnit=?,ViewFactor=?,FactorGroupID=?,"+
        "SourceServer=?,SourceInstance=?,SourceUser=?,SourcePassword=?,ExternID=?,MeterID=?,PictureID=?," +
        "VisualType=?,ValueMin=?,ValueMax=?,Visible=?,TextColor=?,TextLength=?,BalanceType=?,"+
        "CurveID=?,ShowName=?,Position=?,MonitorCurveID=?,ImportName=?,Transparent=?,BackgroundColor=?,BallColor=?,LimesValue=?,ReplaceValue=?,Color=?"+

        " WHERE "+mainTable+"ID=?";

    /**
     * Parameter layout matches updateStmnt: the same order as insert without the leading ID, and
     * the ID appended at the end.
     */
    public int update() throws Exception {
        String stmnt=updateStmnt;
        Object[] param=new Object[40];

        param[0]=this.name;
        param[1]=this.description;
        param[2]=new Date(timeStamp);

        param[3]=readID(iStructure,structureID);
        param[4]=new Integer(type);
        param[5]=new Date(validFrom);
        param[6]=new Date(validTill);
        param[7]=readID(iMedium,mediumID);
        param[8]=readID(iMeasurePos,measurePosID);
        param[9]=readID(iChannel,channelID);

        param[10]=new Integer(viewType);
        param[11]=viewUnit;
        param[12]=new Double(viewFactor);
        param[13]=readID(iFactorGroup,factorGroupID);


        param[14]=sourceServer;
        param[15]=sourceInstance;
        param[16]=sourceUser;
        param[17]=sourcePassword;

        param[18]=this.externID;
        param[19]=readID(iMeter,meterID);
        param[20]=readID(iPicture,pictureID);

        param[21]=new Integer(visualType);
        param[22]=new Double(minValue);
        param[23]=new Double(maxValue);
        param[24]=new Boolean(visible);

        param[25]=textColor;
        param[26]=new Integer(textLength);
        param[27]=balanceType;
        param[28]=readID(iCurve,curveID);
        param[29]=new Boolean(showName);
        param[30]=position;
        param[31]=readID(iMonitorCurve,monitorCurveID);
        param[32]=importName;
        param[33]=new Boolean(transparent);
        param[34]=backgroundColor;
        param[35]=ballColor;
        param[36]=new Double(limesValue);
        param[37]=new Double(replaceValue);
        param[38]=color;

        param[39]=id;
        int ret=executeUpdate(stmnt,param);
        return ret;
    }

    public static DBObjectList<StructureDataSource> getAll(Structure structure) throws   Exception{
        // Loads every data source of one structure, sorted by position, then ValidFrom, then name;
        // the prototype passed to getSelect is already bound to the structure.
        DBFactory factory=structure.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where StructureID=?" + " order by position,ValidFrom,name";

        Object[] param=new Object[1];
        param[0]=structure.getID();

        DBObjectList<StructureDataSource> list =  factory.getSelect(StructureDataSource.class, new StructureDataSource(structure), stmnt, param);
        return list;
    }

    /**
     * Finds the data sources that point at a measure position through MeasurePosID, in the same
     * order as the other getAll methods.
     */
    public static DBObjectList<StructureDataSource> getAll(MeasurePos measurePos) throws   Exception{
        DBFactory factory=measurePos.getDBFactory();
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " where MeasurePosID=?" + " order by position,ValidFrom,name";

        Object[] param=new Object[1];
        param[0]=measurePos.getID();

        DBObjectList<StructureDataSource> list =  factory.getSelect(StructureDataSource.class, new StructureDataSource(factory), stmnt, param);
        return list;
    }


    /**
     * Loads the whole table, sorted by position, ValidFrom and name.
     */
    public static DBObjectList<StructureDataSource> getAll(DBFactory factory) throws   Exception{
        String stmnt = "SELECT * FROM "+factory.getSchema()+"."+mainTable +
            " order by position,ValidFrom,name";

        Object[] param=new Object[0];

        DBObjectList<StructureDataSource> list =  factory.getSelect(StructureDataSource.class, new StructureDataSource(factory), stmnt, param);
        return list;
    }

    public static StructureDataSource get(DBFactory factory,long pId)
        throws   Exception {

        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+ mainTable+
            " WHERE StructureDataSourceID=?";
        Object[] param=new Object[1];
        param[0] = new Long(pId);
        StructureDataSource dataSource = (StructureDataSource)factory.getSelectObject(new StructureDataSource(factory), stmntGet, param);

      return dataSource;
    }


    public static StructureDataSource findByImportName(DBFactory factory,String importName)
        throws   Exception {

        String stmntGet = "SELECT * FROM "+factory.getSchema()+"."+ mainTable+
            " WHERE upper(importName) like upper(?)";
        Object[] param=new Object[1];
        param[0] = importName;
        return (StructureDataSource)factory.getSelectObject(new StructureDataSource(factory), stmntGet, param);
    }


    public static DBObjectList<StructureDataSource> findAllByName(DBFactory factory,String name)
    throws   Exception {
        DBObjectList<StructureDataSource> list=new DBObjectList<StructureDataSource>();
        String myName=name;


        // indexOf must be above 0, so a name that starts with "[" keeps its brackets.
        if (name.indexOf("[")>0 && name.indexOf("]")>0){
            myName=name.substring(0,name.indexOf("[")).trim();
        }
        else if(name.startsWith("Zähler ")){
            myName=name.substring(7).trim();
        }

        String n=null;
        // Every row of the table is loaded and its name resolved through getName, which may load
        // linked objects for rows whose name is null.
        for (StructureDataSource s:getAll(factory)){
            n=s.getName();

            if (n.indexOf("[")>0 && n.indexOf("]")>0){
                n=n.substring(0,n.indexOf("[")).trim();
            }
            else if(n.startsWith("Zähler ")){
                n=n.substring(7).trim();
            }

            if(n.equalsIgnoreCase(myName)){
                list.add(s);
            }
        }
        return list;
    }




    /**
     * Replaces the inherited subList with a new empty list on every call, so a data source never
     * reports children.
     */
    public DBObjectList<DBObject> subList(){
        subList = new DBObjectList<DBObject>();
        return subList;
    }


    /**
     * Synchronized entry point that fills in the configured day start hour.
     */
    public synchronized ArrayList<TimeValue> timeValues(int period,long from,long till){
      return timeValues(period,from,till,FODate.getDayStartHour());
    }

    public ArrayList<TimeValue> timeValues(int period,long from,long till,int startHour){
      ArrayList<TimeValue> list=null;

      long myFrom=from;
      long myTill=till;

      // Both bounds are clipped to the validity window, so the delegate never sees times outside
      // validFrom..validTill.
      if (from<this.getValidFrom()){
        myFrom=this.getValidFrom();
      }
      if (till>this.getValidTill()){
        myTill=this.getValidTill();
      }

      if (type==6){
        list = getMeasurePos().timeValues(period,myFrom, myTill,startHour);
      }
      else if (type==18){
        // The meter delegate takes no start hour, so startHour has no effect for type 18.
        list = getMeter().timeValues(period,myFrom, myTill);
      }
      else if (type==3){
        list = getChannel().timeValues(period,myFrom, myTill,startHour);
      }
      else if (type==EXTERN_CHANNEL){
        list = getExternChannel().timeValues(period,myFrom, myTill,startHour);
      }
      else if (type==EXTERN_MEASUREPOS){
        list = getExternMeasurePos().timeValues(period,myFrom, myTill,startHour);
      }
      else {
        list=new ArrayList<TimeValue>();
      }

      // The factor group scaling runs before the limes check, so the limit is compared against
      // scaled values.
      calcFactor(list);

      // Example: limesValue 1000 and replaceValue 0 turn a value of 1200 into 0, both raw and
      // corrected; with both at 0 nothing is replaced.
      if (this.getLimesValue()!=this.getReplaceValue() && (this.getLimesValue()!=0 || this.getReplaceValue()!=0 )){

            for (TimeValue t:list){
                if (t.getValue()>this.getLimesValue()){
                    t.setValue(this.getReplaceValue());
                    t.setCorrectedValue(this.getReplaceValue());
                }
            }
        }
        return list;
    }


  /**
   * Pads the series with zero values before its first time and after its end; an empty result is
   * returned without padding.
   */
  public ArrayList<TimeValue> timeValuesFill(int period,long from,long till){
    ArrayList<TimeValue> list=timeValues(period,from,till);

    if (list.size()>0){
        long first=list.get(0).getTime();
        java.util.Calendar c=Calendar.getInstance();
        // The calendar starts at from and is stepped once before the loop, so the first padded
        // time is one period after from; example period 900, from 00:00, first value 00:45 gives
        // zeros at 00:15 and 00:30.
        c.setTimeInMillis(from);
        MeasurePos.stepTime(period,c);
        java.util.ArrayList<TimeValue> listFill=new java.util.ArrayList<TimeValue>();

        while (c.getTimeInMillis()<first){
            listFill.add(new TimeValue(c.getTimeInMillis(),0.0));
            MeasurePos.stepTime(period,c);
        }

        listFill.addAll(list);
        list=listFill;

        // The trailing loop carries on from where the leading loop stopped (just at or after the
        // first value), not from the last returned time, and its final entry can lie at or past
        // till.
        while (c.getTimeInMillis()<till){
            MeasurePos.stepTime(period,c);
            list.add(new TimeValue(c.getTimeInMillis(),0.0));
        }
    }
    return list;
  }

  public void calcFactor(ArrayList<TimeValue> list){
      // Without a factor group the values stay as they are.
      if(this.getFactorGroup()!=null){
          double factor=1.0;

          try{
            ArrayList<FactorData> fList=this.getFactorGroup().factorDatas();

            // Sorted newest first so that, for each value, the first entry with validFrom at or
            // before the value's time is the factor in force; example factors from January (2.0)
            // and July (3.0) give a March value 2.0.
            sortByTimeDesc(fList);

            for (TimeValue v:list)
            {
                // A value older than every factor entry is left unscaled with factor 1.0.
                factor=1.0;
                for (FactorData d:fList){
                    if (d.getValidFrom()<=v.getTime()){
                        factor=d.getValue();
                        break;
                    }
                }

                v.setValue(v.getValue()*factor);
                v.setCorrectedValue(v.getCorrectedValue()*factor);

                Debug.println("Faktor:"+factor);
            }
          }
          catch(Exception ex){
              ex.printStackTrace();
          }
      }
  }

  /**
   * Same clip, scale and limes sequence as the periodic overload, but the data is asked for
   * without a period, and channel, meter and remote channel get a null medium.
   */
  public ArrayList<TimeValue> timeValues(long from, long till) {
    ArrayList<TimeValue> list=null;

    long myFrom=from;
    long myTill=till;

    if (from<this.getValidFrom()){
      myFrom=this.getValidFrom();
    }
    if (till>this.getValidTill()){
      myTill=this.getValidTill();
    }

    if (type==6){
      list = getMeasurePos().timeValues(myFrom,myTill);
    }
    else if (type==18){
      list = getMeter().timeValues(null,myFrom,myTill);
    }
    else if (type==3){
      list = getChannel().timeValues(null,myFrom,myTill);
    }
    else if (type==EXTERN_CHANNEL){
      list = getExternChannel().timeValues(null,myFrom,myTill);
    }
    else if (type==EXTERN_MEASUREPOS){
      list = getExternMeasurePos().timeValues(null,myFrom,myTill);
    }
    else{
      list=new ArrayList<TimeValue>();
    }

    // The factor logic is the same as calcFactor, repeated inline without the per-value debug
    // output.
    if(this.getFactorGroup()!=null){
        double factor=1.0;

        try{
            ArrayList<FactorData> fList=this.getFactorGroup().factorDatas();
            sortByTimeDesc(fList);

            for (TimeValue v:list)
            {
              factor=1.0;
              for (FactorData d:fList){
                if (d.getValidFrom()<=v.getTime()){
                  factor=d.getValue();
                  break;
                }
              }
              v.setValue(v.getValue()*factor);
              v.setCorrectedValue(v.getCorrectedValue()*factor);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
        // correct values by limesValue
        if (this.getLimesValue()!=this.getReplaceValue() && (this.getLimesValue()!=0 || this.getReplaceValue()!=0 )){
            for (TimeValue t:list){
                if (t.getValue()>this.getLimesValue()){
                    t.setValue(this.getReplaceValue());
                    t.setCorrectedValue(this.getReplaceValue());
                }
            }
        }

    return list;
  }


  public Channel getExternChannel(){
    // Only loads when externID is set and the type is EXTERN_CHANNEL; a failure is printed, null
    // is returned, and the next call tries again.
    if (externChannel==null && externID>0 && type==EXTERN_CHANNEL){
      try{
        DBFactory remoteFactory=ExternFactory.getDefault().getFactory(sourceServer,sourceInstance,sourceUser,sourcePassword);

        externChannel=Channel.get(remoteFactory,externID);
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }
    return externChannel;
  }

  public MeasurePos getExternMeasurePos(){
    // Unlike getExternChannel, this only needs a non-empty sourceServer, so getMedium's fallback
    // can reach it for a source of any type.
    if (externMeasurePos==null && sourceServer!=null && sourceServer.length()>0){
      try{
        DBFactory remoteFactory=ExternFactory.getDefault().getFactory(sourceServer,sourceInstance,sourceUser,sourcePassword);

        externMeasurePos=MeasurePos.get(remoteFactory,externID);
      }
      catch (Exception e){
        e.printStackTrace();
        Debug.println("sourceServer:"+sourceServer+" sourceInstance:"+sourceInstance+" sourceUser:"+sourceUser);
      }
    }
    return externMeasurePos;
  }

  /**
   * The medium argument is ignored.
   */
  public ArrayList<TimeValue> timeValues(Medium medium,long from,long till){
    return timeValues(from,till);
  }

    public static synchronized void sortByTimeDesc(ArrayList<FactorData> list) {
        Comparator<FactorData> myComparator = new Comparator<FactorData>() {
          public int compare(FactorData o1, FactorData o2) {
            // Orders by validFrom descending, newest first; the difference is taken in seconds
            // before the cast to int.
            return (int)((o2.getValidFrom()-o1.getValidFrom())/1000);
          }
        };
        Collections.sort(list,myComparator);
    }

    /**
     * Returns the first period boundary after time: the time is rounded down to its boundary and
     * one period is added; example period 900 turns 10:37:12 into 10:45:00, and a time already on
     * a boundary moves a whole period ahead.
     */
    protected Calendar initStartTime(int period,long time){
      Calendar c = Calendar.getInstance();
      // Milliseconds are kept from the input, because only minutes, seconds and larger fields are
      // reset below.
      c.setTime(new Date(time));

      // Month, week and day boundaries are placed at the configured day start hour; week uses the
      // calendar's first day of week.
      if (period==2592000){
        c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.DAY_OF_MONTH,1);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.MONTH,1);
      }
      else if (period==604800){
        c.set(Calendar.DAY_OF_WEEK,c.getFirstDayOfWeek());
        c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.WEEK_OF_YEAR,1);
      }
      else if (period==86400){
        c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.DAY_OF_YEAR,1);
      }
      else if (period==7200){
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.HOUR_OF_DAY,1);
        // Moves to an even hour: 13:20 gives 14:00, while 14:20 gives 15:00 and then 16:00.
        if (c.get(Calendar.HOUR_OF_DAY)%2!=0){
            c.add(Calendar.HOUR_OF_DAY,1);
        }
      }
      else if (period==3600){
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.HOUR_OF_DAY,1);
      }
      else if (period==1800){
        int s =c.get(Calendar.MINUTE);

        if (s<30){
            c.set(Calendar.MINUTE,0);
        }
        else{
            c.set(Calendar.MINUTE,30);
        }
        c.set(Calendar.SECOND,0);
        c.add(Calendar.SECOND,1800);
      }
      else if (period==300){
        int s=c.get(Calendar.MINUTE);
        s=s-s%5;
        c.set(Calendar.MINUTE,s);
        c.set(Calendar.SECOND,0);
        c.add(Calendar.MINUTE,5);
      }
      else if (period==60){
        c.set(Calendar.SECOND,0);
        c.add(Calendar.MINUTE,1);
      }
      else if (period==900){
        int s =c.get(Calendar.MINUTE);

        if (s<15){
            c.set(Calendar.MINUTE,0);
        }
        else if (s<30){
            c.set(Calendar.MINUTE,15);
        }
        else if (s<45){
            c.set(Calendar.MINUTE,30);
        }
        else{
            c.set(Calendar.MINUTE,45);
        }
        c.set(Calendar.SECOND,0);
        c.add(Calendar.SECOND,900);
      }
      // Periods not listed here, such as 14400, return the input time unchanged.
      return c;
  }




    public String getUnit() {
        // Defaults to kWh when no medium resolves; the channel's free unit wins only when the
        // channel's medium equals this source's medium and the free unit is not empty.
        String unit="kWh";
        if (this.getMedium()!=null){
            this.getChannel();
            if (getChannel()!=null && getChannel().getMedium()!=null && getChannel().getMedium().equals(this.getMedium()) ){
                if (getChannel().getFreeUnit()!=null && getChannel().getFreeUnit().length()>0){
                    unit=getChannel().getFreeUnit();
                }
                else{
                    unit=getMedium().getUnit();
                }
            }
            else{
                unit=getMedium().getUnit();
            }
        }
        return unit;
    }

    /**
     * Labels follow the period in seconds; any period not listed gives an empty string.
     */
    public String getPeriodText(){
        String ret="";
        switch (getPeriod()) {
            case 0:
                ret = "Free";
                break;
            case 60:
                ret = "Min.";
                break;
            case 300:
                ret = "5Min.";
                break;
            case 900:
                ret = "15Min.";
                break;
            case 1800:
                ret = "30Min";
                break;
            case 3600:
                ret = "h";
                break;
            case 7200:
                ret = "2h";
                break;
            case 14400:
                ret = "4h";
                break;
            case 28800:
                ret = "8h";
                break;
            case 86400:
                ret = "Day";
                break;
            case 172800:
                ret = "2Day";
                break;
            case 604800:
                ret = "Week";
                break;
            case 2592000:
                ret = "Month";
                break;
            case 31104000:
                ret = "Year";
                break;
        }
        return ret;
    }

    public int getPeriod() {
        // Falls back to 900 when the type has no delegate or a lookup throws.
        int period = 900;

        try{
            if (type == 6) {
              period = getMeasurePos().getPeriod();
            }
            else if (type == 18) {
              period = getMeter().getPeriod();
            }
            else if (type == 3) {
              period = getChannel().getPeriod();
              // A channel period of 0 falls back to the period of the channel's device.
              if (period == 0) {
                  period = getChannel().getDevice().getPeriod();
              }
            }
            else if (type == EXTERN_CHANNEL) {
              try {
                  period = getExternChannel().getPeriod();
                  if (period == 0) {
                      period = getExternChannel().getDevice().getPeriod();
                  }
              }
              catch (Exception e) {
                  Debug.println("Error ExternChannel: Server:"+this.sourceServer+" Instance:"+this.sourceInstance+" User:"+this.sourceUser+ " ID:"+externID);
              }
            }
            else if (type == EXTERN_MEASUREPOS) {
              period = getExternMeasurePos().getPeriod();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return period;
    }

    public double getPowerFactor() {
        double powerFactor = 1;

        // The factor turns energy per interval into an hourly rate: period 900 gives 4.0, so 2.5
        // kWh in 15 minutes reads as 10 kW. It is 1 when the period is 0, when the medium cannot
        // sum, or when the medium's unit already equals its power unit.
        if (getPeriod() > 0) {
            powerFactor = 3600.0 / getPeriod();
            if (!getMedium().canSum() ||
                (getMedium().getUnit() != null &&
                 getMedium().getUnit().equals(getMedium().getPowerUnit())
                )) {
              powerFactor = 1;
            }
        }
        return powerFactor;
    }

    public ArrayList<TimeValue> powerTimeValues(long from, long till) {
        long myFrom=from;
        long myTill=till;

        if (from<this.getValidFrom()){
          myFrom=this.getValidFrom();
        }
        if (till>this.getValidTill()){
          myTill=this.getValidTill();
        }
        // timeValues clips to the validity window again, so both clips give the same bounds.
        ArrayList<TimeValue> list = timeValues(myFrom,myTill);
        double factor = getPowerFactor();
        for (TimeValue t : list) {
            // The unscaled corrected value is kept in sum before scaling, so each entry carries
            // both energy and power.
            t.setSum(t.getCorrectedValue());
            t.setCorrectedValue(t.getCorrectedValue() * factor);
            t.setValue(t.getValue()*factor);
        }
        return list;
    }

  public ArrayList<TimeValue> powerTimeValues(int period,long from,long till){
    // When the requested period matches the native one the power series is returned as it is.
    if (period==this.getPeriod()){
        return this.powerTimeValues(from,till);
    }
    else{
        ArrayList<TimeValue> list = this.powerTimeValues(from,till);

        ArrayList<TimeValue> powerList = new ArrayList<TimeValue>();
        if (list.size()>0){
          // The first bucket ends at the first boundary after the first sample; example 15-minute
          // data starting 00:15 resampled to 3600 gets a first boundary at 01:00.
          Calendar c=initStartTime(period,list.get(0).getTime());

          TimeValue v=null;
          double sum=0;
          double avg=0;
          double min=Double.MAX_VALUE;
          double max=-Double.MAX_VALUE;
          double count=0;
          for (TimeValue t:list){
            sum+=t.getCorrectedValue();
            if (t.getCorrectedValue()<min){
              min=t.getCorrectedValue();
            }
            if (t.getCorrectedValue()>max){
              max=t.getCorrectedValue();
            }
            count++;

            // A bucket closes on the first sample at or past the boundary, and that sample is
            // counted in it; powers 8, 10, 12 and 14 kW at 00:15 to 01:00 give time 01:00, average
            // 11, minimum 8, maximum 14 and sum 44/4 = 11.
            if (t.getTime()>=c.getTimeInMillis()){

              avg=sum/count;
              v=new TimeValue(c.getTimeInMillis(),avg);
              v.setMinValue(min);
              v.setMaxValue(max);
              v.setSum(sum/this.getPowerFactor());
              sum=0;
              avg=0;
              min=Double.MAX_VALUE;
              max=-Double.MAX_VALUE;
              count=0;

              // The boundary moves one period per closed bucket, and samples after the last closed
              // boundary are not put in any bucket.
              MeasurePos.stepTime(period,c);
              powerList.add(v);
            }
          }
          return powerList;
        }
        else {
          return powerList;
        }
    }
  }



    /**
     * One entry per day from the day start hour of from's date until till, including days without
     * data, which get zero statistics; values are not scaled by the power factor.
     */
    public ArrayList<DayValue> peakValues2(long from, long till) {
        ArrayList<DayValue> list = new ArrayList<DayValue>();

        java.util.Calendar c=Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long myFrom=c.getTimeInMillis();
        long myTill=0;
        ArrayList<TimeValue> dayList=null;
        DayValue t=null;
        double min;
        double max;
        double sum;
        double avg;

        Calendar time=Calendar.getInstance();
        Calendar ctmp=Calendar.getInstance();

        do{
            c.add(Calendar.DAY_OF_YEAR, 1);
            myTill=c.getTimeInMillis();

            dayList=this.timeValues(myFrom,myTill);
            if (dayList.size()>0){
                // Minimum and maximum start at the first sample, so a day whose first sample is
                // its maximum keeps the day start as its peak time.
                min=dayList.get(0).getCorrectedValue();
                max=dayList.get(0).getCorrectedValue();
            }
            else{
                min=0;
                max=0;
            }
            time.setTimeInMillis(myFrom);
            sum=0;
            avg=0;

            for (TimeValue tv:dayList){
              if (tv.getCorrectedValue()>max){
                  ctmp.setTimeInMillis(tv.getTime());
                  time.set(ctmp.get(Calendar.YEAR),ctmp.get(Calendar.MONTH),ctmp.get(Calendar.DATE));
                  time.set(Calendar.HOUR_OF_DAY,ctmp.get(Calendar.HOUR_OF_DAY));
                  time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE));
                max=tv.getCorrectedValue();
              }
              if (tv.getCorrectedValue()<min){
                min=tv.getCorrectedValue();
              }
              sum+=tv.getCorrectedValue();
            }
            if (dayList.size()>0){
              avg=sum/dayList.size();
            }
            t=new DayValue(time.getTimeInMillis(),
                           dayList.size(),
                           min,
                           max,
                           sum,
                           avg);
            list.add(t);
            myFrom=myTill;
        }
        while(myFrom<till);
        Debug.println("From:"+Toolbox.getTimeString(from)+" "+" Till:"+Toolbox.getTimeString(till)+" "+list.size());
        return list;
    }

    public ArrayList<DayValue> peakValues(long from,long till){
      // Periods below 2592000 seconds, the one getPeriodText calls Month, get daily statistics;
      // monthly or longer data gets one entry per value.
      if (this.getPeriod()<2592000){
        return this.peakValuesDefault(from,till);
      }
      else {
        return this.peakValuesMonth(from,till);
      }
    }


    public ArrayList<DayValue> peakValuesDefault(long from, long till) {
        ArrayList<DayValue> list = new ArrayList<DayValue>();

        java.util.Calendar c=Calendar.getInstance();
        // till is cut to whole seconds, and days start at the day start hour of from's date.
        c.setTimeInMillis(till);
        c.set(Calendar.MILLISECOND, 0);
        till=c.getTimeInMillis();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long myFrom=c.getTimeInMillis();
        long myTill=0;
        ArrayList<TimeValue> dayList=null;
        DayValue t=null;
        double min;
        double max;
        double sum;
        double avg;
        // The power factor scales minimum, maximum and average into power, while sum stays energy;
        // example factor 4 and day values 2, 3 and 5 give minimum 8, maximum 20, sum 10 and
        // average about 13.33.
        double factor=this.getPowerFactor();

        Calendar time=Calendar.getInstance();
        Calendar ctmp=Calendar.getInstance();

        do{
            c.add(Calendar.DAY_OF_YEAR, 1);
            myTill=c.getTimeInMillis();

            dayList=this.timeValues(myFrom,myTill);
            if (dayList.size()>0){
                // Seeding one step outside the first value makes the first sample always set both
                // minimum and maximum, which stamps the peak time.
                min=dayList.get(0).getCorrectedValue()+1;
                max=dayList.get(0).getCorrectedValue()-1;
            }
            else{
                min=0;
                max=0;
            }
            // The peak time takes date, hour and minute from the maximum sample.
            time.setTimeInMillis(myFrom);
            sum=0;
            avg=0;
            for (TimeValue tv:dayList){
              if (tv.getCorrectedValue()>max){
                  ctmp.setTimeInMillis(tv.getTime());

                  time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
                  time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                  time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE));
                max=tv.getCorrectedValue();

              }
              if (tv.getCorrectedValue()<min){
                min=tv.getCorrectedValue();
              }
              sum+=tv.getCorrectedValue();
            }
            if (dayList.size()>0){
              avg=sum/dayList.size();
            }

            // Days without data are skipped, and so is a day whose peak time lies after till.
            if (time.getTimeInMillis()<=till && dayList.size()>0){
              t=new DayValue(time.getTimeInMillis(),
                           dayList.size(),
                           min*factor,
                           max*factor,
                           sum,
                           avg*factor);
              list.add(t);
            }

            myFrom=myTill;
        }
        while(myFrom<till);
        return list;
    }

  /**
   * Each raw value becomes one entry with count 1 and the uncorrected value in all four
   * statistics.
   */
  private ArrayList<DayValue> peakValuesMonth(long from,long till){
    ArrayList<DayValue> list = new ArrayList<DayValue>();
    DayValue t=null;

    for (TimeValue tv:this.timeValues(from,till)){
      t=new DayValue(tv.getTime(),1,tv.getValue(),tv.getValue(),tv.getValue(),tv.getValue());
      list.add(t);
    }

    return list;
  }

    /**
     * Same scheme as peakValuesDefault with one step per calendar month instead of per day.
     */
    public ArrayList<MonatsWert> monthPeakValues(long from,long till){
        ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();

        java.util.Calendar c=Calendar.getInstance();
        c.setTimeInMillis(till);
        c.set(Calendar.MILLISECOND, 0);
        till=c.getTimeInMillis();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long myFrom=c.getTimeInMillis();
        long myTill=0;
        ArrayList<TimeValue> dayList=null;
        MonatsWert t=null;
        double min;
        double max;
        double sum;
        double avg;
        double factor=this.getPowerFactor();

        Calendar time=Calendar.getInstance();
        Calendar ctmp=Calendar.getInstance();

        do{
            c.add(Calendar.MONTH, 1);
            myTill=c.getTimeInMillis();

            dayList=this.timeValues(myFrom,myTill);
            if (dayList.size()>0){
                min=dayList.get(0).getCorrectedValue()+1;
                max=dayList.get(0).getCorrectedValue()-1;
            }
            else{
                min=0;
                max=0;
            }
            time.setTimeInMillis(myFrom);
            sum=0;
            avg=0;
            for (TimeValue tv:dayList){
              if (tv.getCorrectedValue()>max){
                  ctmp.setTimeInMillis(tv.getTime());

                  time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
                  time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                  time.set(Calendar.MINUTE,ctmp.get(Calendar.MINUTE));
                  max=tv.getCorrectedValue();
                }
              if (tv.getCorrectedValue()<min){
                min=tv.getCorrectedValue();
              }
              sum+=tv.getCorrectedValue();
            }
            if (dayList.size()>0){
              avg=sum/dayList.size();
            }

            if (time.getTimeInMillis()<=till && dayList.size()>0){
                // For sources that cannot sum, the sum slot gets the scaled average, since a total
                // would be meaningless.
                if (this.canSum()){
                    t=new MonatsWert(time.getTimeInMillis(),
                                     dayList.size(),
                                     min*factor,
                                     max*factor,
                                     sum,
                                     avg*factor);
                }
                else{
                    t=new MonatsWert(time.getTimeInMillis(),
                                     dayList.size(),
                                     min*factor,
                                     max*factor,
                                     avg*factor,
                                     avg*factor);
                }
                list.add(t);
            }

            myFrom=myTill;
        }
        while(myFrom<till);
        return list;
    }





    /**
     * Defaults to kW when no medium resolves.
     */
    public String getPowerUnit(){
      String unit = "kW";

      if (getMedium()!=null){
        unit = getMedium().getPowerUnit();
      }
      return unit;
    }

    public void store() throws Exception {
      // Clearing the cached alt text makes getRelObjectTextAsAlt rebuild it after the save.
      relObjectText=null;
      // With store action 3 the picture is force-deleted and the source is removed from
      // SourceCheck before the base store runs; a remove failure is printed and does not stop the
      // store.
      if ( getStoreAction()==3){
          if (getPicture()!=null){
            getPicture().forceDelete();
          }
          try {
              if (getid()>0 && getChannel()!=null) SourceCheck.getDefault(getDBFactory()).remove(this);
          }
          catch (Exception e) {
              e.printStackTrace();
          }
      }

      // A null name only prints a stack trace; the store still goes ahead.
      if (name==null){
          Thread.dumpStack();
      }

      super.store();

      // For every other store action the source is registered with SourceCheck after the base
      // store, but only when it has an id above 0 and a channel.
      if ( getStoreAction()!=3){
          try {
              if (getid()>0 && getChannel()!=null) SourceCheck.getDefault(getDBFactory()).add(this);
          }
          catch (Exception e) {
              e.printStackTrace();
          }
      }

      // The measure position's cache is checked after every store, and errors are only printed.
      if ( getMeasurePos()!=null){
        try {
            getMeasurePos().checkCache();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
      }
    }

    /**
     * Adds the uncorrected values of the clipped, scaled and limited series.
     */
    public double getSum(long from, long till) throws Exception {
      double sum=0;
      for (TimeValue t:timeValues(from,till)){
        sum+=t.getValue();
      }
      return sum;
    }
    /**
     * Returns the mean of the uncorrected values, or 0 when there are none.
     */
    public double getAVG(long from, long till) throws Exception {
      double sum=0;
      double count=0;
      for (TimeValue t:timeValues(from,till)){
        sum+=t.getValue();
        count++;
      }
      if (count>0){
          sum=sum/count;
      }
      return sum;
    }

    /**
     * Mittelwert der Leistungswerte für den Zeitraum
     * @param from Startzeit in Millisekunden
     * @param till Endzeit in Millisekunden
     * @return double avgValue
     * @throws Exception
     */
    public double getAVGPower(long from, long till) throws Exception {
      // Returns 0 when the power series is empty.
      double sum=0;
      double count=0;
      for (TimeValue t:powerTimeValues(from,till)){
        sum+=t.getValue();
        count++;
      }
      if (count>0){
          sum=sum/count;
      }
      return sum;
    }




    public boolean isEqual(StructureDataSource other){
        // True only when both sides have the same one of the five source types and the linked
        // objects are equal; any other pair, even two sources of type 0, gives false.
        boolean ret=false;
        if (type==6 && other.getType()==6){
            ret=getMeasurePos().equals(other.getMeasurePos());
        }
        else if (type==18 && other.getType()==18){
            ret=getMeter().equals(other.getMeter());
        }
        else if (type==3 && other.getType()==3){
            ret=getChannel().equals(other.getChannel());
        }
        else if (type==EXTERN_CHANNEL  && other.getType()==EXTERN_CHANNEL){
            ret=getExternChannel().equals(other.getExternChannel());
        }
        else if (type==EXTERN_MEASUREPOS  && other.getType()==EXTERN_MEASUREPOS){
            ret=getExternMeasurePos().equals(other.getExternMeasurePos());
        }
        return ret;
    }


    public MonitoringEvent getLastOPCEvent() throws Exception{
        // Only channel and remote channel sources look up an event; every other type returns null.
        MonitoringEvent event=null;
        if (type==3){
            event = MonitoringEvent.getLast(getChannel(),21, 2, 1, 3);
        }
        else if (type==EXTERN_CHANNEL){
            event = MonitoringEvent.getLast(getExternChannel(),21, 2, 1, 3);
        }
        return event;
    }

    public MonitoringEvent getLastEvent() throws Exception{
        return MonitoringEvent.getLast(this, 41, 40, 42);
    }

    public ArrayList<TimeValue> prognoseValues(boolean power,long from, long till){
        ArrayList<TimeValue> progValueList=null;
        // The forecast uses this source's curve, this source as the data provider and its native
        // period.
        CalcPrognose calcPrognose = new CalcPrognose(getCurve(),this,till);
        progValueList = calcPrognose.calcValues(power,this.getPeriod(),from,till);
        return progValueList;
    }


    /**
     * Deep-Look-Method
     */
    public boolean containsChannel(Channel channel)
    throws Exception {
        // A direct channel match is checked first; otherwise the search goes down into the linked
        // measure position.
        boolean ret=false;
        if (getChannel()!=null && getChannel().equals(channel)) {
            ret=true;
        }
        else if(this.getMeasurePos()!=null){
            ret=getMeasurePos().containsChannel(channel);
        }
        return ret;
    }
    /**
     * Deep-Look-Method
     */
    public boolean containsMeasurePos(MeasurePos measurePos)
    throws Exception {
        // True for the linked measure position itself or any position it contains.
        boolean ret=false;
        if (this.getMeasurePos()!=null) {
            if (getMeasurePos().equals(measurePos)){
                ret=true;
            }
            else{
                ret=getMeasurePos().containsMeasurePos(measurePos);
            }
        }
        return ret;
    }

    public TimeValue getLastValue() throws Exception{
        TimeValue t=null;
        // Meters and other types print a stack trace and return a zero value at time 0 instead of
        // null.
        if (type==3){
            t=getChannel().getLastValue();
        }
        else if (type==6){
            t=getMeasurePos().getLastValue();
        }
        else if (type==EXTERN_MEASUREPOS){
            t=getExternMeasurePos().getLastValue();
        }
        else if (type==EXTERN_CHANNEL){
            t=getExternChannel().getLastValue();
        }
        else{
            Thread.dumpStack();
            t=new TimeValue(0L,0.0);
        }
        return t;
    }

    public StructureDataSource copy(DBFactory targetFactory) throws Exception{
        StructureDataSource ret = new StructureDataSource(targetFactory);

        // The base class copies its own fields first; the loop below only sees fields declared in
        // this class.
        super.copy(ret, targetFactory);

        Field[] fields = StructureDataSource.class.getDeclaredFields();
        Object value=null;
        for (int i = 0; i < fields.length; i++) {
            // Primitive fields are boxed by Field.get, so all IDs, numbers and flags are copied;
            // object references such as the cached structure or channel, and strings that are
            // null, are not, and the copied IDs keep their values in the target factory.
            if (!Modifier.isStatic(fields[i].getModifiers())){
                value=fields[i].get(this);
                if (value instanceof String
                    || value instanceof Integer
                    || value instanceof Long
                    || value instanceof Boolean
                    || value instanceof BigDecimal
                    || value instanceof Double
                    || value instanceof Float
                    || value instanceof byte[]
                    ){
                    fields[i].set(ret,value);
                }
            }
        }

        // The copy is marked for insertion and dirty, so storing it creates a new row.
        ret.setStoreActionInsertForCopy();
        ret.setDirty();
        return ret;
    }

    public MeasureType getMeasureType(){
        // Meters and other types give null; lookup errors are printed and also give null.
        MeasureType t=null;
        try {
            if (type==3){
                t=getChannel().getMeasureType();
            }
            else if (type==6){
                t=getMeasurePos().getMeasureType();
            }
            else if (type==EXTERN_MEASUREPOS){
                t=getExternMeasurePos().getMeasureType();
            }
            else if (type==EXTERN_CHANNEL){
                t=getExternChannel().getMeasureType();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public void setMeasureType(MeasureType measureType) throws Exception {
        if (type==3){
            // The new type is written through to the linked object, which is stored at once; this
            // source takes over the linked object's dirty flag before that store. Other types are
            // left unchanged.
            getChannel().setMeasureType(measureType);
            setDirty(getChannel().isDirty());
            getChannel().store();
        }
        else if (type==6){
            getMeasurePos().setMeasureType(measureType);
            setDirty(getMeasurePos().isDirty());
            getMeasurePos().store();
        }
    }

    public String getPath(){
        String ret=getPath(getStructure());
        return ret;
    }

    public String getPath(Structure structure){
        String ret=structure.getName();
        if (structure.getParent()!=null){
            ret=getPath(structure.getParent())+"/"+ret;
        }
        return ret;
    }

    public void init(JSONObject j) {
      try {
          // Keys are the lower-case column names; an exception part-way is printed and leaves the
          // fields set before it in place.
          setStoreActionNotChecked(j.getIntNull("storeaction"));

          id = j.getLong("id");
          this.name = j.getString("name");
          this.description = j.getString("description");
          this.timeStamp=j.getDate("timestamp").getTime();

          this.visible= j.getBooleanNull("visible");

          this.structureID = j.getLongNull("structureid");
          this.measurePosID = j.getLongNull("measureposid");
          this.channelID = j.getLongNull("channelid");
          this.meterID = j.getLongNull("meterid");
          this.pictureID = j.getLongNull("pictureid");
          this.curveID = j.getLongNull("curveid");
          this.monitorCurveID = j.getLongNull("monitorcurveid");
          this.mediumID = j.getLongNull("mediumid");

          this.type = j.getIntNull("type");
          this.balanceType=j.getIntNull("balancetype");
          this.viewType = j.getIntNull("viewtype");

          this.validFrom = j.getLongNull("validfrom");
          this.validTill = j.getLongNull("validtill");

          this.viewUnit = j.getStringNull("viewunit");
          this.viewFactor = j.getDoubleNull("viewfactor");
          this.factorGroupID=j.getLongNull("factorgroupid");


          this.visualType = j.getIntNull("visualtype");

          this.sourceServer = j.getStringNull("sourceserver");
          this.sourceInstance = j.getStringNull("sourceinstance");
          this.sourceUser = j.getStringNull("sourceuser");
          this.sourcePassword = j.getStringNull("sourcepassword");
          this.externID = j.getLongNull("externid");

          this.minValue = j.getDoubleNull("minvalue");
          this.maxValue = j.getDoubleNull("maxvalue");
          this.textColor=j.getStringNull("textcolor");
          this.textLength=j.getIntNull("textlength");
          this.showName=j.getBooleanNull("showname");
          this.position=j.getIntNull("position");
          this.importName=j.getStringNull("importname");
          this.transparent=j.getBooleanNull("transparent");

          this.backgroundColor=j.getStringNull("backgroundcolor");
          this.ballColor=j.getStringNull("ballcolor");

          this.limesValue = j.getDoubleNull("limesvalue");
          this.replaceValue = j.getDoubleNull("replacevalue");

          this.color=j.getStringNull("color");
       }
       catch (Exception e) {
         e.printStackTrace();
       }
    }

    public JSONObject getJSON() {
      JSONObject j=new JSONObject();
      try {
          j.put("dbobjecttype",getObjectType());
          j.put("storeaction",getStoreAction());
          j.put("id", getID());
          // Values go through the getters, so the JSON carries resolved and default values, such
          // as a filled-in name, a view factor of 1.0 or white colours, rather than the raw stored
          // ones.
          j.putNull("name", getName());
          j.putNull("description", getDescription());
          j.put("timestamp",new Date(getTimeStamp()));
          j.put("visible",isVisible());

          j.put("structureid", readID(iStructure,structureID));
          j.put("measureposid",readID(iMeasurePos,measurePosID));
          j.put("channelid",readID(iChannel,channelID));
          j.put("meterid", readID(iMeter,meterID));
          j.put("pictureid", readID(iPicture,pictureID));
          j.put("curveid", readID(iCurve,curveID));
          j.put("monitorcurveid", readID(iMonitorCurve,monitorCurveID));
          j.put("mediumid",readID(iMedium,mediumID));

          j.put("type", getType());
          j.put("balancetype",getBalanceType());
          j.put("viewtype",this.viewType);

          j.put("validfrom", getValidFrom());
          j.put("validtill", getValidTill());

          j.putNull("viewunit", getViewUnit());
          j.put("viewfactor",getViewFactor());
          j.put("factorgroupid", readID(iFactorGroup,factorGroupID));

          j.put("visualtype", getVisualType());

          j.putNull("sourceserver", getSourceServer());
          j.putNull("sourceinstance",getSourceInstance());
          j.putNull("sourceuser",getSourceUser());
          j.putNull("sourcepassword",getSourcePassword());

          j.put("externid",getExternID());

          j.put("minvalue",getMinValue());
          j.put("maxvalue",getMaxValue());
          j.putNull("textcolor",getTextColor());
          j.put("textlength",getTextLength());
          j.put("showname",this.showName);
          j.put("position",getPosition());
          j.putNull("importname",getImportName());
          j.put("transparent",isTransparent());

          j.putNull("backgroundcolor",getBackgroundColor());
          j.putNull("ballcolor",getBallColor());
          j.put("transparent",isTransparent());

          j.put("limesvalue",getLimesValue());
          j.put("replacevalue",getReplaceValue());

          j.put("color",getColor());

      } catch (Exception e) {
        e.printStackTrace();
      }


      return j;
    }

    public ArrayList<CostValue> simpleCostValues(int period, long from, long till) throws Exception{
        ArrayList<CostValue> list=null;
        // The channel is asked first and the measure position second; with neither the result is
        // null.
        if (getChannel()!=null){
            list=getChannel().simpleCostValues(period,from,till);
        }
        else if (getMeasurePos()!=null){
            list=getMeasurePos().simpleCostValues(period,from,till);
        }
        return list;
    }


    public Contract getLastContract(long from) throws Exception {
        Contract contract=null;
        // Same order as simpleCostValues: channel first, then measure position, else null.
        if (getChannel()!=null){
            contract=getChannel().getLastContract(from);
        }
        else if (getMeasurePos()!=null){
            contract=getMeasurePos().getLastContract(from);
        }
        return contract;
    }



    public void checkCache(){
        if (getMeasurePos()!=null){
            getMeasurePos().checkCache();
        }
    }



    /**
     * Cached alt text; store clears it so it is rebuilt after a save.
     */
    String relObjectText=null;
    public String getRelObjectTextAsAlt(){
        if (relObjectText==null){
            relObjectText=getRelObjectText();
            // The text is wrapped in html tags with CRLF turned into br tags, and anything longer
            // than 501 characters is cut to its first 500.
            relObjectText="<html>"+relObjectText.replaceAll("\r\n", "<br>") + "</html>";

            if (relObjectText.length()>501){
                relObjectText=relObjectText.substring(0,500);
            }
        }

        return relObjectText;
    }


    public String getRelObjectText(){
        String ret="";

        // A channel source gives the channel's path.
        if (getChannel()!=null){
            ret= getChannel().getPath();
        }
        else if(getMeasurePos()!=null){
            MeasurePos s=null;
            try {
                long t=System.currentTimeMillis();

                // For a measure position, the paths of channels whose data source is still valid
                // now are joined with line breaks, and the last nested measure position met is
                // remembered whatever its validity.
                for (MPDataSource m:getMeasurePos().mpDataSources()){
                    if(m.getValidTill()>=t){
                        if (m.getChannel()!=null){
                            ret=ret+"\r\n"+m.getChannel().getPath();
                        }
                    }
                    ret=ret.trim();

                    if (m.getMeasurePos()!=null){
                        s=m.getMeasurePos();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // When no channel path was found, one level down is tried: that nested position's
            // valid sources are listed by channel path or, for nested positions, by name.
            if (ret.length()==0 && s!=null){
                try {
                    long t=System.currentTimeMillis();

                    for (MPDataSource m:s.mpDataSources()){
                        if(m.getValidTill()>=t){
                            if (m.getChannel()!=null){
                                ret=ret+"\r\n"+m.getChannel().getPath();
                            }
                            else if (m.getMeasurePos()!=null){
                                ret=ret+"\r\n"+m.getName();
                            }
                        }
                        ret=ret.trim();
                    }

                    return ret;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }


 /**
  * Optional hex colour override; when it is null or empty, getColor(int) asks the medium for a
  * colour by position.
  */
 String color=null;

  /** return color of position*/
    public Color getColor(int pos){
        Color color=null;
        String t=null;

        // The stored colour is parsed like the other colour strings; a string shorter than six
        // characters after removing spaces also falls back to the medium.
        if (getColor()!=null && getColor().length()>0){
            t=Toolbox.removeChar(getColor(), ' ');
        }

        if (t!=null){
            t=t.trim();
            if (t.length()>5){
                int r = Integer.parseInt(t.substring(0,2),16);
                int g = Integer.parseInt(t.substring(2,4),16);
                int b = Integer.parseInt(t.substring(4,6),16);
                color=new Color(r,g,b);

                Debug.p("Color: "+color);
            }
        }

        if (color==null){
            color=this.getMedium().getColor(pos);
        }

        return color;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = this.setNullOK(this.color,color);
    }
    public ArrayList<Device> usedDevices(){

        ArrayList<Device> list=new ArrayList<Device>();
        // A channel source contributes its device; a measure position source contributes its used
        // devices with duplicates removed.
        if (getChannel()!=null){
            if (!list.contains(getChannel().getDevice())){
                list.add(getChannel().getDevice());
            }
        }
        else if (getMeasurePos()!=null){
            for (Device d:getMeasurePos().usedDevices()){
                if (!list.contains(d)){
                    list.add(d);
                }
            }
        }

        return list;
    }

}
