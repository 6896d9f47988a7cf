/*
 * Supplies the Jasper data and parameters for one structure's billing. The two-argument
 * constructor fills the header parameters from the structure's address fields. It then builds one
 * BillingBean per billing source, grouped by medium, copies each medium's totals onto that
 * medium's beans, and stores the grand total in P_SumPriceGes. create wraps the bean list in a
 * JRBeanCollectionDataSource and falls back to createTestList only when no list was ever built, as
 * with the no-argument constructor. getParams returns the live map, so later changes made by a
 * caller reach the fill.
 */
package frontoffice.Database.Reporting.CostReports.ObjectMeterCount;

import frontoffice.Database.Clearing.Billing;
import frontoffice.Database.Clearing.BillingSource;
import frontoffice.Database.InitPara;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.Structure;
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

public class StructureSource extends ReportSource {

	public static final int HTNT = 1;
	public static final int HT = 2;
	public static final int METERCOUNT = 3;

	
	protected NumberFormat nfPrice;
	protected NumberFormat nfValue;

	InitPara p = null;
	Structure structure = null;

	long from = 0;
	long till;
	
	String firma = null;
	String bank = null;
	
	ArrayList<BillingBean> list = null;
	Map<String, Object> params = new HashMap<String, Object>();
	
	Billing billing = null;
	
	public StructureSource() {
		super(BillingBean.class);
		
		// Fixed header values for the no-argument constructor, which has no structure to read
		// from.
		params.put("P_Bank", "Test Bank");
		params.put("P_Firma", "Test Firma");
		params.put("P_Name", "Test Name");
		params.put("P_Strasse", "Test Strasse");
		params.put("P_Ort", "Test Ort");
	}

