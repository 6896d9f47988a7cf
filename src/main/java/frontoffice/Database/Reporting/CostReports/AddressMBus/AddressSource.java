/*
 * Turns one Billing into the rows and parameters of a Jasper billing report for one address. The
 * billing constructor copies the bank footer and the address fields into the P_ parameter map,
 * then builds one BillingBean per billing source, grouped by medium, with each row carrying its
 * medium's totals. create wraps the rows in a JRBeanCollectionDataSource, and the caller passes
 * getParams() and that source to the fill together. The no-argument constructor leaves the list
 * null and uses placeholder parameters, so create falls back to a fixed sample list.
 */
package frontoffice.Database.Reporting.CostReports.AddressMBus;

import frontoffice.Database.AddressBook.Address;
import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.InitPara;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class AddressSource extends ReportSource {
	
	public static final int HTNT = 1;
	public static final int HT = 2;
	public static final int METERCOUNT = 3;
	
	protected NumberFormat nfPrice;
	protected NumberFormat nfValue;
	
	InitPara p = null;
	Address address = null;
	long from = 0;
	long till;
	String firma = null;
	String bank = null;
	ArrayList<BillingBean> list = null;
	/**
	 * Report parameters keyed by the P_ names the template reads; getParams returns this same map
	 * object, so caller changes reach later fills.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	Billing billing = null;

	
	
	public AddressSource() {
		super(frontoffice.Database.Reporting.CostReports.AddressMBus.BillingBean.class);
		params.put("P_Bank", "Test Bank");
		params.put("P_Firma", "Test Firma");
		params.put("P_Name", "Test Name");
		params.put("P_Strasse", "Test Strasse");
		params.put("P_Ort", "Test Ort");
	}
	
	
	/**
	 * Konstruktor mit Billing
	 */
	public AddressSource(Billing billing, String footer) {
		super(frontoffice.Database.Reporting.CostReports.AddressMBus.BillingBean.class);
		
		this.address = billing.getAddress();
		this.billing = billing;
		this.bank = footer;
		
		from = billing.getFromTime();
		till = billing.getTillTime();
		
		
		// P_Bank is set even without an address; the other four parameters are only put when the
		// billing has an address, and the map then lacks them.
		params.put("P_Bank", footer);
		if(address != null) {
			params.put("P_Firma", Toolbox.nvl(address.getFirma()));
			// trim removes the joining space when one part is empty, so an empty first name yields
			// just the last name.
			params.put("P_Name", (address.getFirstName()+" "+address.getLastName()).trim());
			params.put("P_Strasse", address.getStreet());
			params.put("P_Ort", address.getPostalCode()+" "+address.getCity());
		}
		
		// Without an address no rows are built and the list is empty rather than null, so create
		// does not substitute the sample rows.
		if(address!= null) {
			init();

			// A failure inside createList is only printed; the list is then the empty list
			// createList starts with, so the report fills with no rows.
			try {
				createList();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			list = new ArrayList<BillingBean>();
		}
		
	}
	
	
	/**
	 * Both formatters use the default locale and no digit grouping: prices always show two
	 * decimals, values two to four, e.g. 1234.5 gives 1234.50 and 3.14159 gives 3.1416, with the
	 * locale's decimal separator.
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
	 * Returns a new data source over the current list on every call; sample rows are generated
	 * only while the list is still null.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		if(list == null)
			createTestList();
		
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);		
		return ret;
	}
	
	/**
	 * Replaces the list with three rows of hard-coded text; nothing is computed, so the totals
	 * need not agree with the single values.
	 */
	public void createTestList() {
		list = new ArrayList<BillingBean>();
		BillingBean p = null;
		
		p = new BillingBean("Objekt1");
		p.setPreisHT("10");
		p.setPreisNT("5");
		p.setCostHT("0,23");
		p.setCostNT("0,21");
		p.setMeterCountStart("1234560000");
		p.setMeterCountEnd("1234567890");
		p.setFromShort("22.05.2010 20:45");
		p.setTillShort("23.06.2010 10:15");
		p.setMwst("19%");
		p.setMedium("Strom");
		p.setPreisGes("101.12");
		p.setPreisGesHT("51,21");
		p.setPreisGesNT("49,21");
		p.setPreisGesMWS("120,56");
		p.setValueHT("5614");
		p.setValueNT("6364");
		list.add(p);
		
		p = new BillingBean("Objekt2");
		p.setPreisHT("10");
		p.setPreisNT("5");
		p.setCostHT("0,23");
		p.setCostNT("0,21");
		p.setMeterCountStart("2234560000");
		p.setMeterCountEnd("2234567890");
		p.setFromShort("22.05.2010 19:30");
		p.setTillShort("23.06.2010 02:45");
		p.setMwst("19%");
		p.setPreisGes("101.12");
		p.setPreisGesHT("51,21");
		p.setPreisGesNT("49,21");
		p.setPreisGesMWS("120,56");
		p.setValueHT("4564");
		p.setValueNT("1664");
		p.setMedium("Strom");
		list.add(p);
		
		p = new BillingBean("Objekt3");
		p.setPreisHT("10");
		p.setPreisNT("5");
		p.setCostHT("0,23");
		p.setCostNT("0,21");
		p.setMeterCountStart("3234560000");
		p.setMeterCountEnd("3234567890");
		p.setFromShort("22.05.2010 14:00");
		p.setTillShort("23.06.2010 18:30");
		p.setMwst("19%");
		p.setPreisGes("301.12");
		p.setPreisGesHT("161,21");
		p.setPreisGesNT("149,21");
		p.setPreisGesMWS("340,22");
		p.setValueHT("3564");
		p.setValueNT("2164");
		p.setMedium("Gas");
		list.add(p);
		
		
	}

	
	/**
	 * First pass makes one bean per billing source with its own costs, prices, values, period and
	 * tax; the second pass stamps the medium's totals onto every bean of that medium. Rows keep
	 * the order in which the billing returns mediums and sources.
	 */
	public void createList() throws Exception {
		BillingBean p = null;
		// Reset first, so an exception thrown below leaves an empty list rather than null or old
		// rows.
		list = new ArrayList<BillingBean>();
		ArrayList<BillingBean> myList = new ArrayList<BillingBean>();
		ArrayList<BillingBean> tempList = new ArrayList<BillingBean>();
		
		String unit = "";
				
		for(Medium medium : billing.mediums()) {
			
			// Clearing is harmless because addAll below has already copied the bean references
			// into myList.
			tempList.clear();
			
			for(BillingSource s : billing.billingSources(medium)) {
				
				// Unit of the current medium, appended to each value here and reused for the sums
				// in the second pass.
				unit = medium.getUnit();
				
				p = new BillingBean(s.getName());
				p.setCostHT(FOFormat.formatNumber(s.getCostHT())+" €");
				p.setCostNT(FOFormat.formatNumber(s.getCostNT())+" €");
				p.setPreisHT(FOFormat.formatNumber(s.getPriceHT())+" €");
				p.setPreisNT(FOFormat.formatNumber(s.getPriceNT())+" €");
				p.setValueHT(FOFormat.formatNumber(s.getValueHT())+" "+unit);
				p.setValueNT(FOFormat.formatNumber(s.getValueNT())+" "+unit);
				p.setMedium(s.getMedium().getName());
				
				p.setFromShort(Toolbox.getTimeString("dd.MM.yyyy HH:mm", s.getFromTime()));
				p.setTillShort(Toolbox.getTimeString("dd.MM.yyyy HH:mm", s.getTillTime()));
				// Tax is kept as text such as 19% for display and as a number for the gross total
				// below.
				p.setMwst(s.getTax()+"%");
				p.setMwstDouble(s.getTax());
				
				// Without a meter reading the bean keeps its empty-string default.
				if(s.getMeterCountStart() != null)
					p.setMeterCountStart(""+s.getMeterCountStart());
				if(s.getMeterCountEnd() != null)
					p.setMeterCountEnd(""+s.getMeterCountEnd());
				
				tempList.add(p);				
			}
			
			for(BillingBean pb : tempList) {
				// Totals come from the billing per medium, not from summing the beans, and are
				// identical on every row of that medium.
				pb.setPreisGesHT(FOFormat.formatNumber(billing.getPriceHTCalc(medium))+" €");
				pb.setPreisGesNT(FOFormat.formatNumber(billing.getPriceNTCalc(medium))+" €");
				pb.setPreisGes(FOFormat.formatNumber(billing.getPriceHTCalc(medium)+billing.getPriceNTCalc(medium))+" €");
				pb.setSumValueHT(FOFormat.formatNumber(billing.getValueHTCalc(medium))+" "+unit);
				pb.setSumValueNT(FOFormat.formatNumber(billing.getValueNTCalc(medium))+" "+unit);
				// Gross = (HT + NT) / 100 * (100 + tax), using each row's own tax, e.g. HT 60 and
				// NT 40 at tax 19 give 100 / 100 * 119 = 119.
				pb.setPreisGesMWS(FOFormat.formatNumber((billing.getPriceHTCalc(medium)+billing.getPriceNTCalc(medium))/100.0 * (100.0+pb.getMwstDouble()))+" €");
			}
			
			
			myList.addAll(tempList);
			
			
			
			
		}
		// Liste erzeugen, wenn vorhanden
		if(billing.billingSources().size() > 0) {
			// Rows are only taken over when the billing has at least one source overall; otherwise
			// the list stays empty.
			list = new ArrayList<BillingBean>(myList);
		}
		
		
	}
	
	
	/**
	 * Has no body, so disposing a data source from create has no effect.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
		
		
	}


	@Override
	public Map<String, Object> getParams() {		
		return params;
	}


	/**
	 * Replaces the whole map, so the P_ entries set by the constructor are gone unless the new map
	 * has them.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	

}
