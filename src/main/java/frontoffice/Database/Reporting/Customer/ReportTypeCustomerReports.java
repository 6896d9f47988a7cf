/*
 * Groups the customer-specific report types under one main entry and decides which of them are
 * offered. childs rebuilds the list on every call from the all flag, the debug switch and the
 * licence read through LicenceCheck. The group itself produces no output: executeReport and
 * getJasperReport return null and printReport does nothing.
 */
package frontoffice.Database.Reporting.Customer;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Licence.LicenceCheck;
import frontoffice.Database.Reporting.BasicReport;
import frontoffice.Database.Reporting.Communication.ReportTypeFrako;
import frontoffice.Database.Reporting.Communication.ReportTypeU1600;
import frontoffice.Database.Reporting.Customer.Alunna.ReportTypeAlunnaPeak;
import frontoffice.Database.Reporting.Customer.Claudius.ReportTypeClaudius;
import frontoffice.Database.Reporting.Customer.EADS.ReportTypeEADS;
import frontoffice.Database.Reporting.Customer.EWE.MonthReport.ReportTypeEWEMonth;
import frontoffice.Database.Reporting.Customer.FamilaBrake.ReportTypeFamilaBrake;
import frontoffice.Database.Reporting.Customer.FamilaBrake.ReportTypeFamilaBrakeMeter;
import frontoffice.Database.Reporting.Customer.GMHamburg.ReportTypeGMHamburg;
import frontoffice.Database.Reporting.Customer.Gerresheimer.ReportTypeGerresheimer;
import frontoffice.Database.Reporting.Customer.JTI.ReportTypeJTICSV;
import frontoffice.Database.Reporting.Customer.Karlsruhe.ReportTypeKarlsruhe;
import frontoffice.Database.Reporting.Customer.Karlsruhe.ReportTypeKarlsruheObjekte;
import frontoffice.Database.Reporting.Customer.OVE.ReportTypeOVECSV;
import frontoffice.Database.Reporting.Customer.PowerCastMaschinen.ReportTypePowerCastMaschinen;
import frontoffice.Database.Reporting.Customer.PowerCastStrom.ReportTypePowerCastStrom;
import frontoffice.Database.Reporting.Customer.RedKiloWatt.ReportTypeRedKiloWatt;
import frontoffice.Database.Reporting.Customer.Remmers.ReportTypeRemmers;
import frontoffice.Database.Reporting.Customer.Saller.ChannelZero.ReportTypeSallerChannelZero;
import frontoffice.Database.Reporting.Customer.Saller.Distribution.ReportTypeSallerDistribution;
import frontoffice.Database.Reporting.Customer.Saller.MP.ReportTypeSallerMP;
import frontoffice.Database.Reporting.Customer.Saller.MonthData.ReportTypeSallerMonthData;
import frontoffice.Database.Reporting.Customer.Saller.Schicht.ReportTypeSallerSchichtEnergy;
import frontoffice.Database.Reporting.Customer.Sitech.ReportTypeSitech;
import frontoffice.Database.Reporting.IJasperReport;
import frontoffice.Database.Reporting.Report;
import frontoffice.Database.Reporting.ReportListener;
import frontoffice.Database.Reporting.ReportType;

import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

public class ReportTypeCustomerReports extends ReportType {

	private static final long serialVersionUID = -4295037929140575185L;
	/**
	 * When true, every customer type is listed regardless of the licence.
	 */
	boolean all = false;
	public ReportTypeCustomerReports(DBFactory factory,boolean all) throws Exception {
		super(factory);
		this.all = all;
		setMainGroup(true);
	}

	
	public int getType() {
		return 43;
	}
	
	public int getParaPanelType() {
		return 0;
	}

	
	public int getSelectPanelType() {
		return 0;
	}
	
	public String getName() {
		return "Ihre Reports";
	}
	
	public String getDemoName() {
		return "CustomerReports";
	}

	public IJasperReport getJasperReport(Report report) throws Exception{
		return null;
	}
	public void printReport(ReportListener file,Report report,Writer writer) {

	}
 	/**
 	 * Prints the current stack trace to standard error and returns null instead of a table.
 	 */
 	public JTable getJTable(ReportListener file,Report report) {
		JTable ret = null;
		Thread.dumpStack();
		return ret;
	}

	/**
	 * Offers HTML, Excel, PDF and RTF, but not CSV.
	 */
	public boolean canHTML() {
		return true;
	}

	public boolean canCSV() {
		return false;
	}

	public boolean canEXCEL() {
		return true;
	}
	
	public boolean canPDF() {
		return true;
	}
	
	public boolean canRTF() {
		return true;
	}

