/*
 * Defines the base for every report kind. Each subclass supplies a numeric type code, a name, its
 * output abilities and three hooks that produce a report. This class builds the catalogue of
 * kinds, filtered by licence and sorted. It also finds a kind by code through up to three levels
 * of children, fills new Report objects with per-kind default periods and time windows, and caches
 * the kind's saved reports and report groups. A caller usually gets kinds from list or get, then
 * calls createReport or reports, and finally execute. execute marks whether the run comes from the
 * report panel or from a job, then hands off to executeReport. Messages and progress from a
 * running report come back to this object as a ReportListener and are passed on to the listener
 * set with setReportListener, if there is one.
 */
package frontoffice.Database.Reporting;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.Address.ReportTypeAddress;
import frontoffice.Database.Reporting.BarTemplate.ReportTypeBarTemplate;
import frontoffice.Database.Reporting.Benchmark.ReportTypeBenchmark;
import frontoffice.Database.Reporting.Camera.ReportTypeCamera;
import frontoffice.Database.Reporting.Communication.ReportTypeBSL;
import frontoffice.Database.Reporting.Communication.ReportTypeChannel;
import frontoffice.Database.Reporting.Communication.ReportTypeChannelError;
import frontoffice.Database.Reporting.Communication.ReportTypeChannelMBus;
import frontoffice.Database.Reporting.Communication.ReportTypeChannelMeterCount;
import frontoffice.Database.Reporting.Communication.ReportTypeDevice;
import frontoffice.Database.Reporting.Communication.ReportTypeLastData;
import frontoffice.Database.Reporting.Consulting.ReportTypeConsulting;
import frontoffice.Database.Reporting.Control.ReportTypeDataGap;
import frontoffice.Database.Reporting.CostReports.ObjectConsumption.ReportTypeObjectConsumption;
import frontoffice.Database.Reporting.CostReports.ObjectMeterCount.ReportTypeObjectMeterCount;
import frontoffice.Database.Reporting.CostReports.ReportTypeCostReports;
import frontoffice.Database.Reporting.Customer.Cynox.ReportTypeCynoxMBus;
import frontoffice.Database.Reporting.Customer.ReportTypeCustomerReports;
import frontoffice.Database.Reporting.DataStat.ReportTypeDataStat;
import frontoffice.Database.Reporting.Design.ReportTypeDesign;
import frontoffice.Database.Reporting.EnergyPeak.ReportTypeEnergyPeak;
import frontoffice.Database.Reporting.ErrorStat.ReportTypeErrorStat;
import frontoffice.Database.Reporting.Event.ReportTypeEvent;
import frontoffice.Database.Reporting.Excel.ReportTypeExcel;
import frontoffice.Database.Reporting.ExcelObject.ReportTypeExcelObject;
import frontoffice.Database.Reporting.Formular.ReportTypeFormular;
import frontoffice.Database.Reporting.GradTag.ReportTypeGradTag;
import frontoffice.Database.Reporting.ISO.ReportTypeISO;
import frontoffice.Database.Reporting.JobStat.ReportTypeJobStat;
import frontoffice.Database.Reporting.MBus.ReportTypeMBus;
import frontoffice.Database.Reporting.MBusStatus.ReportTypeMBusStatus;
import frontoffice.Database.Reporting.MSCONS.ReportTypeMSCONS;
import frontoffice.Database.Reporting.Measure.ReportTypeMeasurePos;
import frontoffice.Database.Reporting.MeasurePeak.ReportTypeMeasurePeak;
import frontoffice.Database.Reporting.MeasureRange.ReportTypeMPRange;
import frontoffice.Database.Reporting.MeasureTable.ReportTypeMPTable;
import frontoffice.Database.Reporting.MeterCount.ReportTypeMeterCount;
import frontoffice.Database.Reporting.MonthSum.ReportTypeMonthSum;
import frontoffice.Database.Reporting.ObjectEnergie.ReportTypeObjectEnergy;
import frontoffice.Database.Reporting.PDF.ReportTypePDF;
import frontoffice.Database.Reporting.Peak.ReportTypePeak;
import frontoffice.Database.Reporting.PeakList.ReportTypePeakList;
import frontoffice.Database.Reporting.Structure.ReportTypeStructure;
import frontoffice.Database.Reporting.Structure.ReportTypeStructureDataSource;
import frontoffice.Database.Service.JobException;
import frontoffice.Database.json.JSONObject;
import frontoffice.Gui.Reporting.ReportPanel;

import java.io.File;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Implements ReportListener so that execute, print and getJTable can pass the kind itself to the
 * subclass hooks. In this class a kind is not a stored row: insert and update return 0, and
 * getMainTable, getKeyGenerator and subList return null. Its identity is its type code.
 */
public abstract class ReportType extends DBObject  implements ReportListener,Serializable{

