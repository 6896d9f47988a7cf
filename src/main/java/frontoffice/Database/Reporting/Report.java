/*
 * Maps one stored report definition to and from a database row and a JSON object, and derives the
 * working values that report runs need. Settings live in a single para string of name=value
 * entries, which initPara parses into paraList and getPara rebuilds, and initDate recomputes the
 * fromTime/tillTime window from timeType relative to the current clock. Related rows (report
 * objects, mediums, items, object infos, pictures, group, job) load lazily on first access and are
 * cached until reload or store clears them. init(ResultSet) must run in order: columns, then
 * template bytes, then initPara, then initDate. store prunes default mediums, saves, drops caches
 * and, for structure reports, syncs user read rights with the referenced structures.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.Clearing.ClearingPoint;
import frontoffice.Database.Common.MailLog;
import frontoffice.Database.Common.ObjectInfo;
import frontoffice.Database.Common.Picture;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.OPCVariable;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.DBRightObject;
import frontoffice.Database.DBTool;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Meter.Meter;
import frontoffice.Database.Security.DBProperty;
import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.TimeValueInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Persistent report definition in table report; the user-right calls used in checkUser and
 * checkAllUser (addUser, removeUser, alowedUsers, getOwner) are inherited from DBRightObject.
 */
public class Report extends DBRightObject {

	static final long serialVersionUID=1412575947561119748L;

	/**
	 * Keys of entries inside the para string, read through getPara and its typed variants and
	 * matched case-insensitively; the literal string value is what is stored, not the constant
	 * name.
	 */
	public static final String PARA_MSCONS_NETOWNER="MSCONS_NETOWNER";
	public static final String PARA_MSCONS_RECEIVER="MSCONS_RECEIVER";
	public static final String PARA_MSCONS_SENDER="MSCONS_SENDER";
	public static final String PARA_MSCONS_NACHRICHTENNR="MSCONS_NACHRICHTENNR";
	public static final String PARA_MSCONS_DELEMITER="PARA_MSCONS_DELEMITER";

	public static final String PARA_ADDRES_BANK="ADDRES_BANK";
	public static final String PARA_ADDRESS_FIRMA="ADDRESS_FIRMA";
	
	public static final String PARA_TEMPLATE="TEMPLATE";
	public static final String PARA_TEMPLATE_LOGO="TEMPLATE_LOGO";
	public static final String PARA_TEMPLATE_SECLOGO="TEMPLATE_SECLOGO";
	
	public static final String PARA_Y_LABEL="PARA_Y_LABEL";
	public static final String PARA_MIN_VALUE="MIN_VALUE";
	public static final String PARA_MAX_VALUE="MAX_VALUE";
	public static final String PARA_MAX_NAME="MAX_NAME"; 
	public static final String PARA_SHOW_CHART_VALUES="PARA_SHOW_CHART_VALUES";
	public static final String PARA_SWITCH_AXIS="PARA_SWITCH_AXIS";
	public static final String PARA_THREE_TIMERANGES="PARA_THREE_TIMERANGES";
	
	public static final String PARA_SCHICHT1_HOUR="SCHICHT1_HOUR";
	public static final String PARA_SCHICHT1_MINUTE="SCHICHT1_MINUTE";
	public static final String PARA_SCHICHT2_HOUR="SCHICHT2_HOUR";
	public static final String PARA_SCHICHT2_MINUTE="SCHICHT2_MINUTE";
	public static final String PARA_SCHICHT3_HOUR="SCHICHT3_HOUR";
	public static final String PARA_SCHICHT3_MINUTE="SCHICHT3_MINUTE";

	public static final String PARA_PRICE_CURRENT="PRICE_CURRENT";
	public static final String PARA_PRICE_GAS="PRICE_GAS";

	public static final String PARA_SHOW_SUM="SHOW_SUM";
	public static final String PARA_SHOW_SUM_GES="SHOW_SUM_GES";
	public static final String PARA_SHOW_FROM_TILL="SHOW_FROM_TILL";
	public static final String PARA_USE_START_PERIOD="USE_START_PERIOD";
	public static final String PARA_SHOW_MIN_MAX="SHOW_MIN_MAX";
	public static final String PARA_SHOW_COST="SHOW_COST";
	public static final String PARA_KUMULIERT="KUMULIERT";
	public static final String PARA_REPORT_MINUS_VALUES="REPORT_MINUS_VALUES";
	public static final String PARA_DATE_TOP="DATE_TOP";
	public static final String PARA_METERCOUNT="METERCOUNT";
	public static final String PARA_SHOW_DEVICE_AND_CHANNEL="PARA_SHOW_DEVICE_AND_CHANNEL";
	
	/**
	 * Codes switched on in initDate: 1 to 4 select the period before the current one, 5 to 9 the
	 * current period, 10 one year back; 0 matches no case, so fromTime and tillTime keep their
	 * stored values.
	 */
	public static final int TIMETYPE_FREE=0;
	public static final int TIMETYPE_LASTDAY=1;
	public static final int TIMETYPE_LASTWEEK=2;
	public static final int TIMETYPE_LASTMONTH=3;
	public static final int TIMETYPE_LASTYEAR=4;
	
	public static final int TIMETYPE_DAY=5;
	public static final int TIMETYPE_WEEK=6;
	public static final int TIMETYPE_MONTH=7;
	public static final int TIMETYPE_YEAR=8;
	public static final int TIMETYPE_QUARTER=9;
	public static final int TIMETYPE_YEAR_BACK=10;

	/**
	 * Stored in the FileType column and carried through insert, update and JSON unchanged.
	 */
	public static final int FILETYPE_HTML=0;
	public static final int FILETYPE_CSV=1;
	public static final int FILETYPE_EXCEL=2;
	public static final int FILETYPE_PDF=3;
	public static final int FILETYPE_RTF=4;
	
	/**
	 * Used by getFileName: LAST puts the date before the name, ONLY_NAME omits the date, and any
	 * other value, 0 included, puts the name first.
	 */
	public static final int NAME_TYPE_FIRST=1;
	public static final int NAME_TYPE_LAST=2;
	public static final int NAME_TYPE_ONLY_NAME=3;
	
	/**
	 * With REPORT_START, getFileName stamps the name with fromTime instead of the time it was
	 * given.
	 */
	public static final int NAME_DATE_TYPE_DEFAULT=0;
	public static final int NAME_DATE_TYPE_REPORT_START=1;
	

	/**
	 * Cached child lists; null means the next accessor queries the database again.
	 */
	private DBObjectList<ReportObject> reportObjectList=null;
	private DBObjectList<ReportMedium> reportMediumList=null;
	private DBObjectList<ReportItem> reportItemList=null;

	/**
	 * Static, so one generator is shared by every Report and is built with the factory of
	 * whichever instance first calls getKeyGenerator.
	 */
	protected static DBKeyGenerator keyGenerator=null;
	private DBObjectList<ObjectInfo> objectInfoList=null;
	
	/**
	 * Read when the static insertStmnt and updateStmnt are built at class load, so reassigning it
	 * later does not change those two statements.
	 */
	public static String mainTable="report";

	protected int type=0;
	protected int timeType=0;
	protected int period=0;
	protected long fromTime=0;
	protected long tillTime=0;
	protected long lastTime=0;
	protected String dirName=null;
	protected String firstEMail=null;
	protected String secEMail=null;
	protected boolean oneFile=false;
	protected int fileType=0;
	
	/**
	 * Raw settings string; paraList holds its parsed form and getPara overwrites this field with a
	 * string rebuilt from paraList.
	 */
	protected String para=null;
	
	private ArrayList<ReportPara> paraList=new ArrayList<ReportPara>();
	
	ReportType reportType=null;
	
	long pictureID=0;
	Picture iPicture=null;
	long secPictureID=0;
	Picture iSecPicture=null;
	/**
	 * Template bytes; starts as an empty array so the read loop in init grows it from zero length.
	 */
	protected byte[] data=new byte[0];
	InputStream templateIn=null;
	OutputStream templateOut=null;
	
	protected String title=null;
	protected String subTitle=null;
	protected String header=null;
	protected String footer=null;
	protected String nameDateFormat=null;
	protected int nameDateType=0;
	protected int nameType=0;
	protected int days=0;
	protected int digits=-1;
	
	/**
	 * The group id read from the row and the group object loaded from it; setReportGroup keeps
	 * both in step.
	 */
	long reportGroupID=0;
	ReportGroup iReportGroup=null;
	
	public Report(DBFactory factory) throws Exception {
		super(factory);
	}

	public Report(ReportType reportType) throws Exception {
		super(reportType.getDBFactory());
		this.reportType=reportType;
	}
	