	public boolean enableOneFile() {
		return false;
	 }
	 
	public boolean setOneFile() {
		return false;
	}

	public boolean isJasperReport() {
		return true;
	}

	
	public boolean disablePeriodSelect() {
		return false;
	}
		
	public BasicReport executeReport(ReportListener file,Report report) throws Exception {
		return null;
	}

	
	 /**
	  * Each block adds its types when all is set, Debug.show() is true or the licence matches. The
	  * licence match is by customer ID, in two blocks also by text in the licence name, and in one
	  * block by contract number. A licence with customer ID 58 therefore sees ReportTypeAlunnaPeak
	  * among its entries. Any exception, from a constructor or a licence getter, ends the scan and
	  * returns the types added so far.
	  */
	 public ArrayList<ReportType> childs() {
		 ArrayList<ReportType> list = new ArrayList<ReportType>();
		 list = new ArrayList<ReportType>();
		 DBFactory factory = getDBFactory();
		 LicenceCheck check = LicenceCheck.getDefault(factory);
		 try {
			 // This name test upper-cases the licence name first, so it ignores case, and a null
			 // name skips it; the name test in the next block is case-sensitive.
			 if (all || Debug.show() || (check.getName() != null && check.getName().toUpperCase().indexOf("EADS UNTER") >= 0)      || check.getCustomerID()== 52) {
				 list.add(new ReportTypeEADS(factory));
			 }	
			 if (all || Debug.show() || (check.getName() != null && check.getName().indexOf("OVE Energie") >= 0)        			 || check.getCustomerID()== 53) {
				 list.add(new ReportTypeOVECSV(factory));
			 }
			 // One matching condition adds two types at once; several blocks below add groups of
			 // types the same way.
			 if (all || Debug.show() || check.getCustomerID() == 40)  {
				 list.add(new ReportTypeU1600(factory));
				 list.add(new ReportTypeJTICSV(factory));
			 }
			 // equals is called on the contract number itself, so that value must not be null
			 // here, or the scan ends in the catch below.
			 if (all || Debug.show() || check.getCustomerID() == 100 || check.getContractNr().equals("0815") )  {
				 list.add(new ReportTypeFamilaBrake(factory));
				 list.add(new ReportTypeFamilaBrakeMeter(factory));
			 }
			 if (all || Debug.show() || check.getCustomerID()== 54) {
				 list.add(new ReportTypeSitech(factory));
			 }			 
			 // This block has no licence test, so its type appears only with all or debug.
			 if (all || Debug.show()) {
				 list.add(new ReportTypeFrako(factory));
			 }
			 // Customer ID 57 gets five related types in one step.
			 if (all || Debug.show()  || check.getCustomerID()== 57) {
				 list.add(new ReportTypeSallerSchichtEnergy(factory));
				 list.add(new ReportTypeSallerMP(factory));
				 list.add(new ReportTypeSallerMonthData(factory));
				 list.add(new ReportTypeSallerChannelZero(factory));
				 list.add(new ReportTypeSallerDistribution(factory));
			 }
			 if (all || Debug.show()   || check.getCustomerID()== 58) {
				 list.add(new ReportTypeAlunnaPeak(factory));
			 }
			 if (all || Debug.show() || check.getCustomerID()== 59) {
				 list.add(new ReportTypeRedKiloWatt(factory));
			 }	
			 
			 if (all || Debug.show() || check.getCustomerID()== 60) {
				 list.add(new ReportTypeKarlsruhe(factory));
				 list.add(new ReportTypeKarlsruheObjekte(factory));
			 }
			 
			 if (all || Debug.show() || check.getCustomerID() ==61)
			 {
				 list.add(new ReportTypeClaudius(factory));
			 }
			 
			 if (all || Debug.show() || check.getCustomerID() == 62){
			     list.add(new ReportTypeGerresheimer(factory));
			 }
			 
			 if (all || Debug.show() || check.getCustomerID() == 91){
			     list.add(new ReportTypePowerCastMaschinen(factory));
			     list.add(new ReportTypePowerCastStrom(factory));
			 }
			 
			 if (all || Debug.show() || check.getCustomerID() == 92){
		         list.add(new ReportTypeRemmers(factory));
		     }
			 
			 if (all || Debug.show() || check.getCustomerID() == 30){
				 list.add(new ReportTypeEWEMonth(factory));
			 }
			 
			 if (all || Debug.show() || check.getCustomerID() == 101){
			     list.add(new ReportTypeGMHamburg(factory));
			 }
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
		 return list;
	 }

	 
	public JDialog check(JFrame frame,Report report) {
		return null;
	}

}