	/**
	 * Holds the catalogue from the latest list call. Each call assigns a fresh ArrayList here, so
	 * a reference taken earlier keeps the older contents while new readers of ReportType.list see
	 * the new one.
	 */
	public static ArrayList<ReportType> list=null;
	
	/**
	 * Cache of Report.getAll for this kind. reports() refreshes it when it is null or more than 50
	 * seconds old, and createReport appends new reports to it.
	 */
	public ArrayList<Report> reportList = null;
	
	/**
	 * Type codes returned by getType and compared by get and createReport. They must be unique
	 * across kinds, children and grandchildren, because get returns the first match it meets in
	 * its three-level search.
	 */
	public static final int ADDRESS=1;
	public static final int CLEARINGGROUP=2;
	public static final int CLEARINGPOINT=3;
	public static final int MEDIUM=4;
	public static final int NET=5;
	public static final int MEASUREPOS=6;
	public static final int CHANNEL=7;
	public static final int DATAGAP=8;
	public static final int MEASUREPOS_HTNT=9;
	public static final int ADDRESS_HTNT=10;
	public static final int CLEARING_HTNT=11;
	public static final int BSL=12;
	public static final int MEASURE_PEAK=13;
	public static final int MEASURE_RANGE=14;
	public static final int MEASURE_TABLE=15;
	public static final int CHANNEL_MBUS=16;
	public static final int DEVICELOCATION_MBUS=17; 
	public static final int CHANNEL_MSCONS=18; 
	public static final int DEVICE=19; 
	public static final int ADDRESS_MBUS=20; 
	public static final int CHANNEL_LAST_DATA=21; 
	public static final int FRAKO=22; 
	public static final int U1600=23; 
	public static final int STRUCTURE=24; 
	public static final int JTI_CSV=25; 
	public static final int PEAK=26; 
	public static final int STRUCTUREDATASOURCE=27; 
	/**
	 * Sits among the small codes but uses the same large number range as the other *_MAIN codes.
	 */
	public static final int COST_MAIN=994004; 
	public static final int CLEARING_HTNT_TABLE=30; 
	public static final int BARTEMPLATE=31; 
	public static final int OVE_CSV=32; 
	public static final int CHANNEL_METERCOUNT=33; 
	public static final int CHANNEL_ERROR=34; 
	public static final int OBJECT_ENERGY=35; 
	public static final int EVENT=36; 
	public static final int EADS=37; 
	public static final int CYNOX_MBUS=38; 
	public static final int JOBSTAT=39; 
	public static final int ENERGYPEAK=40; 
	public static final int PEAKLIST=41;
	public static final int MONTH_SUM=42;
	public static final int CUSTOMER_REPORTS=43;
	public static final int CLEARING_LIST=44;
	public static final int SALLER_3SCHICHT=45;
	public static final int GRADTAG=46;
	public static final int ALUNNA_PEAK=47;
	public static final int SALLER_MEASUREPOS=48;
	public static final int DESIGN=49;
	public static final int EXCEL_TEMPLATE=50;
	public static final int PDF=51;
	public static final int METERCOUNT=52;
	public static final int EXCEL_OBJECT=53;
	public static final int RED_KILLOWATT=54;
	public static final int OBJECT_METERCOUNT=55;
	public static final int OBJECT_CONSUMPTION=56;
	public static final int ERROR_STAT=57;
	public static final int KARLSRUHE=58;
	public static final int PDF_FORMULAR=59;
	public static final int CLAUDIUS=60;
	public static final int SALLER_CHANNEL_ZERO=61;
	public static final int FAMILA_BRAKE=62;
	public static final int FAMILA_BRAKE_METER=63;
	public static final int SALLER_MONTH_DATA=64;
	public static final int CAMERA=65;
	public static final int POWERCAST_STROM=66;
	public static final int POWERCAST_GIESSMASCHINEN=67;
	public static final int GERRESHEIMER=68;
	public static final int REMMERS=69;
	public static final int SALLER_DISTRIBUTION=70;
	public static final int DATA_STAT=71;
	public static final int EWE_MONTH=72;
	public static final int GM_HAMBURG=73;
	public static final int MBUS_STATUS=74;
	
	/**
	 * The benchmark codes pair a large *_MAIN value with member codes 1001 to 1005, which keeps
	 * them apart from the plain codes above. createReport has defaults only for CYM, TCY and the
	 * two TREND codes.
	 */
	public static final int BENCHMARK_MAIN=991001;
	public static final int BENCHMARK_CYM=1001;
	public static final int BENCHMARK_TCY=1002;
	public static final int BENCHMARK_MAX_ENERGY=1003;
	public static final int BENCHMARK_TREND_TOP=1004;
	public static final int BENCHMARK_TREND_FLOP=1005;

	/**
	 * Same scheme as the benchmark codes: one *_MAIN value with members in the 2000s, and each
	 * member has its own createReport branch.
	 */
	public static final int SITECH_MAIN=992001;
	public static final int SITECH_ENERGY_WEEK=2001;
	public static final int SITECH_ENERGY_MONTH=2002;
	