	/**
	 * Copies the type code from the group's report type so the new report carries the right type
	 * before it is saved.
	 */
	public Report(ReportGroup reportGroup) throws Exception {
		super(reportGroup.getDBFactory());
		this.iReportGroup=reportGroup;
		this.reportType=reportGroup.getReportType();
		this.type=reportGroup.getReportType().getType();
	}
	/**
	 * Created once for all instances on first use; later calls return the same generator whatever
	 * their factory.
	 */
	@Override
	public DBKeyGenerator getKeyGenerator() {
		if (keyGenerator==null) {
			keyGenerator=new DBKeyGenerator(getDBFactory(),getMainTable());
		}
		return keyGenerator;
	}

	/**
	 * Fixed object type code; containsReportObject compares it with the type part of its "type/id"
	 * keys.
	 */
	@Override
	public int getObjectType() {
		return 28;
	}

	/**
	 * Loads the existing infos first, so the new one joins the cached list that subList hands to
	 * the store.
	 */
	public ObjectInfo createObjectInfo() throws Exception {
		if (objectInfoList==null) objectInfoList=ObjectInfo.getAll(this);
		ObjectInfo objectInfo=new ObjectInfo(this);
		objectInfoList.add(objectInfo);
		return objectInfo;
	}

	/**
	 * When nothing is cached this returns a fresh query result without keeping it, so each call
	 * queries again and those objects are not reached through subList.
	 */
	public DBObjectList<ObjectInfo> objectInfos() throws Exception {
		if (objectInfoList==null) {
			return ObjectInfo.getAll(this);
		} else {
			return objectInfoList;
		}
	}

	public String getDirName() {
		return dirName;
	}
	/**
	 * Strips one trailing backslash after setNullOK; for example "C:\out\" becomes "C:\out", while
	 * "C:\out\\" only loses the last one.
	 */
	public void setDirName(String dirName) {
		this.dirName=setNullOK(this.dirName,dirName);
		if (this.dirName!=null) {
			if (this.dirName.endsWith("\\")) this.dirName=this.dirName.substring(0,this.dirName.length()-1);
		}
	}
	
