/*
 * Supplies a per-day monthly report to JasperReports as CMDPBean rows, with formatted totals and
 * peak dates available through getters. The three-argument constructor builds the rows at once
 * from daily energy values, a contract price and the highest reading within each day. The
 * no-argument constructor leaves test mode on, and create then generates a month of random rows.
 * create wraps whichever list exists in a bean collection data source. Totals and peak dates hold
 * values only after createList or createTestList has run.
 */
package frontoffice.Database.Reporting.Consulting.MonthDayPeak;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class CMDPSource extends ReportSource{

	ArrayList<CMDPBean> 	list = null;
	Map<String, Object> 	params = new HashMap<String,Object>();
	TimeValueInterface 		object = null;
	/**
	 * Defaults to true; only the data constructor clears it.
	 */
	boolean					isTest = true;
	long 					reportFrom = 0;
	long					reportTill = 0;
	/**
	 * Formatted totals and display dates of the peak days, written by the list builders.
	 */
	String 					summeArbeit = "";
	String 					summeKosten = "";
	String 					datumArbeitPeak = "";
	String 					datumMaximumPeak = "";
	
	public CMDPSource(){
		super(CMDPBean.class);
		this.isTest = true;
	}
	
	public CMDPSource(TimeValueInterface object, long reportFrom, long reportTill){
		super(CMDPBean.class);
		this.reportFrom = reportFrom;
		this.reportTill = reportTill;
		this.isTest = false;
		this.object = object;
		try{
			// A failure is only printed; list keeps any rows added before it, and create still
			// wraps that list.
			createList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public JRDataSource create(JasperReport report) throws JRException {
		if(isTest){
			// The random test list is rebuilt on every create call, so its values change each
			// time.
			createTestList();
		}
		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
		return ret;
	}

	public void createTestList(){
		list = new ArrayList<CMDPBean>();
		CMDPBean p = null;
		
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// till is midnight on the first of the current month. Stepping back one month makes the
		// loop cover each day of the previous month, e.g. 30 rows for a 30-day month.
		long till = c.getTimeInMillis();
		
		c.add(Calendar.MONTH, -1);
		
		double v = 0;
		double m = 0;
		double k = 0;

		double sum = 0;
		double sumK = 0;
		
		double peakArbeit = Double.MIN_VALUE;
		double peakMax = Double.MIN_VALUE;
		
		String day = null;
	
		while(c.getTimeInMillis() < till){
			
			day = Toolbox.getTimeString("EEEEEEE, dd MMMMMMM yyyy", c.getTime());
			
			// Energy is drawn from [100, 200) and the maximum from [20, 40).
			v = Math.random() * 100 + 100;
			if(v > peakArbeit){
				peakArbeit = v;
				datumArbeitPeak = day;
			}
			sum += v;
			m = Math.random() * 20 + 20;
			if(m > peakMax){
				peakMax = m;
				datumMaximumPeak = day;
			}
			// Test cost is 19 percent of energy, e.g. 150 gives 28.5.
			k = v * 0.19;
			sumK += k;
			p = new CMDPBean(c.getTimeInMillis(), day, FOFormat.formatNumber(v), FOFormat.formatNumber(m), FOFormat.formatNumber(k));
			list.add(p);
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		summeArbeit = FOFormat.formatNumber(sum);
		summeKosten = FOFormat.formatNumber(sumK);
	}
	
	public void createList() throws Exception{
		list = new ArrayList<CMDPBean>();

		Calendar current = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(this.reportFrom);
		// Only the start is cut back to local midnight; reportTill is used exactly as given.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	
		long from = c.getTimeInMillis();
		long till = this.reportTill;		
		
		CMDPBean cymBean = null;
		Map<Integer,CMDPBean> map = new HashMap<Integer,CMDPBean>();
				
		double sumV = 0;
		double maxPeak = Double.MIN_VALUE;
		long myFrom = 0;
		long myTill = 0;
		
		Contract contract = getContract(object);
		
		double price = 0;
		double cost = 0;
		double max = Double.MIN_VALUE;
		double maxPeakGes = Double.MIN_VALUE;
		double sumCost = 0;
		
		String day = null;		
		// Steps through daily values at 86400-second spacing.
		for(TimeValue tv : object.timeValues(86400, from, till)){

			// Price kind 2 is tried when kind 1 gives no positive price. Without a contract, price
			// stays 0 and every cost is 0.
			if(contract != null){
				price = contract.getPrice(1, tv.getTime());
				if(price <= 0){
					price = contract.getPrice(2, tv.getTime());
				}
				if(price <= 0){
					price = contract.getPrice(1, tv.getTime());
				}
			}
			// For example, 120 energy at price 0.25 gives a cost of 30.
			cost = tv.getValue() * price;
			sumCost += cost;
			
			current.setTimeInMillis(tv.getTime());
			myTill = tv.getTime();
			// A daily value's timestamp is taken as the end of the day it covers. The label and
			// peak window go one calendar day back, so a value stamped at midnight on the 2nd is
			// labelled the 1st.
			current.add(Calendar.DAY_OF_YEAR, -1);
			day = Toolbox.getTimeString("EEEEEEE, dd MMMMMMM yyyy", current.getTime());
			myFrom = current.getTimeInMillis();
			// Reset for each day, so every row's maximum comes only from that day's window.
			maxPeak = Double.MIN_VALUE;
			for(TimeValue tm : object.timeValues(myFrom, myTill)){
				if(tm.getValue() > maxPeak){
					maxPeak = tm.getValue();
				}
			}
		
			// Keyed by seconds, so a repeated timestamp reuses its row and the later value
			// overwrites the earlier one.
			cymBean = map.get((int) (tv.getTime() / 1000));
			if(cymBean == null){
				cymBean = new CMDPBean(tv.getTime());
				map.put(cymBean.getTime(), cymBean);
				list.add(cymBean);
			}
			cymBean.setArbeit(FOFormat.formatNumber(tv.getValue(),3));
			// The power factor scales only the displayed maximum; maxPeakGes below compares the
			// unscaled maxPeak.
			cymBean.setMaximum(FOFormat.formatNumber(maxPeak*object.getPowerFactor(),3));
			cymBean.setTagesKosten(FOFormat.formatNumber(cost, 2));
			cymBean.setDatum(day);
		
			// The comparison is strict, so on ties the earlier day keeps the peak date.
			if(tv.getValue() > max){
				max = tv.getValue();
				datumArbeitPeak = day; 
			}
			if(maxPeak > maxPeakGes){
				maxPeakGes = maxPeak;
				datumMaximumPeak = day;
			}
			sumV += tv.getValue();
		}
		
		// Totals use formatNumber's default digits, while rows use 3 digits for energy and maximum
		// and 2 for cost.
		summeArbeit = FOFormat.formatNumber(sumV);
		summeKosten = FOFormat.formatNumber(sumCost); 	
		sortByMonth(list);
	}

	public Contract getContract(TimeValueInterface o){
		Contract contract = null;
	
		try{
			if(o instanceof MeasurePos){
				// Relations are looked up at reportFrom, and the last one in the list supplies the
				// contract. Object types other than MeasurePos and Channel get null.
				DBObjectList<MPContractRel> list = ((MeasurePos)o).mpContractRels(this.reportFrom);
				if(list.size() > 0){
					contract = list.get(list.size() - 1).getContract();
				}
			}else if(o instanceof Channel){
				DBObjectList<ChannelContractRel> list = ((Channel)o).channelContractRels(this.reportFrom);
				if(list.size() > 0){
					contract = list.get(list.size() - 1).getContract();
				}
			}
		}catch(Exception e){
			// Lookup errors are printed and null is returned, which makes every cost 0.
			e.printStackTrace();
		}
		
		return contract;
	}

	
	/**
	 * list mit CMDPBeans nach Datum sortieren
	 */
	public static synchronized void sortByMonth(ArrayList<CMDPBean> list){

		Comparator<CMDPBean> myComparator = new Comparator<CMDPBean>() {
			
			@Override
			public int compare(CMDPBean o1, CMDPBean o2) {

				// Sorts ascending by the seconds timestamp: a negative result puts o1 first.
				int ret = o1.getTime() - o2.getTime();				
				return ret;
			}
		};	
		Collections.sort(list, myComparator);
	}

	
	/**
	 * Nothing is held that needs releasing.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}

	@Override
	public Map<String,Object> getParams() {
		return this.params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getSummeArbeit() {
		return summeArbeit;
	}

	public void setSummeArbeit(String summeArbeit) {
		this.summeArbeit = summeArbeit;
	}

	public String getSummeKosten() {
		return summeKosten;
	}

	public void setSummeKosten(String summeKosten) {
		this.summeKosten = summeKosten;
	}

	public String getDatumArbeitPeak() {
		return datumArbeitPeak;
	}

	public void setDatumArbeitPeak(String datumArbeitPeak) {
		this.datumArbeitPeak = datumArbeitPeak;
	}

	public String getDatumMaximumPeak() {
		return datumMaximumPeak;
	}

	public void setDatumMaximumPeak(String datumMaximumPeak) {
		this.datumMaximumPeak = datumMaximumPeak;
	}
}