	/**
	 * Members in the 3000s with no *_MAIN value in this class. createReport handles every one of
	 * these except the limit-value code.
	 */
	public static final int ISO_BAR_CHART=3001;
	public static final int ISO_PIE_CHART=3002;
	public static final int ISO_COMPARE_CHART=3003;
	public static final int ISO_COMPARE_MIN_MAX_CHART=3004;
	public static final int ISO_COMPARE_TWO_CHART=3005;
	public static final int ISO_BAR_STACK_CHART=3006;
	public static final int ISO_COMPARE_BAR_CHART=3007;
	public static final int ISO_PROGRESSION_CHART=3008;
	public static final int ISO_LIMIT_VALUE_CHART=3009;
	public static final int ISO_MULTI_CHART=3010;
	public static final int ISO_COMPARE_YEARS_CHART=3011;
		
	/**
	 * Main code plus four members. Three of the members share one createReport branch, and the
	 * year-month-peak member has its own.
	 */
	public static final int CONSULTING_MAIN=994000;
	public static final int CONSULTING_YEAR_MONTH_PEAK=4001;
	public static final int CONSULTING_MONTH_DAY_PEAK=4002;
	public static final int CONSULTING_MONTH_COST=4003;
	public static final int CONSULTING_SCATTER=4004;

	/**
	 * A lone code in the 50000s. createReport gives it a previous-month, one-file Excel default.
	 */
	public static final int KARLSRUHE_OBJEKTE=50001;
	
	/**
	 * Values a kind returns from getSelectPanelType. SELECT_TYPE_NONE is 0, and the rest are
	 * distinct small integers.
	 */
	public static final int SELECT_TYPE_NONE=0;
	public static final int SELECT_TYPE_ADDRESS=1;
	public static final int SELECT_TYPE_CHANNEL_MEASURE_OBJECT=2;
	public static final int SELECT_TYPE_CHANNEL=3;
	public static final int SELECT_TYPE_CLEARING=4;
	public static final int SELECT_TYPE_DEVICELOCATION=5;
	public static final int SELECT_TYPE_DEVICE=6;
	public static final int SELECT_TYPE_MONITORING=7;
	public static final int SELECT_TYPE_MEASUREPOS=8;
	public static final int SELECT_TYPE_STRUCTUREDATASOURCE=9;	
	public static final int SELECT_TYPE_STRUCTURE=10;	
	public static final int SELECT_TYPE_STRUCTURE_MEASURE_CLEARING=11;
	public static final int SELECT_TYPE_SALLER_TWO_CHANNEL=12;
	public static final int SELECT_TYPE_STUCTURE_MEASURE_CHANNEL=13;
	public static final int SELECT_TYPE_ADDRESS_OBJECT_CLEARING=14;
	public static final int SELECT_TYPE_CHANNEL_OBJECT=15;	

	/**
	 * Values a kind returns from getParaPanelType. PARA_TYPE_NONE is 0, and the others count up
	 * without gaps to 33.
	 */
	public static final int PARA_TYPE_NONE=0;
	public static final int PARA_TYPE_ADDRESSBANK=1;
	public static final int PARA_TYPE_CHANNEL_METERCOUNT=2;
	public static final int PARA_TYPE_SUM_FROM_TILL=3;
	public static final int PARA_TYPE_LASTDATA=4;
	public static final int PARA_TYPE_MEASUREPOS=5;
	public static final int PARA_TYPE_MSCONS=6;
	public static final int PARA_TYPE_STRUCTURE=7;
	public static final int PARA_TYPE_STRUCTURESOURCE=8;
	public static final int PARA_TYPE_TEMPLATE=9;
	public static final int PARA_TYPE_LOGO=10;
	public static final int PARA_TYPE_LOGO_MIN_MAX=11;
	public static final int PARA_TYPE_TEMPLATE_RANGE=12;
	public static final int PARA_TYPE_SALLER_SCHICHT=13; 
	public static final int PARA_TYPE_ALUNNA_PEAK=14; 
	public static final int PARA_TYPE_CYNOX_CHANNEL_METERCOUNT=15; 
	public static final int PARA_TYPE_SALLER_MP=16; 
	public static final int PARA_TYPE_DESIGN=17; 
	public static final int PARA_TYPE_TEMPLATE_TCY=18; 
	public static final int PARA_TYPE_EXCEL_TEMPLATE=19; 
	public static final int PARA_TYPE_LOGO_MAX=20;
	public static final int PARA_TYPE_PDF=21;
	public static final int PARA_TYPE_PEAK_LIST=22;
	public static final int PARA_TYPE_OVE=23;
	public static final int PARA_TYPE_EXCEL_OBJECT=24;
	public static final int PARA_TYPE_RED_KILOWATT=25;
	public static final int PARA_TYPE_SUM_FROM_TILL_START_PERIOD=26;
	public static final int PARA_TYPE_LOGO_MAX_COST=27;
	public static final int PARA_TYPE_KARLSRUHE=28;
	public static final int PARA_TYPE_CHANNEL_ERROR=29;
	public static final int PARA_TYPE_PDF_FORMULAR=30;
	public static final int PARA_TYPE_MEASURETYPE=31;
	public static final int PARA_TYPE_JOB_STAT=32;
	public static final int PARA_TYPE_CHANNEL=33;
	