	public StructureSource(Billing billing, Structure structure) {
		super(BillingBean.class);

		
		this.structure = structure;
		this.billing = billing;
		from = billing.getFromTime();
		till = billing.getTillTime();

		// If the company name is empty, the report head is used when it is non-empty.
		String firma = Toolbox.nvl(structure.getFirma());

		if (firma.length() == 0 && structure.getReportHead() != null
				&& structure.getReportHead().length() > 0) {
			firma = structure.getReportHead();
		}

		params.put("P_Firma", firma);
		params.put("P_Name", structure.getFirstName() + " "
				+ structure.getLastName());
		params.put("P_Strasse", Toolbox.nvl(structure.getStreet()));

		String ort = Toolbox.nvl(structure.getPostalCode()) + " "
				+ Toolbox.nvl(structure.getCity());

		// Trimmed so a missing part leaves no stray space: postal code "12345" with an empty city
		// gives "12345".
		params.put("P_Ort", ort.trim());
		params.put("P_Feed", Toolbox.nvl(structure.getReportFeed()));

		if (this.structure != null) {
			init();
			// If createList fails, list is already the empty list it set first, so the report gets
			// no rows rather than sample rows.
			try {
				createList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Price format fixed at two decimals, value format two to four decimals; both use no grouping
	 * and the default locale.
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


	public JRDataSource create(JasperReport report) throws JRException {

		// list is null only when createList never ran.
		if (list == null) {
			createTestList();
		}

		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);

		return ret;
	}

	public void createTestList() {
		list = new ArrayList<BillingBean>();

		BillingBean p = null;
		p = new BillingBean("Objekt1");
		p.setPreisHT("10");
		p.setCostHT("0,23");
		p.setPricePerUnit("[0,24\u20ac/kWh]");
		p.setMeterCountStart("1234560000");
		p.setMeterCountEnd("1234567890");
		p.setFromShort("22.05.2010 20:45");
		p.setTillShort("23.06.2010 10:15");
		p.setMedium("Strom");
		p.setPreisGes("101.12");
		p.setPreisGesHT("51,21");
		p.setPreisGesMWS("120,56");
		p.setValueHT("5614");
		list.add(p);
		p = new BillingBean("Objekt2");
		p.setPreisHT("10");
		p.setCostHT("0,23");
		p.setMeterCountStart("2234560000");
		p.setMeterCountEnd("2234567890");
		p.setFromShort("22.05.2010 19:30");
		p.setTillShort("23.06.2010 02:45");
		p.setPreisGes("101.12");
		p.setPreisGesHT("51,21");
		p.setPreisGesMWS("120,56");
		p.setValueHT("4564");
		p.setMedium("Strom");
		list.add(p);
		p = new BillingBean("Objekt3");
		p.setPreisHT("10");
		p.setCostHT("0,23");
		p.setMeterCountStart("3234560000");
		p.setMeterCountEnd("3234567890");
		p.setFromShort("22.05.2010 14:00");
		p.setTillShort("23.06.2010 18:30");
		p.setPreisGes("301.12");
		p.setPreisGesHT("161,21");
		p.setPreisGesMWS("340,22");
		p.setValueHT("3564");
		p.setMedium("Gas");
		list.add(p);
		
		// createTestList also sets the grand-total parameter, so the template always has
		// P_SumPriceGes.
		params.put("P_SumPriceGes", "123,45");
	}

	public void createList() throws Exception {

		BillingBean p = null;
		list = new ArrayList<BillingBean>();
		ArrayList<BillingBean> myList = new ArrayList<BillingBean>();
		ArrayList<BillingBean> tempList = new ArrayList<BillingBean>();

		String unit = "";

		double priceHT = 0;
		double priceNT = 0;
		double sumPriceGes = 0;

		// For each medium, the beans of its sources are collected in tempList, stamped with that
		// medium's totals, then appended to myList. Clearing tempList per medium keeps one
		// medium's totals off another's rows; addAll copies the references, so clearing does not
		// empty myList.
		for (Medium medium : billing.mediums()) {

			tempList.clear();

			for (BillingSource s : billing.billingSources(medium)) {
				unit = medium.getUnit();

				p = new BillingBean(s.getName());
				p.setCostHT(FOFormat.formatNumber(s.getCostHT()) + " \u20ac");
				p.setPreisHT(FOFormat.formatNumber(s.getPriceHT()) + " \u20ac");
				p.setValueHT(FOFormat.formatNumber(s.getValueHT()) + " " + unit);
				p.setMedium(s.getMedium().getName());
				// Uses the already formatted cost text, currency sign included, and the source's
				// medium unit.
				p.setPricePerUnit("[" + p.getCostHT() + "/" + s.getMedium().getUnit() + "]");

				p.setFromShort(Toolbox.getTimeString("dd.MM.yyyy", s
						.getFromTime()));
				p.setTillShort(Toolbox.getTimeString("dd.MM.yyyy", s
						.getTillTime()));

				// Readings are formatted with three decimals and only when present; otherwise the
				// bean keeps its empty default.
				if (s.getMeterCountStart() != null) {

					p.setMeterCountStart(FOFormat.formatNumber(
							s.getMeterCountStart().doubleValue(), 3));
				}

				if (s.getMeterCountEnd() != null) {
					p.setMeterCountEnd(FOFormat.formatNumber(
							s.getMeterCountEnd().doubleValue(), 3));
				}

				tempList.add(p);
			}

			// HT and NT prices are computed per medium. For example, 10.00 HT and 5.00 NT give
			// preisGes 15.00 and add 15 to the grand total; a second medium with 20 HT and 0 NT
			// raises it to 35.
			priceHT = billing.getPriceHTCalc(medium);
			priceNT = billing.getPriceNTCalc(medium);
			
			sumPriceGes += priceHT + priceNT;

			for (BillingBean pb : tempList) {

				// preisGesHT carries the HT share only, preisGes the HT plus NT total.
				pb.setPreisGesHT(FOFormat.formatNumber(priceHT) + " \u20ac");
				pb
						.setPreisGes(FOFormat.formatNumber(priceHT + priceNT)
								+ " \u20ac");
				pb.setSumValueHT(FOFormat.formatNumber(billing
						.getValueHTCalc(medium))
						+ " " + unit);
			}

			myList.addAll(tempList);
		}

		params.put("P_SumPriceGes", FOFormat.formatNumber(sumPriceGes) + " \u20ac");

		// With no billing sources the list stays the empty one created at the start, so the report
		// has no rows.
		if (billing.billingSources().size() > 0) {
			list = new ArrayList<BillingBean>(myList);
		}
	}

	public void dispose(JRDataSource dataSource) throws JRException {

	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Replaces the map that getParams returns, including the header values set by the constructor.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