	/**
	 * Loads by reportGroupID on first call; on failure the trace is printed and null returned, and
	 * the next call tries again because the field is still null.
	 */
	public ReportGroup getReportGroup() {
		if (iReportGroup==null) {
			try {
				iReportGroup=ReportGroup.get(this.getDBFactory(),reportGroupID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iReportGroup;
	}
	
	public void setReportGroup(ReportGroup reportGroup) {
		this.iReportGroup=set(this.iReportGroup,reportGroup);
		this.reportGroupID=this.readID(reportGroup);
	}

	/**
	 * Same lazy load as getReportGroup, keyed by pictureID; getSecPicture below does the same with
	 * secPictureID.
	 */
	public Picture getPicture() {
		if (iPicture==null) {
			try {
				iPicture=Picture.get(this.getDBFactory(), pictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		return iPicture;
	}

	public void setPicture(Picture picture) {
		this.iPicture=set(this.iPicture,picture);
		this.pictureID=this.readID(picture);
	}




	public Picture getSecPicture() {
		if (iSecPicture==null) {
			try {
				iSecPicture=Picture.get(this.getDBFactory(), secPictureID);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		return iSecPicture;
	}
	
	public void setSecPicture(Picture picture) {
		this.iSecPicture=set(this.iSecPicture,picture);
		this.secPictureID=this.readID(picture);
	}

	
	/**
	 * Copies the array, so later changes to the caller's array do not reach the stored template.
	 */
	@Override
	public void setData(byte[] data) {
		this.data=new byte[data.length];
		System.arraycopy(data,0,this.data,0,data.length);
		setDirty();
	}
	
	/**
	 * Reads the whole file in 8 KB chunks into an array sized exactly to the bytes read. An empty
	 * file leaves data null, which insert and update turn into an empty array; on IOException the
	 * bytes read so far stay and the object is still marked dirty.
	 */
	public void setData(File dataFile) {
		FileInputStream io=null;
		byte[] buff=new byte[8192];
		int pos=0;
		int read=0;
		data=null;
		
		try {
			io=new FileInputStream(dataFile);
			while ((read=io.read(buff))>0) {
				if (data==null) {
					data=new byte[read];
				} else if (data.length<pos+read) {
					byte[] d=new byte[pos+read];
					System.arraycopy(data,0,d,0,data.length);
					data=d;
				}
				System.arraycopy(buff,0,data,pos,read);
				pos+=read;
			}
			io.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setDirty();
	}
	
	@Override
	public byte[] getData() {
		return data;
	}

	/**
	 * Writes the template into a temporary .txt file removed when the JVM exits, or creates an
	 * empty one when there is no template. A blank name is replaced by "reportdesign" in the name
	 * field itself, and File.createTempFile needs a prefix of at least three characters or it
	 * throws IllegalArgumentException, which is not caught here.
	 */
	public File getTemplateFile() {
		File file=null;
		
		if (getData()!=null && data.length>0) {
			String suffix=".txt";
			if (name==null || name.trim().length()==0) name="reportdesign";
			String prefix=this.getName();
			try {
				file=File.createTempFile(prefix,suffix);
				file.setReadable(true);
				file.setWritable(true);
				file.deleteOnExit();
				FileOutputStream out=new FileOutputStream(file);
				out.write(getData());
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			String suffix=".txt";
			if (name==null || name.trim().length()==0) name="reportdesign";
			String prefix=this.getName();
			try {
				file=File.createTempFile(prefix,suffix);
			} catch (IOException e) {
				e.printStackTrace();
			}
			file.setReadable(true);
			file.setWritable(true);
			file.deleteOnExit();
		}
		return file;
	}
	
	public String getNameDateFormat() {
		return nameDateFormat;
	}
	/**
	 * The trimmed format overrides the default format that getFileName is given, but only when it
	 * is non-empty.
	 */
	public void setNameDateFormat(String nameDateFormat) {
		if (nameDateFormat!=null) nameDateFormat=nameDateFormat.trim();
		this.nameDateFormat=setNullOK(this.nameDateFormat,nameDateFormat);
	}

	public int getNameType() {
		return this.nameType;
	}
	
	public void setNameType(int nameType) {
		this.nameType=set(this.nameType,nameType);
	}

	public int getNameDateType() {
		return this.nameDateType;
	}
	
	public void setNameDateType(int nameDateType) {
		this.nameDateType=set(this.nameDateType,nameDateType);
	}
	
	/**
	 * Values below 1, such as 0 from a new row, are raised to 1 and written back, so initDate and
	 * getJSON always see at least one day.
	 */
	public int getDays() {
		if (this.days<1) this.days=1;
		return this.days;
	}
	
	public void setDays(int days) {
		this.days=set(this.days,days);
	}
	
	
	public String getFirstEMail() {
		return this.firstEMail;
	}
	/**
	 * Trimmed before storing; setSecEMail below does the same.
	 */
	public void setFirstEMail(String email) {
		if (email!=null) email=email.trim();
		this.firstEMail=setNullOK(this.firstEMail,email);
	}
	public String getSecEMail() {
		return this.secEMail;
	}
	public void setSecEMail(String email) {
		if (email!=null) email=email.trim();
		this.secEMail=setNullOK(this.secEMail,email);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		if (title!=null) title=title.trim();
		this.title=setNullOK(this.title,title);
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		if (subTitle!=null) subTitle=subTitle.trim();
		this.subTitle=setNullOK(this.subTitle, subTitle);
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		if (footer!=null) footer=footer.trim();
		this.footer=setNullOK(this.footer,footer);
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		if (header!=null) header=header.trim();
		this.header=setNullOK(this.header, header);
	}

	public long getFromTime() {
		return fromTime;
	}
	public void setFromTime(long fromTime) {
		this.fromTime=set(this.fromTime,fromTime);
	}
	public long getTillTime() {
		return tillTime;
	}
	public void setTillTime(long tillTime) {
		this.tillTime=set(this.tillTime,tillTime);
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime=set(this.lastTime,lastTime);
	}
	public boolean oneFile() {
		return oneFile;
	}
	public void setOneFile(boolean oneFile) {
		this.oneFile=set(this.oneFile,oneFile);
	}

	public int getDigits() {
		return digits;
	}
	public void setDigits(int digits) {
		this.digits=set(this.digits,digits);
	}

	
	/**
	 * Rebuilds fromTime and tillTime around the current time, zeroing minutes and seconds and
	 * taking the hour of day (and for some types the day of month) from the stored fromTime. The
	 * fields are assigned directly, so the recomputed window is what insert, update and getJSON
	 * write next.
	 */
	public void initDate(){
		Calendar cFrom=Calendar.getInstance();
		cFrom.setTimeInMillis(this.getFromTime());

		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		c.set(Calendar.SECOND,0);
		c.set(Calendar.MINUTE,0);

		switch (this.getTimeType()) {
			// Ends today at the stored hour and starts getDays() days earlier; with days 2, stored
			// hour 6 and now 14:37 on day 10, from is day 8 06:00 and till day 10 06:00.
			case TIMETYPE_LASTDAY:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.add(Calendar.DAY_OF_YEAR, -this.getDays());
				fromTime= c.getTimeInMillis();
				c.add(Calendar.DAY_OF_YEAR,this.getDays());
				tillTime= c.getTimeInMillis();
				break;
			// Moves to the configured week-start weekday of the current week, then spans the whole
			// week before it; till is that week start at the stored hour.
			case TIMETYPE_LASTWEEK:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_WEEK,DBTool.getWeekStart());
				c.add(Calendar.WEEK_OF_YEAR, -1);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.WEEK_OF_YEAR,1);
				tillTime= c.getTimeInMillis();
				break;
			
			// Uses the stored day of month; with stored day 1 and now on day 15 of a month, the
			// window runs from day 1 of the previous month to day 1 of this one. A day beyond a
			// month's length rolls into the next month under the default lenient Calendar.
			case TIMETYPE_LASTMONTH:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
				c.add(Calendar.MONTH, -1);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.MONTH,1);
				tillTime= c.getTimeInMillis();
				break;
			// Moves to January with the stored day and hour, then spans the previous year: with
			// now in year Y and stored day 1, from is January 1 of Y-1 and till January 1 of Y.
			case TIMETYPE_LASTYEAR:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_MONTH, cFrom.get(Calendar.DAY_OF_MONTH));
				c.set(Calendar.MONTH, 0);
				c.add(Calendar.YEAR, -1);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.YEAR,1);
				tillTime= c.getTimeInMillis();
				break;
			// Starts getDays()-1 days back so the span of getDays() days includes today; with days
			// 1 it runs from today at the stored hour to tomorrow, with days 3 from two days ago
			// to tomorrow.
			case TIMETYPE_DAY:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.add(Calendar.DAY_OF_YEAR, -this.getDays()+1);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.DAY_OF_YEAR,this.getDays());
				tillTime= c.getTimeInMillis();
				break;
				
			// Current week from the configured week start at the stored hour to the same point one
			// week later.
			case TIMETYPE_WEEK:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_WEEK,DBTool.getWeekStart());
				fromTime= c.getTimeInMillis();
				c.add(Calendar.WEEK_OF_YEAR,1);
				tillTime= c.getTimeInMillis();
				break;
			// Current month from the stored day of month at the stored hour, for one month.
			case TIMETYPE_MONTH:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_MONTH,cFrom.get(Calendar.DAY_OF_MONTH));
				fromTime= c.getTimeInMillis();
				c.add(Calendar.MONTH,1);
				tillTime= c.getTimeInMillis();
				break;
			// Current year from January with the stored day and hour, for one year.
			case TIMETYPE_YEAR:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_MONTH,cFrom.get(Calendar.DAY_OF_MONTH));
				c.set(Calendar.MONTH,0);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.YEAR,1);
				tillTime= c.getTimeInMillis();
				
				break;
			// The anchor comes from the stored fromTime rather than the clock, and its minutes and
			// seconds are kept; hour and day are then taken from fromTime and the span is three
			// months.
			case TIMETYPE_QUARTER:
				c.setTimeInMillis(FODate.getQuarterStartBefore(cFrom.getTimeInMillis()));
				c.set(Calendar.HOUR_OF_DAY, cFrom.get(Calendar.HOUR_OF_DAY));
				c.set(Calendar.DAY_OF_MONTH,cFrom.get(Calendar.DAY_OF_MONTH));
				fromTime= c.getTimeInMillis();
				c.add(Calendar.MONTH,3);
				tillTime= c.getTimeInMillis();
				break;
			// Ignores fromTime: from midnight on the first of the current month one year ago to
			// the same point in the current year.
			case TIMETYPE_YEAR_BACK:
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);
				c.set(Calendar.DAY_OF_MONTH,1);
				c.add(Calendar.YEAR, -1);
				fromTime= c.getTimeInMillis();
				c.add(Calendar.YEAR,1);
				tillTime= c.getTimeInMillis();
				break;
		}
			
	}
	
	
	public int getType() {
		return this.type;
	}
	public int getTimeType() {
		return this.timeType;
	}
	public void setTimeType(int timeType) {
		this.timeType=set(this.timeType,timeType);
	}
	public int getFileType() {
		return this.fileType;
	}
	public void setFileType(int fileType) {
		this.fileType=set(this.fileType,fileType);
	}
	public int getPeriod() {
		return this.period;
	}

	public void setPeriod(int period) {
		this.period=set(this.period,period);
	}

	/**
	 * Returns the static table name shared by every instance.
	 */
	@Override
	public String getMainTable() {
		return mainTable;
	}

	/**
	 * Builds an empty sibling with the same group or, failing that, the same report type; the
	 * static list queries rely on this so each loaded row gets the prototype's context. On
	 * SQLException or DBException the trace is printed and null returned.
	 */
	@Override
	public DBObject getNew() throws Exception {
		Report report=null;

		try {
			if (iReportGroup!=null) {
				report=new Report(iReportGroup);
			} else if (this.reportType==null) {
				report=new Report(this.getDBFactory());
			} else {
				report=new Report(this.reportType);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DBException e) {
			e.printStackTrace();
		}
		return report;
	}

	/**
	 * Linear search returning the first report object whose name equals the argument exactly, or
	 * null.
	 */
	public ReportObject getReportObject(String name) throws Exception {
		ReportObject reportObject=null;
		Iterator it=reportObjects().iterator();
		while (it.hasNext() && reportObject==null) {
			reportObject=(ReportObject)it.next();
			if (!reportObject.getName().equals(name)) {
				reportObject=null;
			}
		}
		return reportObject;
	}
	
	/**
	 * First report object whose referenced DBObject equals the argument; objects whose target no
	 * longer resolves are skipped.
	 */
	public ReportObject getReportObject(DBObject o) throws Exception {
		ReportObject reportObject=null;
		Iterator it=reportObjects().iterator();
		while (it.hasNext() && reportObject==null) {
			reportObject=(ReportObject)it.next();
			if (reportObject.getDBObject()==null || !reportObject.getDBObject().equals(o)) {
				reportObject=null;
			}
		}
		return reportObject;
	}

	
	
	/**
	 * Column names here must match those in insertStmnt and updateStmnt. After the plain columns,
	 * the Data stream is copied into data, para is parsed, and initDate runs only when fromTime is
	 * positive, so a row with a zero fromTime keeps its stored window.
	 */
	@Override
	public void init(ResultSet rs) throws Exception {
		super.init(rs);
		
		this.type=rs.getInt("type");
		this.period=rs.getInt("Period");
		this.timeType=rs.getInt("TimeType");
		this.fileType=rs.getInt("FileType");
		this.fromTime=getDBTool().getDATE(rs,"FromTime");
		this.tillTime=getDBTool().getDATE(rs,"TillTime");
		this.lastTime=getDBTool().getDATE(rs,"LastTime");
		this.dirName=rs.getString("DirName");
		this.firstEMail=rs.getString("FirstEMail");
		this.secEMail=rs.getString("SecEMail");
		this.oneFile=rs.getBoolean("OneFile");
		
		this.para=rs.getString("Para");

		this.pictureID=rs.getLong("PictureID");
		this.secPictureID=rs.getLong("SecPictureID");

		this.title=rs.getString("Title");
		
		this.subTitle=rs.getString("SubTitle");
		
		this.header=rs.getString("Header");
		this.footer=rs.getString("Footer");
		this.nameDateFormat=rs.getString("NameDateFormat");
		this.nameType=rs.getInt("NameType");
		this.days=rs.getInt("Days");
		this.nameDateType=rs.getInt("NameDateType");
		
		this.reportGroupID=rs.getLong("ReportGroupID");
		this.digits=rs.getInt("Digits");
		
		// Reads in 8 KB chunks, growing data to the exact number of bytes read, as setData(File)
		// does.
		templateIn=rs.getBinaryStream("Data");
		if (templateIn!=null) {
			
			byte[] buff=new byte[8192];
			int pos=0;
			int read=0;
			try {
				while ((read=templateIn.read(buff))>0) {
					if (data==null) {
						data=new byte[read];
					} else if (data.length<pos+read) {
						byte[] d=new byte[pos+read];
						System.arraycopy(data,0,d,0,data.length);
						data=d;
					}
					System.arraycopy(buff,0,data,pos,read);
					pos+=read;
				}
				templateIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		initPara();
		if (fromTime>0) initDate();
	}
	
	/**
	 * Splits para at ';' and keeps segments whose '=' is not the first character. For example
	 * "A=1;;B=2;X;=3" yields A=1 and B=2: the empty segment, "X" and "=3" are dropped. A missing
	 * final ';' is appended to para itself; a null para leaves paraList untouched, while
	 * duplicates are all kept and the getters use the first.
	 */
	public void initPara(){
		if (para!=null) {
			paraList.clear();
			
			if (!para.endsWith(";")) para+=";";
			int index=0;
			int endIndex=0;
			endIndex=para.indexOf(";",index);
			String value=null;
			do {
				// An empty segment between two ';' gives endIndex equal to index and is skipped.
				if (endIndex>index) {
					value=para.substring(index,endIndex);
					if (value.indexOf("=")>0) {
						paraList.add(new ReportPara(value));
					}
				}
				index=endIndex+1;
				endIndex=para.indexOf(";",index);
			} while (endIndex>0);
		}
	}
	
	/**
	 * Rebuilds para from paraList through each entry's string form and stores it back, so entries
	 * dropped by initPara vanish from what insert, update and getJSON write.
	 */
	public String getPara() {
		para="";
		for (ReportPara p:paraList) {
			para+=p+";";
		}
		return para;
	}
	
	/**
	 * Replaces and reparses the whole string; this method itself does not mark the object dirty.
	 */
	public void setPara(String para) {
		this.para=para;
		initPara();
	}
	
	/**
	 * Case-insensitive; returns the first match's value, or an empty string when the name is
	 * absent.
	 */
	public String getPara(String name) {
		String ret="";
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret=p.getValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns 0 when the name is absent, so absence and a stored zero look the same.
	 */
	public double getParaDouble(String name) {
		double ret=0;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret=p.getDoubleValue();
				break;
			}
		}
		return ret;
	}

	/**
	 * Null only when the name is absent, which lets getMinValue and getMaxValue tell "not set"
	 * from 0.
	 */
	public Double getParaDoubleOrNull(String name) {
		Double ret=null;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret=p.getDoubleValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * A value that fails to convert prints its trace and yields 0, the same as an absent name.
	 */
	public int getParaInt(String name) {
		int ret=0;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				try {
					ret=p.getIntValue();
				} catch (Exception e) {
					e.printStackTrace();
					ret=0;
				}
				break;
			}
		}
		return ret;
	}

	public long getParaLong(String name) {
		long ret=0;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				try {
					ret=p.getLongValue();
				} catch (Exception e) {
					e.printStackTrace();
					ret=0;
				}
				break;
			}
		}
		return ret;
	}
	
	/**
	 * False when absent; the overload below returns the given default instead.
	 */
	public boolean getParaBoolean(String name) {
		boolean ret=false;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret=p.getBooleanValue();
				break;
			}
		}
		return ret;
	}
	
	public boolean getParaBoolean(String name, boolean defaultValue) {
		boolean ret=defaultValue;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				ret=p.getBooleanValue();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Updates the first case-insensitive match or appends a new entry, then marks dirty only if
	 * the rebuilt string differs from para as it stood before. The value is joined with '=', so a
	 * value containing ';' is split apart by the next initPara.
	 */
	public void setPara(String name, String value) {
		ReportPara reportPara=null;
		String oldPara=para;

		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				reportPara=p;
				break;
			}
		}
		if (reportPara==null) {
			reportPara=new ReportPara(name+"="+value);
			paraList.add(reportPara);
		} else {
			reportPara.setValue(value);
		}
		if (!getPara().equals(oldPara)) setDirty(true);
	}
	
	/**
	 * The number is written through string concatenation, so 2 becomes "2.0".
	 */
	public void setPara(String name, double value) {
		ReportPara reportPara=null;
		String oldPara=para;

		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				reportPara=p;
				break;
			}
		}
		if (reportPara==null) {
			reportPara=new ReportPara(name+"="+value);
			paraList.add(reportPara);
		} else {
			reportPara.setValue(value+"");
		}
		if (!getPara().equals(oldPara)) setDirty(true);
	}
	
	/**
	 * Same lookup and dirty check as the string variant, with the long written in decimal.
	 */
	public void setPara(String name, long value) {
		ReportPara reportPara=null;
		String oldPara=para;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				reportPara=p;
				break;
			}
		}
		if (reportPara==null) {
			reportPara=new ReportPara(name+"="+value);
			paraList.add(reportPara);
		} else {
			reportPara.setValue(value+"");
		}
		if (!getPara().equals(oldPara)) setDirty(true);
	}
	
	/**
	 * Stores "true" or "false".
	 */
	public void setPara(String name, boolean value) {
		ReportPara reportPara=null;
		String oldPara=para;
		for (ReportPara p:paraList) {
			if (p.getName().equalsIgnoreCase(name)) {
				reportPara=p;
				break;
			}
		}
		if (reportPara==null) {
			reportPara=new ReportPara(name+"="+value);
			paraList.add(reportPara);
		} else {
			reportPara.setValue(value+"");
		}
		if (!getPara().equals(oldPara)) setDirty(true);
	}
	
	
	/**
	 * Thirty columns and thirty placeholders; insert fills param in exactly this column order.
	 */
	static String insertStmnt="INSERT INTO "+mainTable+" ("+
		mainTable+"ID,Name,Description,TimeStamp"+
		",Type,TimeType,FileType,Period,"+
		"FromTime,TillTime,DBUserID,DirName,FirstEMail,SecEMail,OneFile,Para,LastTime,PictureID,SecPictureID,Title,SubTitle,Header,Footer,NameDateFormat,NameType,NameDateType,Digits,ReportGroupID,Days,Data)"+
		
		" VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

	/**
	 * The Type column comes from getReportType() rather than the type field, so the report type
	 * decides it. The timestamp is the current date, the linked ids go through readID with both
	 * the cached object and the stored id, and a null template is stored as an empty array.
	 */
	@Override
	public long insert() throws Exception {
		String stmnt=insertStmnt;
		Object[] param=new Object[30];

		param[0]=new Long(id);
		param[1]=name;
		param[2]=description;
		param[3]=getCurrentDate();

		param[4]=new Integer(getReportType().getType());
		param[5]=new Integer(this.timeType);
		param[6]=new Integer(this.fileType);
		param[7]=new Integer(this.period);
		param[8]=new java.util.Date(this.fromTime);
		param[9]=new java.util.Date(this.tillTime);
		param[10]=readID(owner,dbUserID);

		param[11]=dirName;
		param[12]=firstEMail;
		param[13]=secEMail;
		param[14]=new Boolean(oneFile);
		
		param[15]=getPara();
		param[16]=new java.util.Date(this.lastTime);
		param[17]=readID(iPicture,pictureID);
		param[18]=readID(iSecPicture,secPictureID);
		param[19]=title;
		param[20]=subTitle;
		param[21]=header;
		param[22]=footer;
		param[23]=nameDateFormat;
		param[24]=nameType;
		param[25]=nameDateType;
		
		param[26]=digits;
		param[27]=readID(iReportGroup,reportGroupID);
		param[28]=days;
		
		if (data==null) data=new byte[0];
		param[29]=data;
		return executeInsert(stmnt,param);
	}

	/**
	 * Twenty-nine SET columns followed by the id in the WHERE clause, matching the thirty entries
	 * filled in update.
	 */
	static String updateStmnt="UPDATE "+mainTable+
		" SET NAME=?,DESCRIPTION=?,TimeStamp=? "+
		",type=?,timeType=?,FileType=?,period=?,"+
		"fromTime=?,tillTime=?,DBUserID=?,DirName=?,FirstEMail=?,SecEMail=?,OneFile=?,Para=?,LastTime=?,PictureID=?,SecPictureID=?,"+
		"Title=?,SubTitle=?,Header=?,Footer=?,NameDateFormat=?,NameType=?,NameDateType=?,Digits=?,ReportGroupID=?,Days=?,Data=?"+
		" WHERE "+mainTable+"ID=?";


	/**
	 * Mirrors insert with positions shifted down by one, keeps the object's existing timeStamp
	 * instead of the current date, and puts the id last for the WHERE clause.
	 */
	@Override
	public int update() throws Exception {
		String stmnt=updateStmnt;
		Object[] param=new Object[30];
		
		param[0]=name;
		param[1]=description;
		param[2]=new java.util.Date(timeStamp);

		param[3]=new Integer(getReportType().getType());
		param[4]=new Integer(this.timeType);
		param[5]=new Integer(this.fileType);
		param[6]=new Integer(this.period);
		param[7]=new java.util.Date(this.fromTime);
		param[8]=new java.util.Date(this.tillTime);
		param[9]=readID(owner,dbUserID);

		param[10]=dirName;
		param[11]=firstEMail;
		param[12]=secEMail;
		param[13]=new Boolean(oneFile);
		param[14]=getPara();
		param[15]=new java.util.Date(this.lastTime);
		param[16]=readID(iPicture,pictureID);
		param[17]=readID(iSecPicture,secPictureID);
		param[18]=title;
		param[19]=subTitle;
		param[20]=header;
		param[21]=footer;
		param[22]=nameDateFormat;
		param[23]=nameType;
		param[24]=nameDateType;
		param[25]=digits;
		
		param[26]=readID(iReportGroup,reportGroupID);
		param[27]=this.days;
		
		if (data==null) data=new byte[0];
		param[28]=data;
		
		param[29]=new Long(id);
		
		return executeUpdate(stmnt,param);
	}
		

	/**
	 * Every report in the schema, ordered by name.
	 */
	public static DBObjectList<Report> getAll(DBFactory factory) throws Exception {
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" order by name";
		Object[] param=new Object[0];

		return factory.getSelect(Report.class, new Report(factory), stmnt,param);
	}

	/**
	 * Only reports of this type that belong to no group; grouped reports come from the group
	 * overload.
	 */
	public static DBObjectList<Report> getAll(ReportType reportType) throws Exception {
		DBFactory factory=reportType.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" where type=? and ReportGroupID is null order by name";
		Object[] param=new Object[1];

		param[0]=new Integer(reportType.getType());
		return factory.getSelect(Report.class, new Report(reportType), stmnt,param);
	}
	
	/**
	 * Reports of one group; the prototype carries the group, so getNew gives each loaded report
	 * that group and its type.
	 */
	public static DBObjectList<Report> getAll(ReportGroup reportGroup) throws Exception {
		DBFactory factory=reportGroup.getDBFactory();
		String stmnt="SELECT * FROM "+factory.getSchema()+"."+mainTable+" where reportgroupid=? order by name";
		Object[] param=new Object[1];

		param[0]=new Long(reportGroup.getid());
		return factory.getSelect(Report.class, new Report(reportGroup), stmnt,param);
	}

	/**
	 * Looks up one report by primary key through getSelectObject.
	 */
	public static Report get(DBFactory factory, long pId) throws Exception {
		String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+
		" WHERE ReportID=?";
		
		Object[] param=new Object[1];
		param[0]=new Long(pId);

		Report report=(Report)factory.getSelectObject(new Report(factory),stmntGet,param);
		return report;
	}
	
	/**
	 * Matches with LIKE, so a name containing % or _ works as a pattern.
	 */
	public static Report find(DBFactory factory, String name) throws Exception {
		String stmntGet="SELECT * FROM "+factory.getSchema()+"."+mainTable+
		" WHERE name like ?";
		Object[] param=new Object[1];
		param[0]=name;

		return (Report)factory.getSelectObject(new Report(factory),stmntGet,param);
	}
	
	/*
	===========================================
	reportObjects: ReportObject
	===========================================
	*/

	public ReportObject createReportObject() throws Exception {
		// The sort number is one more than that of the last list entry, or 1 for an empty list; a
		// last entry with sortNo 4 gives 5. Setting the change flag makes userObjects rebuild on
		// its next call.
		ReportObject reportObject=new ReportObject(this);
		DBObjectList<ReportObject> list=reportObjects();
		int sortNo=1;
		if (list.size()>0) {
			sortNo=list.get(list.size()-1).getSortNo()+1;
		}
		reportObject.setSortNo(sortNo);
		reportObjects().add(reportObject);
		this.setObjectChanged();
		return reportObject;
	}

	/**
	 * Linear search by equals over the cached report objects.
	 */
	public boolean containsReportObject(ReportObject reportObject) throws Exception {
		boolean ret=false;
		Iterator it=reportObjects().iterator();
		ReportObject candidate=null;

		while (it.hasNext() && !ret) {
			candidate=(ReportObject)it.next();

			if (candidate.equals(reportObject)) {
				ret=true;
			}
		}
		return ret;
	}
	
	/**
	 * Keys "objectTypeID/objectID" of every report object, built on first use; resetReportObjects,
	 * reload and store set it back to null.
	 */
	ArrayList<String> checkListReportObject=null;
	public boolean containsReportObject(DBObject dbObject) throws Exception {
		boolean ret=false;
		if (checkListReportObject==null) {
			checkListReportObject=new ArrayList<String>();
			for (ReportObject o:reportObjects()) {
				checkListReportObject.add(o.getObjectTypeID()+"/"+o.getObjectID());
				Debug.println(o.getObjectTypeID()+"/"+o.getObjectID());
			}
		}
		// A DBObject matches when its type code and id form the same key, for example type 5 and
		// id 120 giving "5/120".
		ret=checkListReportObject.contains(dbObject.getObjectType()+"/"+dbObject.getid());
		return ret;
	}
	
	/**
	 * Drops the key cache and the object list so both are rebuilt from the database on next
	 * access.
	 */
	public void resetReportObjects() throws Exception{
		checkListReportObject=null;
		this.reportObjectList=null;
		this.setObjectChanged();
	}

	/**
	 * On first load each report object is passed to check, which may store it immediately when its
	 * name or description has drifted.
	 */
	public DBObjectList<ReportObject> reportObjects() throws Exception {
		if (reportObjectList==null) {
			reportObjectList=ReportObject.getAll(this);
			for (ReportObject o:reportObjectList) {
				check(o);
			}
		}
		return reportObjectList;
	}
	
	/**
	 * Copies the referenced object's name and description onto the report object, storing after
	 * each change, so up to two stores run per object. Any exception is printed and ignored so one
	 * bad object does not stop the list from loading.
	 */
	public void check(ReportObject o) {
		try {
			DBObject dbObject=o.getDBObject();
			if (dbObject!=null) {
				if (!o.getName().equals(dbObject.getName())) {
					o.setName(dbObject.getName());
					o.store();
					this.setObjectChanged();
				}
				if (!Toolbox.nvl(o.getDescription()).equals(Toolbox.nvl(dbObject.getDescription()))) {
					o.setDescription(dbObject.getDescription());
					o.store();	
					this.setObjectChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries by object type on every call; the result is not cached and not part of
	 * reportObjectList.
	 */
	public DBObjectList<ReportObject> reportObjects(int dbObjectType) throws Exception {
		DBObjectList<ReportObject> list=ReportObject.getAll(this, dbObjectType);
		return list;
	}
	
	/*
	===========================================
	reportMediums: ReportMedium
	===========================================
	*/

	public ReportMedium createReportMedium(Medium medium) throws Exception {
		// Adds to the cached medium list; the name is copied from the medium.
		ReportMedium reportMedium=new ReportMedium(this);

		reportMedium.setMedium(medium);
		reportMedium.setName(medium.getName());
		reportMediums().add(reportMedium);
		return reportMedium;
	}

	/**
	 * After loading, a ReportMedium is created for every Medium that has none, so the list covers
	 * all mediums. The cached field is assigned before the loop, so the reportMediums() call
	 * inside createReportMedium returns it instead of reloading, and the loop scans a copy because
	 * the cached list grows while it runs.
	 */
	public DBObjectList<ReportMedium> reportMediums() throws Exception {
		if (reportMediumList==null) {
			reportMediumList=ReportMedium.getAll(this);
			boolean ok=false;
			DBObjectList<ReportMedium> temp=new DBObjectList<ReportMedium>(reportMediumList);
			for (Medium m:Medium.getAll(this.getDBFactory())) {
				ok=false;
				for (ReportMedium rm:temp) {
					if (rm.getMedium().equals(m)) {
						ok=true;
						break;
					}
				}
				if (!ok) {
					createReportMedium(m);
				}
			}
		}
		return reportMediumList;
	}

	/**
	 * Returns the entry for the medium, filling defaults on it in place: factor 0 becomes 1, and a
	 * missing unit or power unit is taken from the medium. Null when the medium has no entry.
	 */
	public ReportMedium getReportMedium(Medium medium) throws Exception {
		ReportMedium ret=null;
		for (ReportMedium r:reportMediums()) {
			if (r.getMedium().equals(medium)) {
				ret=r;
				if (ret.getFactor()==0) ret.setFactor(1);
				if (ret.getUnit()==null || ret.getUnit().length()==0) ret.setUnit(medium.getUnit());
				if (ret.getPowerUnit()==null || ret.getPowerUnit().length()==0) ret.setPowerUnit(medium.getPowerUnit());
				
				break;
			}
		}
		return ret;
	}

	/**
	 * Cache of the resolved target objects, rebuilt whenever objectsChanged is set.
	 */
	DBObjectList<DBObject> userObjectList=null;
	boolean objectsChanged=false;
	public void setObjectChanged() {
		objectsChanged=true;
	}
	
	/**
	 * Resolves each report object to its target and attaches the report object to it. Report
	 * objects whose target no longer resolves are marked for deletion and stored at once; marking
	 * sets the flag again, so the next call rebuilds as well.
	 */
	public DBObjectList<DBObject> userObjects() throws Exception {
		if (userObjectList==null || objectsChanged) {
			objectsChanged=false;
			userObjectList=new DBObjectList<DBObject>();
			ReportObject reportObject=null;
			Iterator it=reportObjects().iterator();
			DBObject o=null;
			DBObjectList<DBObject> toDelete=new DBObjectList<DBObject>();
			while (it.hasNext()) {
				reportObject=(ReportObject)it.next();
				o=reportObject.getDBObject();
				if (o!=null) {
					o.setReportObject(reportObject);
					userObjectList.add(o);
				} else {
					reportObject.deleteOnStore();
					toDelete.add(reportObject);
					setObjectChanged();
				}
			}
			toDelete.store();
		}
		return userObjectList;
	}

	/**
	 * Filters userObjects by type; this and the similar methods below call userObjects on each
	 * use, so they may trigger a rebuild.
	 */
	public ArrayList<TimeValueInterface> userTimeValueInterfaces() throws Exception {
		ArrayList<TimeValueInterface> list=new ArrayList<TimeValueInterface>();
		for (DBObject o:userObjects()) {
			if (o instanceof TimeValueInterface) {
				list.add((TimeValueInterface)o);
			}
		}
		return list;
	}

	/**
	 * Same filtering as userTimeValueInterfaces, keeping only DeviceLocation targets.
	 */
	public DBObjectList<DeviceLocation> userDeviceLocationObjects() throws Exception {
		DBObjectList<DeviceLocation> list=new DBObjectList<DeviceLocation>();
		for (DBObject o:userObjects()) {
			if (o instanceof DeviceLocation) {
				list.add((DeviceLocation)o);
			}
		}
		return list;
	}
	
	public DBObjectList<Device> userDeviceObjects() throws Exception {
		DBObjectList<Device> list=new DBObjectList<Device>();
		for (DBObject o:userObjects()) {
			if (o instanceof Device) {
				list.add((Device)o);
			}
		}
		return list;
	}
	
	public DBObjectList<frontoffice.Database.Structure.Structure> userStructureObjects() throws Exception {
		DBObjectList<frontoffice.Database.Structure.Structure> list=new DBObjectList<frontoffice.Database.Structure.Structure>();
		for (DBObject o:userObjects()) {
			if (o instanceof frontoffice.Database.Structure.Structure) {
				list.add((frontoffice.Database.Structure.Structure)o);
			}
		}
		return list;
	}
	
	public DBObjectList<frontoffice.Database.Structure.StructureDataSource> userStructureDataSourceObjects() throws Exception {
		DBObjectList<frontoffice.Database.Structure.StructureDataSource> list=new DBObjectList<frontoffice.Database.Structure.StructureDataSource>();
		for (DBObject o:userObjects()) {
			if (o instanceof frontoffice.Database.Structure.StructureDataSource) {
				list.add((frontoffice.Database.Structure.StructureDataSource)o);
			}
		}
		return list;
	}
	
	public DBObjectList<Channel> userChannelObjects() throws Exception {
		DBObjectList<Channel> list=new DBObjectList<Channel>();
		for (DBObject o:userObjects()) {
			if (o instanceof Channel) {
				list.add((Channel)o);
			}
		}
		return list;
	}


	public DBObjectList<MeasurePos> userMeasurePosObjects() throws Exception{
		DBObjectList<MeasurePos> list=new DBObjectList<MeasurePos>();
		
		for(DBObject o:userObjects()) {
			if(o instanceof MeasurePos) {
				list.add((MeasurePos)o);
			}
		}
		return list;
	}
	
	public DBObjectList<Address> userAddressObjects() throws Exception{
		DBObjectList<Address> list=new DBObjectList<Address>();
		
		for(DBObject o:userObjects()) {
			if(o instanceof Address) {
				list.add((Address)o);
			}
		}
		return list;
	}

	public DBObjectList<ClearingPoint> userClearingPointObjects() throws Exception{
		DBObjectList<ClearingPoint> list=new DBObjectList<ClearingPoint>();
		
		for(DBObject o:userObjects()) {
			if(o instanceof ClearingPoint) {
				list.add((ClearingPoint)o);
			}
		}
		return list;
	}
	
	public DBObjectList<OPCVariable> userOPCVariableObjects() throws Exception{
		DBObjectList<OPCVariable> list=new DBObjectList<OPCVariable>();
		
		for(DBObject o:userObjects()) {
			if(o instanceof OPCVariable) {
				list.add((OPCVariable)o);
			}
		}
		return list;
	}

	
	/*
	===========================================
	reportItems: ReportItem
	===========================================
	*/

	public ReportItem createReportItem(String name) throws Exception {
		// Adds the new item to the cached item list.
		ReportItem reportItem=new ReportItem(this);

		reportItem.setName(name);
		reportItems().add(reportItem);
		return reportItem;
	}

	/**
	 * Loaded once; reload and store do not reset this list and subList does not include it.
	 */
	public DBObjectList<ReportItem> reportItems() throws Exception {
		if (reportItemList==null) {
			reportItemList=ReportItem.getAll(this);
		}
		return reportItemList;
	}

	/**
	 * Case-insensitive name match, first hit or null.
	 */
	public ReportItem getReportItem(String name) throws Exception {
		ReportItem ret=null;
		for (ReportItem r:reportItems()) {
			if (r.getName().equalsIgnoreCase(name)) {
				ret=r;
				break;
			}
		}
		return ret;
	}


	/**
	 * Clears only the report object list; the key cache used by containsReportObject stays.
	 */
	public void reloadObjectList() throws Exception {

		reportObjectList=null;
	}

	/**
	 * Drops the object, medium, info and key caches before the superclass reloads the row.
	 */
	@Override
	public void reload() throws Exception {
		reportObjectList = null;
		reportMediumList = null;
		objectInfoList = null;
		checkListReportObject=null;
		super.reload();
	}

	/**
	 * Hands the cached child lists to the superclass so they are handled together with the report.
	 */
	@Override
	public DBObjectList<DBObject> subList() {

		subList=new DBObjectList<DBObject>();
		subList.addSub(reportObjectList);
		subList.addSub(objectInfoList);
		subList.addSub(reportMediumList);
		
		return subList;
	}

	/**
	 * Loaded by type code on first call and then cached.
	 */
	public ReportType getReportType() {
		if (reportType==null) {
			reportType=ReportType.get(getDBFactory(),this.type);
		}
		return reportType;
	}

	/**
	 * A null argument clears the cached type but keeps the code, so getReportType reloads by that
	 * code.
	 */
	public void setReportType(ReportType reportType) {
		this.reportType=reportType;
		if (reportType!=null) {
			this.type=this.set(this.type,reportType.getType());
		}
	}

	public MailLog createMailLog() throws Exception {
		MailLog mailLog=new MailLog(this);
		return mailLog;
	}

	public DBObjectList<MailLog> mailLogs(long from, long till) throws Exception {
		return MailLog.getAll(this, from, till);
	}
	
	/**
	 * Falls back to 1 when no report type is cached; start minute and hour below fall back to 0.
	 */
	public int getDefaultJobType() {
		if (this.reportType!=null) {
			return this.reportType.getDefaultJobType();
		}
		return 1;
		
	}
	public int getDefaultJobStartMinute() {
		if (this.reportType!=null) {
			return this.reportType.getDefaultJobStartMinute();
		}
		return 0;
		
	}
	
	public int getDefaultJobStartHour() {
		if (this.reportType!=null) {
			return this.reportType.getDefaultJobStartHour();
		}
		return 0;
		
	}

	/**
	 * Copies the non-static fields declared in Report through reflection, rejecting references
	 * other than the listed value types. Primitive fields come back boxed from Field.get, so ids,
	 * times and flags such as pictureID, reportGroupID and oneFile are copied as they are, and
	 * data ends up as the same array. Lists, pictures, group, type and streams stay null in the
	 * copy.
	 */
	public Report copy(DBFactory targetFactory) throws Exception {
		Report ret=new Report(targetFactory);
		super.copy(ret,targetFactory);
		Field[] fields=Report.class.getDeclaredFields();
		Object value=null;
		for (int i=0;i<fields.length;i++) {
			if (!Modifier.isStatic(fields[i].getModifiers())) {
				value=fields[i].get(this);
				// only simple values are copied, referenced objects stay behind
				if (value instanceof String 
						|| value instanceof Integer
						|| value instanceof Long
						|| value instanceof Boolean
						|| value instanceof BigDecimal
						|| value instanceof Double
						|| value instanceof Float
						|| value instanceof byte[]
							) {
					fields[i].set(ret, value);
				}
			}
		}
		// paraList is an ArrayList and is therefore skipped above, so the copy gets its own list
		// by rebuilding and reparsing para.
		ret.para=this.getPara();
		ret.initPara();
		ret.setStoreActionInsertForCopy();
		ret.setDirty();
		return ret;
	}
	
	/**
	 * Precedence: the MIN_VALUE entry, then the object's own minimum for Channel, MeasurePos and
	 * StructureDataSource, then 0. With "MIN_VALUE=5" the result is 5 whatever the object;
	 * getMaxValue follows the same order.
	 */
	public double getMinValue(Object object) {
		Double minValue=this.getParaDoubleOrNull(PARA_MIN_VALUE);
		if (minValue==null) {
			if (object instanceof Channel) {
				minValue=((Channel)object).getMinValue();
			} else if (object instanceof MeasurePos) {
				minValue=((MeasurePos)object).getMinValue();
			} else if (object instanceof StructureDataSource) {
				minValue=((StructureDataSource)object).getMinValue();
			}
			if (minValue==null) {
				minValue=0.0;
			}
		}
		return minValue;
	}
	
	public double getMaxValue(Object object) {
		Double maxValue=this.getParaDoubleOrNull(PARA_MAX_VALUE);
		if (maxValue==null) {
			if (object instanceof Channel) {
				maxValue=((Channel)object).getMaxValue();
			} else if (object instanceof MeasurePos) {
				maxValue=((MeasurePos)object).getMaxValue();
			} else if (object instanceof StructureDataSource) {
				maxValue=((StructureDataSource)object).getMaxValue();
			}
			if (maxValue==null) {
				maxValue=0.0;
			}
		}
		return maxValue;
	}
	


	/**
	 * Returns null when the Picture cannot be created.
	 */
	public Picture createPicture() {
		Picture picture = null;
		try {
			picture = new Picture(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picture;
	}

	public DBObjectList<Picture> pictures() throws Exception {
		return Picture.getAll(this);
	}
	
	/**
	 * Both short overloads stamp the name with the current time.
	 */
	public String getFileName(String defaultDateFormat) {
		long time=System.currentTimeMillis();
		return getFileName(getName(), defaultDateFormat, time);
	}
	public String getFileName(String objectName, String defaultDateFormat) {
		long time=System.currentTimeMillis();
		return getFileName(objectName, defaultDateFormat, time);
	}
	/**
	 * Builds name and date in the order nameType selects. For example name "Energy", format "HHmm"
	 * at 14:05: default gives "Energy_1405", LAST gives "1405_Energy", ONLY_NAME gives "Energy".
	 * Since getValidFileName replaces '.', a file extension must be added after this call.
	 */
	public String getFileName(String objectName, String defaultDateFormat, long time) {
		if (this.getNameDateType()==Report.NAME_DATE_TYPE_REPORT_START) {
			time=this.getFromTime();
		}
		String ret=null;
		String format=defaultDateFormat;
		if (this.getNameDateFormat()!=null && this.getNameDateFormat().length()>0) {
			format=this.nameDateFormat;
		}			
		if (this.nameType==Report.NAME_TYPE_ONLY_NAME) {
			ret=objectName;
		} else if (this.nameType==Report.NAME_TYPE_LAST) {
			ret=Toolbox.getTimeString(format, time)+"_"+objectName;
			Debug.p("FORMAT:"+ret+" "+format);
		} else {
			ret=objectName+"_"+Toolbox.getTimeString(format, time);
		}
		
		return getValidFileName(ret);		
	}
	/**
	 * Replaces each of ten characters with '_'; for example "A/B:C.1" becomes "A_B_C_1", while
	 * spaces, '*' and '"' are kept. A null input returns null.
	 */
	public String getValidFileName(String t){
		String ret=t;
		if (ret!=null) {
			ret=ret.replace('\\','_');
			ret=ret.replace('/','_');
			ret=ret.replace('.','_');
			ret=ret.replace('>','_');
			ret=ret.replace('<','_');
			ret=ret.replace('|','_');
			ret=ret.replace(':','_');
			ret=ret.replace(',','_');
			ret=ret.replace(';','_');
			ret=ret.replace('?','_');
		}
		return ret;
	}
	/**
	 * Reads the keys that getJSON writes, inside one try, so the first failing key stops the rest,
	 * leaving earlier fields set and printing the trace. reportgroupid is neither read here nor
	 * written by getJSON, and initDate is not run, unlike init(ResultSet).
	 */
	@Override
	public void init(JSONObject j) {
		try {
			this.setStoreActionNotChecked(j.getIntNull("storeaction"));
			this.id=j.getLong("id");
			this.name=j.getString("name");
			this.description=j.getString("description");
			this.timeStamp=j.getDate("timestamp").getTime();
			this.dbUserID=j.getLongNull("dbuserid");
			
			this.type=j.getIntNull("type");
			this.timeType=j.getIntNull("timetype");
			this.period=j.getIntNull("period");
			this.fromTime=j.getDate("fromtime").getTime();
			this.tillTime=j.getDate("tilltime").getTime();
			this.lastTime=j.getDate("lasttime").getTime();
			this.dirName=j.getStringNull("dirname");
			this.firstEMail=j.getStringNull("firstemail");
			this.secEMail=j.getStringNull("secemail");
			this.oneFile=j.getBooleanNull("onefile");
			this.fileType=j.getIntNull("filetype");
			this.para=j.getStringNull("para");
			this.pictureID=j.getLongNull("pictureid");
			this.secPictureID=j.getLongNull("secpictureid");
			this.data=j.getBinary("data");
			this.title=j.getStringNull("title");
			this.subTitle=j.getStringNull("subtitle");
			this.header=j.getStringNull("header");
			this.footer=j.getStringNull("footer");
			this.nameDateFormat=j.getStringNull("namedateformat");
			this.nameDateType=j.getIntNull("namedatetype");
			this.nameType=j.getIntNull("nametype");
			this.digits=j.getIntNull("digits");
			this.days=j.getIntNull("days");
			initPara();
			Debug.println("ParaInit:"+j.getString("para")+" Name:"+j.getString("name"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the object type code and store action alongside the row values under lower-case keys.
	 * getDays() raises days below 1 to 1 before it is written, and getPara() normalises para as a
	 * side effect.
	 */
	@Override
	public JSONObject getJSON() {
		JSONObject j=new JSONObject();
		try {
			j.put("dbobjecttype",this.getObjectType());
			j.put("storeaction",this.getStoreAction());
			j.put("id",getID());
			j.putNull("name",getName());
			j.putNull("description",getDescription());
			j.put("timestamp",new java.util.Date(getTimeStamp()));
			j.put("dbuserid",readID(owner,dbUserID));
			j.put("type",getType());
			j.put("timetype",getTimeType());
			j.put("period",getPeriod());
			j.put("fromtime",new java.util.Date(getFromTime()));
			j.put("tilltime",new java.util.Date(getTillTime()));
			j.put("lasttime",new java.util.Date(getLastTime()));
			j.putNull("dirname",getDirName());
			j.putNull("firstemail",getFirstEMail());
			j.putNull("secemail",getSecEMail());
			j.put("onefile",this.oneFile);
			j.put("filetype",getFileType());
			j.putNull("para",getPara());
			Debug.println("ParaJ:"+getPara());
			j.put("pictureid",readID(iPicture,pictureID));
			j.put("secpictureid",readID(iSecPicture,secPictureID));
			j.putNull("data",getData());
			j.putNull("title",getTitle());
			j.putNull("subtitle", getSubTitle());
			j.putNull("header",getHeader());
			j.putNull("footer",getFooter());
			j.putNull("namedateformat",getNameDateFormat());
			j.put("namedatetype",this.getNameDateType());
			j.put("nametype",getNameType());
			j.put("days",getDays());
			j.put("digits",getDigits());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Forces the next getJob call to query again.
	 */
	public void reloadJob() {
		job=null;
	}
	
	Job job=null;
	/**
	 * A null result is not cached, so reports without a job query on every call.
	 */
	public Job getJob() throws Exception {
		if (job==null) {
			job=Job.get(this.getDBFactory(),this);
		}
		return job;
	}
	
	/**
	 * True for three report type codes; needs a report type, since getReportType() is
	 * dereferenced.
	 */
	public boolean isStructureReport() {
		int type=this.getReportType().getType();
		if (type==55
		|| type==56
		|| type==53
		) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The owner and administrators get dirName itself. Other users of a structure report get one
	 * subdirectory per readable structure, for example "out" and "Hall 1/A" giving "out" +
	 * separator + "Hall 1_A", which may leave the list empty; other users of any other report get
	 * dirName.
	 */
	public ArrayList<String> getDirNames(DBUser user) throws Exception{
		String ret=this.getDirName();
		ArrayList<String> list=new ArrayList<String>();
		if (this.getOwner().equals(user) || user.isAdministrator()) {
			list.add(ret);
		} else {
			if (isStructureReport()) {
				for (frontoffice.Database.Structure.Structure s:this.userStructureObjects()) {
					if (s.canRead(user)) {
						list.add(ret+File.separator+this.getValidFileName(s.getName()));
					}
				}
			} else {
				list.add(ret);
			}
		}
		
		return list;
	}
	
	/**
	 * Before saving, drops mediums that add nothing: blank unit, unit equal to the medium's
	 * (trimmed, ignoring case) with factor 1, or factor 0. A "kWh" entry with factor 1 on a kWh
	 * medium is removed, one with factor 2 kept. After the save the caches are cleared so the next
	 * access reloads, then checkUser runs.
	 */
	@Override
	public void store() throws Exception {
		if (reportMediumList!=null) {
			DBObjectList<ReportMedium> toRemove=new DBObjectList<ReportMedium>();
			for (ReportMedium rm:reportMediumList) {
				if (rm.getUnit()==null || rm.getUnit().trim().equalsIgnoreCase("")) {
					toRemove.add(rm);
					rm.deleteOnStore();
				} else if (rm.getUnit().trim().equalsIgnoreCase(rm.getMedium().getUnit()) && rm.getFactor()==1) {
					toRemove.add(rm);
					rm.deleteOnStore();
				} else if (rm.getFactor()==0) {
					toRemove.add(rm);
					rm.deleteOnStore();
				}
			}
			// Removed from the cached list before super.store, so subList no longer carries them.
			reportMediumList.removeAll(toRemove);
			toRemove.removeAll();
		}
		setObjectChanged();
		super.store();
		this.reportMediumList=null;
		this.reportObjectList=null;
		checkListReportObject=null;
		
		checkUser();
		
	}
	
	/**
	 * Only for structure reports, and in two passes. First, each user allowed on any referenced
	 * structure who is neither administrator nor main user gets read-only access. Then any
	 * non-administrator, non-main user of the report not allowed on at least one referenced
	 * structure is removed.
	 */
	public void checkUser() throws Exception {
		if (isStructureReport()) {
			Debug.println("isStructureReport checkUser");
			ArrayList<DBUser> allowedUsers=alowedUsers();
			DBProperty property=null;
			for (frontoffice.Database.Structure.Structure s:userStructureObjects()) {
				for (DBUser su:s.alowedUsers()) {
					if (!allowedUsers.contains(su) && !su.isAdministrator() && !su.isMainUser()) {
						property=this.addUser(su);
						if (property!=null) {
							property.setRead(true);
							property.setWrite(false);
							property.setName(su.getName());
							property.setDescription(this.getName());
							property.store();
						}
					}
				}
			}
			// Re-read so users added in the first pass are checked, and kept, in the second.
			allowedUsers=alowedUsers();
			boolean ok=false;
			DBObjectList<Structure> structureList=userStructureObjects();
			for (DBUser u:allowedUsers) {
				ok=false;
				if (!u.isAdministrator() && !u.isMainUser()) {
					for (Structure s:structureList) {
						if (s.alowedUsers().contains(u)) {
							ok=true;
							break;
						}
					}
					Debug.p("User:"+u.getName()+" "+ok);
					if (!ok) this.removeUser(u);
				}
			}
		}
	}	
	
	/**
	 * Grant-only version of checkUser for one structure across all reports that reference it; it
	 * adds read access but never removes users.
	 */
	public static void checkAllUser(Structure structure) throws Exception {
		DBFactory factory=structure.getDBFactory();
		DBProperty property=null;
		for (Report report:allReports(factory)) {
			if (report.isStructureReport() && report.containsReportObject(structure)) {
				ArrayList<DBUser> allowedUsers=report.alowedUsers();
				for (DBUser su:structure.alowedUsers()) {
					if (!allowedUsers.contains(su) && !su.isAdministrator() && !su.isMainUser()) {
						property=report.addUser(su);
						if (property!=null) {
							property.setRead(true);
							property.setWrite(false);
							property.setName(su.getName());
							property.setDescription(report.getName());
							property.store();
						}
					}
				}
			}
		}
	}	
	/**
	 * Collects reports of each listed type, its groups, its direct child types and their groups;
	 * deeper child levels are not visited.
	 */
	public static DBObjectList<Report> allReports(DBFactory factory) throws Exception {
		DBObjectList<Report> list= new DBObjectList<Report>();
		for (ReportType rt:ReportType.list(factory, false)) {
			list.addAll(rt.reports());
			for (ReportGroup g:rt.reportGroups()) {
				list.addAll(g.reports());
			}
			for (ReportType child:rt.childs()) {
				list.addAll(child.reports());
				for (ReportGroup g:child.reportGroups()) {
					list.addAll(g.reports());
				}
			}
		}
		return list;
	}
	
	/**
	 * Read once from the USE_DEVICELOCATION entry and cached; replacing para afterwards does not
	 * refresh it. isUseMeterName below behaves the same with USE_METER_NAME.
	 */
	Boolean isUseDeviceLocation=null;
	public boolean isUseDeviceLocation() {
		if (this.isUseDeviceLocation==null) {
			isUseDeviceLocation=this.getParaBoolean("USE_DEVICELOCATION");
		}
		return isUseDeviceLocation;
	}
	/**
	 * Updates the cached flag and writes it into para, marking dirty only when the string changes.
	 */
	public void setUseDeviceLocation(Boolean isUseDeviceLocation) {
		this.isUseDeviceLocation = isUseDeviceLocation;
		this.setPara("USE_DEVICELOCATION",isUseDeviceLocation.booleanValue());
	}
	
	Boolean isUseMeterName=null;
	public boolean isUseMeterName() {
		if (this.isUseMeterName==null) {
			isUseMeterName=this.getParaBoolean("USE_METER_NAME");
		}
		return isUseMeterName;
	}
	public void setUseMeterName(Boolean isUseMeterName) {
		this.isUseMeterName = isUseMeterName;
		this.setPara("USE_METER_NAME",isUseMeterName.booleanValue());
	}
	
	/**
	 * Walks the user objects of the job's report and calls checkCache on each supported type, the
	 * first matching branch winning; a StructureDataSource delegates to its measure position and
	 * other types are skipped. Without a job only a debug line is written.
	 */
	public void checkCache() {
		try {
			this.job=this.getJob();
			if (job!=null) {
				for (DBObject m:this.getJob().getReport().userObjects()) {
					if (m instanceof MeasurePos) {
						((MeasurePos)m).checkCache();
					} else if (m instanceof StructureDataSource) {
						StructureDataSource structureDataSource=(StructureDataSource)m;
						if (structureDataSource.getMeasurePos()!=null) {
							structureDataSource.getMeasurePos().checkCache();
						}
					} else if (m instanceof frontoffice.Database.Structure.Structure) {
						((frontoffice.Database.Structure.Structure)m).checkCache();
					} else if (m instanceof Address) {
						((Address)m).checkCache();
					} else if (m instanceof ClearingPoint) {
						((ClearingPoint)m).checkCache();
					} else if (m instanceof Meter) {
						((Meter)m).checkCache();
					}
				}
			} else {
				Debug.println("No Job for report:"+this.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plain in-memory field; it is not read from or written to the row or JSON.
	 */
	public int deviceType=0;
	
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Also in-memory only, not persisted.
	 */
	public boolean isRunAsJob=false;
	public void setRunAsJob(boolean isRunAsJob) {
		this.isRunAsJob=isRunAsJob;
	}
	
	public boolean isRunAsJob() {
		return this.isRunAsJob;
	}
	
	/**
	 * Collects report objects whose target uses the device directly, through a channel, a measure
	 * position, or the data sources of a structure or address. A structure or address with several
	 * matching sources adds the same report object more than once.
	 */
	public void removeDevice(Device device) {
		try {
			DBObject o=null;
			DBObjectList<ReportObject> toDelete=new DBObjectList<ReportObject>();
			int oldSize=this.reportObjects().size();
			for (ReportObject reportObject:this.reportObjects()) {
				o=reportObject.getDBObject();
				if (o!=null) {
					if (o instanceof Device) {
						Device deviceObject=(Device)o;
						if (deviceObject.equals(device)) {
							toDelete.add(reportObject);
						}
					} else if (o instanceof Channel) {
						Channel channel=(Channel)o;
						Device channelDevice=channel.getDevice();
						if (channelDevice.equals(device)) {
							toDelete.add(reportObject);
						}
					} else if (o instanceof MeasurePos) {
						MeasurePos measurePos=(MeasurePos)o;
						if (measurePos.containsDevice(device)) {
							toDelete.add(reportObject);
						}
					} else if (o instanceof StructureDataSource) {
						StructureDataSource structureDataSource=(StructureDataSource)o;
						if (structureDataSource.getMeasurePos()!=null && structureDataSource.getMeasurePos().containsDevice(device)) {
							toDelete.add(reportObject);
						} else if (structureDataSource.getChannel()!=null && device.equals(structureDataSource.getChannel().getDevice())) {
							toDelete.add(reportObject);
						}
					} else if (o instanceof frontoffice.Database.Structure.Structure) {
						for (frontoffice.Database.Structure.StructureDataSource dataSource:((frontoffice.Database.Structure.Structure)o).structureDataSources()) {
							if (dataSource.getMeasurePos()!=null && dataSource.getMeasurePos().containsDevice(device)) {
								toDelete.add(reportObject);
							} else if (dataSource.getChannel()!=null && device.equals(dataSource.getChannel().getDevice())) {
								toDelete.add(reportObject);
							}
						}
					} else if (o instanceof Address) {
						for (AddressDataSource addressDataSource:((Address)o).addressDataSources()) {
							if (addressDataSource.getMeasurePos()!=null && addressDataSource.getMeasurePos().containsDevice(device)) {
								toDelete.add(reportObject);
							} else if (addressDataSource.getChannel()!=null && device.equals(addressDataSource.getChannel().getDevice())) {
								toDelete.add(reportObject);
							}
						}
					} 
				}
			}
			// After removal the caches are reset; if the report had objects before and now has
			// none, its job is deactivated and stored.
			if (toDelete.size()>0) {
				toDelete.removeAll();
				this.resetReportObjects();
				if (oldSize>0 && this.getJob()!=null && this.reportObjects().size()==0) {
					this.getJob().setIsActive(false);
					this.getJob().store();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