	/**
	 * Optional receiver for the messages and progress passed on by reportMessage and
	 * reportProgress. While it is null, those calls do nothing.
	 */
	protected ReportListener listener = null;
	
	static int local = 0;

	public ReportType(DBFactory factory) throws Exception {
		super(factory);
	}

	/**
	 * 
	 * @param factory
	 * @param all if true, all report types are listed regardless of the licence
	 * @return
	 */
	public static ArrayList<ReportType> list(DBFactory factory,boolean all) {
		// Builds the catalogue in a fixed order and then sorts it. If an exception is thrown after
		// the new list is assigned, it is printed and the kinds added so far are still sorted and
		// returned.
		try{
			LicenceCheck check = LicenceCheck.getDefault(factory);

			// Assigns the shared static field, not a local, so the returned list and
			// ReportType.list are the same object until the next call.
			list =new ArrayList<ReportType>();

			check.isDemo();

			// A light licence removes the measure kinds below even when all is true. The large
			// block further down is removed only when neither debug mode nor all applies.
			boolean isLight = LicenceCheck.getDefault(factory).isLightVersion();

			// Needs all, debug mode or an active measure licence, and is never added in a light
			// version. Example: light licence with all=true gives no measure-position kind.
			if((all || Debug.show() || check.measureActive()) && !isLight) list.add(new ReportTypeMeasurePos(factory));
			// This kind and the five after it, plus the camera kind, are added no matter which
			// licence or flag is set.
			list.add(new ReportTypeChannel(factory));
			list.add(new ReportTypeChannelMeterCount(factory));
			list.add(new ReportTypeLastData(factory));
			list.add(new ReportTypeDevice(factory));
			list.add(new ReportTypeDataGap(factory));
			
			
			list.add(new ReportTypeCamera(factory));

			// Unlike the measure-position kind, debug mode alone does not enable these three. They
			// need all or an active measure licence, and no light version.
			if((all || check.measureActive()) && !isLight){
				list.add(new ReportTypeMeasurePeak(factory));
				list.add(new ReportTypeMPRange(factory));
				list.add(new ReportTypeMPTable(factory));
			}			
			
			// Example: a light licence with all=false and debug off skips this whole block. The
			// same licence with all=true, or with debug on, includes it.
			if(!(isLight) || Debug.show() || all){
				list.add(new ReportTypeChannelMBus(factory));
				list.add(new ReportTypeConsulting(factory));
				list.add(new ReportTypeBSL(factory));
				list.add(new ReportTypeBenchmark(factory));
				list.add(new ReportTypeAddress(factory));
				list.add(new ReportTypeMBus(factory));
				list.add(new ReportTypeCynoxMBus(factory));
				list.add(new ReportTypeEnergyPeak(factory));
				list.add(new ReportTypeMSCONS(factory));
				list.add(new ReportTypeJobStat(factory));
				list.add(new ReportTypeBarTemplate(factory));
				list.add(new ReportTypeGradTag(factory));
				list.add(new ReportTypeMeterCount(factory));
				// The design and PDF kinds appear only in debug mode, even when all is true.
				if(Debug.show()){
					list.add(new ReportTypeDesign(factory));
					list.add(new ReportTypePDF(factory));
				}

				list.add(new ReportTypeObjectEnergy(factory));

				list.add(new ReportTypeEvent(factory));					
				// Of the kinds added here, only these two constructors receive the all flag as
				// well as the factory.
				list.add(new ReportTypeCustomerReports(factory,all));
				list.add(new ReportTypeCostReports(factory,all));
				list.add(new ReportTypeErrorStat(factory));
				list.add(new ReportTypeMBusStatus(factory));
				list.add(new ReportTypeDataStat(factory));
				list.add(new ReportTypeChannelError(factory));
				list.add(new ReportTypeISO(factory));
				list.add(new ReportTypePeak(factory));
				list.add(new ReportTypePeakList(factory));
			} 
			
			// These five kinds are added for every licence. The formular kind after them needs
			// debug mode.
			list.add(new ReportTypeStructure(factory));
			list.add(new ReportTypeStructureDataSource(factory));
			list.add(new ReportTypeMonthSum(factory));
			list.add(new ReportTypeExcel(factory));
			list.add(new ReportTypeExcelObject(factory));
			if(Debug.show()) list.add(new ReportTypeFormular(factory));
			
			// Asks the licence check again instead of reusing isLight, and adds the two object
			// kinds only in a light version, the opposite condition to the large block above.
			if(check.isLightVersion()) {
				list.add(new ReportTypeObjectMeterCount(factory));
				list.add(new ReportTypeObjectConsumption(factory));
			}
		} catch(Exception ex){
			// The exception is only printed, so callers get a shorter list instead of an error.
			ex.printStackTrace();
		}

		// Runs after the try block, so a partly built list is sorted as well.
		sortByName(list);

		return list;
	}

	/**
	 * Sorts in place: the customer-reports kind first, then main groups, then everything else by
	 * getName. Example: customer reports, a main group named "Z" and a plain kind named "A" come
	 * out as customer reports, "Z", "A". Names are compared with String.compareTo, so the order is
	 * case-sensitive and uppercase comes before lowercase. The method holds the class lock while
	 * it sorts.
	 */
	public synchronized static void sortByName(ArrayList<ReportType> list){
		
		Comparator<ReportType> myComparator = new Comparator<ReportType>() {
			  public int compare(ReportType o1, ReportType o2) {
				  int result = 0;
				  
				  // The customer-reports test comes before the main-group tests, so that kind
				  // sorts ahead even of a main group.
				  if(o1.getType()==ReportType.CUSTOMER_REPORTS)
					  result = -1;			  
				  else if(o2.getType()==ReportType.CUSTOMER_REPORTS)
					  result = 1;			  
				  else if(o1.isMainGroup() && !o2.isMainGroup())
					  result = -1;
				  else if(o2.isMainGroup() && !o1.isMainGroup())
					  result = 1;
				  else
				    result = o1.getName().compareTo(o2.getName());
				  return result;
			  }
			};
			
		// Collections.sort is stable, so kinds that compare equal keep the order list added them
		// in.
		Collections.sort(list, myComparator);
	}
	
	
	/**
	 * Stores the receiver used by reportMessage and reportProgress. Passing null switches
	 * forwarding off.
	 */
	public void setReportListener(ReportListener listener){
		this.listener=listener;
	}

	/**
	 * Each lookup calls list(factory, true). That rebuilds every kind, replaces the static list
	 * and sorts it, and only then searches. Kinds that list drops even with all=true, such as
	 * measure kinds under a light licence or debug-only kinds, can't be found here. Returns null
	 * when no kind, child or grandchild has the code.
	 */
	public static ReportType get(DBFactory factory, int type){
		ReportType ret = null;
		
		for(ReportType report:list(factory, true)){
			if(report.getType()==type){
				ret = report;
				break;
			} else {
				// childs() in this base class returns an empty list, so only kinds that override
				// it take part in the deeper search.
				for(ReportType child:report.childs()){
					if(child.getType()==type){
						ret = child;
						break;
					} else {
						for(ReportType child2:child.childs()){
							if(child2.getType()==type){
								ret = child2;
								break;
							}
						}
					}
				}
				// Ends the outer loop once a child or grandchild has matched.
				if(ret!=null) break;
			}
		}
				
		return ret;
	}
	
	/**
	 * Unique code for the kind. It also serves as getid/getID and chooses the defaults in
	 * createReport.
	 */
	public abstract int getType();
	
	/**
	 * to identify name of report!
	 * @return
	 */
	public abstract String getName();

	
	/**
	 * Set by each execute call to the caller that started the run, and kept on the instance
	 * afterwards.
	 */
	Object parent = null;
	/**
	 * A ReportPanel caller marks the report as an interactive run, any other non-null caller marks
	 * it as a job, and a null caller leaves that flag unchanged. After that, checkCache runs.
	 * Errors in this preparation are printed and don't stop the run, which always continues to
	 * executeReport.
	 */
	public BasicReport execute(Object parent,Report report) throws Exception{

		try {
			this.parent = parent;
			
			if(parent!=null) {
				if(parent instanceof ReportPanel) report.setRunAsJob(false);
				else report.setRunAsJob(true);
			}
			report.checkCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Passes this rather than listener, so the subclass always gets a non-null listener, and
		// forwarding to the outer listener stays optional.
		return executeReport(this,report);
	}
	
	/**
	 * Throws JobException when the report's folder name is null or empty, or names a path that
	 * does not exist. Only existence is tested, so any existing path passes.
	 */
	public void checkDir(Report report) throws Exception{
		if(report.getDirName()==null || report.getDirName().length()==0) throw new JobException("Error report:"+report.getName()+". No folder entry");
		else {
			File dir = new File(report.getDirName());
			if(!dir.exists()) throw new JobException("Error report:"+report.getName()+". Folder: "+report.getDirName()+" not exists");
		}
	}
	
	/**
	 * Flags each kind declares for the output formats and file options it offers.
	 */
	public abstract boolean canEXCEL();
	public abstract boolean canCSV();
	public abstract boolean canPDF();
	public abstract boolean canHTML();
	public abstract boolean canRTF();
	public abstract boolean enableOneFile();
	public abstract boolean disablePeriodSelect();
	public abstract boolean setOneFile();
	
	/**
	 * Defaults to false, and getJasperReport in this class returns null to match.
	 */
	public boolean isJasperReport(){
		return false;
	}
	
	/**
	 * Like getJTable below, passes the kind itself as the listener to the subclass hook.
	 */
	public void print(Report report,Writer writer) throws Exception{
		printReport(this,report,writer);
	}
	
	public JTable getJTable(Report report) throws Exception{
		return getJTable(this,report);
	}
	
	/**
	 * Hooks each kind implements. execute, print and getJTable call them with this object as
	 * reportListener.
	 */
	public abstract BasicReport executeReport(ReportListener reportListener,Report report) throws Exception;
	public abstract void printReport(ReportListener reportListener,Report report,Writer writer);
	protected abstract JTable getJTable(ReportListener reportListener,Report report);
	
	
	/**
	 * Creates a Report bound to this kind, fills defaults chosen by getType, and appends it to the
	 * list cached by reports() before returning it. A kind with no branch gets only its report
	 * type. Periods are in seconds: 60*15 = 900, 60*60 = 3600, 60*60*24 = 86400, 60*60*24*30 =
	 * 2592000. Windows are computed on a Calendar at the current moment, with seconds and minutes
	 * set to 0 and the hour set to FODate.getDayStartHour() or to 0.
	 */
	public Report createReport() throws Exception{
		Report r = new Report(getDBFactory());
		r.setReportType(this);
		
		// Window is the current calendar year. Example: called in year Y with day-start hour 6,
		// from is 1 January Y at 06:00 and till is 1 January Y+1 at 06:00. Period is 30 days.
		if(this.getType()==ReportType.MEASURE_PEAK){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.PEAK){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.MEASURE_RANGE){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.CLEARING_LIST){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setFileType(Report.FILETYPE_EXCEL);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.MEASURE_TABLE){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTDAY);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.add(Calendar.DAY_OF_YEAR, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setDays(1);
		} else if(this.getType()==ReportType.DEVICELOCATION_MBUS){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.CAMERA){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.ADDRESS_MBUS){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.OBJECT_METERCOUNT){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.OBJECT_CONSUMPTION){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
		} else if(this.getType()==ReportType.CHANNEL_LAST_DATA){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType()==ReportType.U1600){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType()==ReportType.OVE_CSV){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_CSV);
		} else if(this.getType()==ReportType.CHANNEL_METERCOUNT){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType()==ReportType.BARTEMPLATE){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType()==ReportType.OBJECT_ENERGY){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.BENCHMARK_CYM){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.BENCHMARK_TCY){
			// Period 60*60*24*30*12 = 31104000 seconds, that is, 360 days.
			r.setPeriod(60*60*24*30*12);
			r.setTimeType(Report.TIMETYPE_YEAR);
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.BENCHMARK_TREND_TOP){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_MONTH);
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.BENCHMARK_TREND_FLOP){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_MONTH);
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.EADS){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_DAY);
			r.setFileType(Report.FILETYPE_CSV);
		} else if(this.getType()==ReportType.SITECH_ENERGY_WEEK){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTWEEK);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  6);
			c.set(Calendar.DAY_OF_WEEK,  Calendar.MONDAY);
			c.add(Calendar.WEEK_OF_YEAR, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.WEEK_OF_YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.SITECH_ENERGY_MONTH){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_COMPARE_CHART){
			r.setPeriod(60*60*24*7);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_COMPARE_MIN_MAX_CHART){
			r.setPeriod(60*60*24*7);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_PROGRESSION_CHART){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_COMPARE_YEARS_CHART){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_COMPARE_TWO_CHART){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_BAR_STACK_CHART){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_MULTI_CHART){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_PIE_CHART){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_BAR_CHART){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.ISO_COMPARE_BAR_CHART){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.CONSULTING_MONTH_COST
				|| this.getType()==ReportType.CONSULTING_MONTH_DAY_PEAK
				|| this.getType()==ReportType.CONSULTING_SCATTER){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType()==ReportType.CONSULTING_YEAR_MONTH_PEAK){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTYEAR);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY,  0);
			c.set(Calendar.DAY_OF_MONTH,  1);
			c.add(Calendar.YEAR, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType() ==ReportType.ENERGYPEAK){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_MONTH);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.MONTH_SUM){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.YEAR, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType()==ReportType.GRADTAG){
				r.setPeriod(60*60*24*30);
				r.setTimeType(Report.TIMETYPE_LASTYEAR);
				Calendar c = Calendar.getInstance();
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY,  FODate.getDayStartHour());
				c.set(Calendar.DAY_OF_MONTH,  1);
				c.add(Calendar.MONTH, -1);
				r.setFromTime(c.getTimeInMillis());
				c.add(Calendar.MONTH, 1);
				r.setTillTime(c.getTimeInMillis());
				r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.DESIGN){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType() ==ReportType.PDF){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType() ==ReportType.EXCEL_TEMPLATE){
			r.setPeriod(60*60);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
			r.setOneFile(true);
		} else if(this.getType() ==ReportType.EXCEL_OBJECT){
			r.setPeriod(60*60);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(false);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.RED_KILLOWATT){
			r.setPeriod(60*60*24*30*3);
			r.setTimeType(Report.TIMETYPE_QUARTER);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(FODate.getQuarterStartBefore(System.currentTimeMillis()));
			
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 3);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.ERROR_STAT){
			r.setPeriod(0);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.STRUCTUREDATASOURCE){
			r.setPeriod(60*60*24);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.PDF_FORMULAR){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_PDF);
		} else if(this.getType() ==ReportType.KARLSRUHE_OBJEKTE){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.FAMILA_BRAKE){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTDAY);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.add(Calendar.DAY_OF_YEAR, -2);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_CSV);
			r.setDays(1);
		} else if(this.getType() ==ReportType.FAMILA_BRAKE_METER){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_CSV);
		} else if(this.getType() ==ReportType.SALLER_MONTH_DATA){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTYEAR);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.POWERCAST_STROM){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTMONTH);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.MONTH, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.POWERCAST_GIESSMASCHINEN){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.GERRESHEIMER){
			r.setPeriod(60*60);
			r.setTimeType(Report.TIMETYPE_LASTDAY);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			r.setDays(1);
			c.add(Calendar.DAY_OF_YEAR, -2);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
			r.setDays(1);
		} else if(this.getType() ==ReportType.REMMERS){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.set(Calendar.DAY_OF_MONTH, 1);

			r.setTillTime(c.getTimeInMillis());
			
			// Runs after setTillTime, so one calendar supplies both ends.
			c.set(Calendar.MONTH, Calendar.JANUARY);
			r.setFromTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.SALLER_DISTRIBUTION){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_YEAR);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.YEAR, -1);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_EXCEL);
		} else if(this.getType() ==ReportType.GM_HAMBURG){
			r.setPeriod(60*15);
			r.setTimeType(Report.TIMETYPE_LASTDAY);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.add(Calendar.DAY_OF_YEAR, -2);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_YEAR, 1);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_CSV);
			r.setDays(1);
		} else if(this.getType() ==ReportType.MBUS_STATUS){
			r.setPeriod(60*60*24*30);
			r.setTimeType(Report.TIMETYPE_LASTWEEK);
			r.setOneFile(true);
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
			c.add(Calendar.DAY_OF_YEAR, -7);
			r.setFromTime(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_YEAR, 7);
			r.setTillTime(c.getTimeInMillis());
			r.setFileType(Report.FILETYPE_CSV);
			r.setDays(1);
		}
		
		// reports() may first reload its cache from Report.getAll, and the new report is appended
		// to whatever list it returns.
		reports().add(r);
		
		return r;
	}

	/**
	 * A kind with no children returns a new empty list on each call. Kinds that override this are
	 * searched by get and hasReports.
	 */
	public ArrayList<ReportType> childs(){
		ArrayList<ReportType> list = new ArrayList<ReportType>();

		return list;
	}
	
	/**
	 * Time in milliseconds of the last successful Report.getAll. It starts at 0, so the first
	 * reports() call always loads.
	 */
	long lastReportListLoad = 0;
	/**
	 * Reloads when nothing is cached or the last load is more than 50000 ms old. Example: loaded
	 * at t, a call at t+30 s uses the cache and one at t+60 s reloads. A failing load is printed,
	 * and the previous list, possibly null, is returned.
	 */
	public ArrayList<Report> reports() {
		
		try {
			if(reportList==null || lastReportListLoad < System.currentTimeMillis() - 50000){
				reportList = Report.getAll(this);
				lastReportListLoad = System.currentTimeMillis();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return reportList;
	}


	/**
	 * Lets a component that renders items with toString show each kind by its getName value.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Passes the text to the outer listener when one is set, so a report's messages reach it
	 * through this kind.
	 */
	@Override
	public void reportMessage(String text) {
		if(listener!=null)
			listener.reportMessage(text);
	}

	/**
	 * Same forwarding as reportMessage, for progress positions.
	 */
	@Override
	public void reportProgress(int pos) {
		if(listener!=null)
			listener.reportProgress(pos);
	}

	/**
	 * Kinds that answer true from isJasperReport are expected to override this.
	 */
	public IJasperReport getJasperReport(Report report) throws Exception{
		return null;
	}

	@Override
	public DBObject getNew() {
		return null;
	}

	/**
	 * Fixed object type code for every kind, written by getJSON as dbobjecttype.
	 */
	@Override
	public int getObjectType() {
		return 110;
	}

	@Override
	public String getMainTable() {
		return null;
	}

	@Override
	public long insert() throws Exception {
		return 0;
	}

	@Override
	public int update() throws Exception {
		return 0;
	}

	@Override
	public DBObjectList<DBObject> subList() {
		return null;
	}

	@Override
	public DBKeyGenerator getKeyGenerator() {
		return null;
	}

	/**
	 * Identity is the type code, so two instances of the same kind have equal ids whatever init
	 * stored in the id field.
	 */
	@Override
	public long getid() {
		return new Long(getType());
	}

	@Override
	public Long getID() {
		return new Long(getType());
	}
	
	public abstract JDialog check(JFrame mainFrame,Report report);
	
	public abstract String getDemoName();

	/**
	 * Defaults a subclass may override: job type 1 and a start time of 00:00.
	 */
	public int getDefaultJobType() {
		return 1;
	}
	
	public int getDefaultJobStartHour() {
		return 0;
	}

	public int getDefaultJobStartMinute() {
		return 0;
	}


	
	public abstract int getSelectPanelType();
	public abstract int getParaPanelType();
	
	/**
	 * Returns 0 here, and a subclass may override it.
	 */
	public int getTimeTypeAllowed() {
		return 0;
	}
	
	/**
	 * Stored activity flag, set by setActive or init and read by isActive outside debug mode.
	 */
	boolean isActive=true;
	
	/**
	 * In debug mode every kind reports itself as active, whatever the stored flag says.
	 */
	public boolean isActive(){
		if(Debug.show()) return true;
		return isActive;
	}
	
	public void setActive(boolean b){
		isActive = b;
	}
	
	/**
	 * Read by sortByName, which places main groups after customer reports and before all other
	 * kinds.
	 */
	boolean isMainGroup=false;

	public boolean isMainGroup() {
		return isMainGroup;
	}
	
	public void setMainGroup(boolean b){
		isMainGroup = b;
	}
	
	/**
	 * Cache of ReportGroup.getAll for this kind, with the time of its last load. It refreshes
	 * after 5000 ms, ten times sooner than the report cache.
	 */
	DBObjectList<ReportGroup> reportGroupList = null;
	long lastReportGroupLoad = 0;
	/**
	 * Creates a group bound to this kind and appends it to the cached group list, which
	 * reportGroups() may reload first.
	 */
	public ReportGroup createReportGroup() throws Exception{
		ReportGroup r = new ReportGroup(this);
		reportGroups().add(r);
		return r;
	}
	
	/**
	 * Reloads when nothing is cached or the last load is more than 5000 ms old. Unlike reports(),
	 * a load failure is thrown to the caller.
	 */
	public DBObjectList<ReportGroup> reportGroups() throws Exception {
		
		if(reportGroupList==null || lastReportGroupLoad < System.currentTimeMillis() - 5000){
			reportGroupList = ReportGroup.getAll(this);
			lastReportGroupLoad = System.currentTimeMillis();
		}

		return reportGroupList;
	}

	/**
	 * Reads the keys getJSON writes. A failure on one key is printed and leaves the fields after
	 * it unchanged. The id stored here is not what getid or getID return.
	 */
	@Override
	public void init(JSONObject j) {
		try {
			setStoreActionNotChecked(j.getIntNull("storeaction"));
			id = j.getLong("id");
			name = j.getString("name");
			description = j.getString("description");

			timeStamp = j.getDate("timestamp").getTime();
			
			isActive = j.getBooleanNull("isactive");
			isMainGroup =j.getBooleanNull("ismaingroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Writes the values from getID and getName, so id is the type code and name is the subclass's
	 * fixed name, not the fields init filled. Errors are printed, and the JSON built so far is
	 * returned.
	 */
	@Override
	public JSONObject getJSON() {
		JSONObject j = new JSONObject();
		try {
			j.put("dbobjecttype", getObjectType());
			j.put("storeaction", getStoreAction());
			j.put("id", getID());
			j.putNull("name", getName());
			j.putNull("description", getDescription());
			j.put("timestamp", new Date(getTimeStamp()));

			j.put("isactive", isActive);
			j.put("ismaingroup", isMainGroup);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return j;
	}
	
	/**
	 * True when this kind has a cached report, when any of its groups has one, or when any child
	 * does, checked recursively. Checking stops at the first hit. Example: no own reports and no
	 * groups, but a child with one report, gives true. Exceptions from reportGroups or a child are
	 * passed on to the caller.
	 */
	public boolean hasReports() throws Exception{
		boolean ret = false;
		if(reports().size()>0) ret= true;
		
		if(!ret){
			for(ReportGroup g:reportGroups()){
				if(g.reports().size() >0) {
					ret = true;
					break;
				}
			}
		}
		
		if(!ret)
			for(ReportType c:childs()){
				ret = c.hasReports();
				if(ret) break;
			}
		return ret;
	}

}
