/*
 * Supplies a JasperReports data source that holds one bean per calendar week, with each weekday's
 * cost as formatted text, plus per-weekday averages and ranks read through getters. The real-data
 * constructor builds everything at once in createList. That method gets daily values, multiplies
 * each by a contract price, assigns it to the previous day's weekday and week, sums the costs per
 * weekday, and renumbers the weeks from 1. The no-argument constructor builds nothing up front;
 * create then fills random test data instead. create wraps the current bean list in a
 * JRBeanCollectionDataSource.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Reporting.ReportSource;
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

/**
 * This Source provides the data for a particular month.
 */
public class MonthCostSource extends ReportSource {

	/** List of Beans containing the data of each week */	
	ArrayList<MonthCostBean> list = null;
	
	/**
	 * Returned by getParams; setParams replaces the whole map rather than merging into it.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	
	TimeValueInterface object = null;
	
	/**
	 * Decides whether create regenerates random data; only the real-data constructor sets it to
	 * false.
	 */
	boolean isTest = true;
	
	/** From Milliseconds GMZ */
	long reportFrom = 0;
	
	/** Till Milliseconds GMZ */
	long reportTill = 0;


	/**
	 * Per-weekday averages with two decimals, filled by createList or createTestList; they stay
	 * empty until one of them runs.
	 */
	String avgMontag = "";
	String avgDienstag = "";
	String avgMittwoch = "";
	String avgDonnerstag = "";
	String avgFreitag = "";
	String avgSamstag = "";
	String avgSonntag = "";
	
	/**
	 * Rank 1 to 7 of each weekday by total cost, highest first; set only by setDayPosition, so
	 * they stay empty for test data.
	 */
	String posMontag = "";
	String posDienstag = "";
	String posMittwoch = "";
	String posDonnerstag = "";
	String posFreitag = "";
	String posSamstag = "";
	String posSonntag = "";
	
	/**
	 * Constructor for a test purpose source.
	 */
	public MonthCostSource() {
		
		super(MonthCostBean.class);
		
		isTest = true;
		
	}

	/**
	 * Constructor for a real data source.
	 */
	public MonthCostSource(TimeValueInterface object, long reportFrom, long reportTill) {
		
		super(MonthCostBean.class);
		
		this.reportFrom = reportFrom;

		this.reportTill = reportTill;

		isTest = false;
		
		this.object = object;
		
		try {
			
			// Errors are only printed. list is assigned at the start of createList, so after a
			// failure the report gets the weeks built up to that point.
			createList();
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public JRDataSource create(JasperReport report) throws JRException {
		
		// Test data is regenerated on every call, so each report run gets new random values.
		if(isTest)
			createTestList();

		JRDataSource ret = new JRBeanCollectionDataSource(list);
		
		return ret;
	}
	
	/**
	 * Creates a bean list with random test values.
	 */
	public void createTestList() {
		
		list = new ArrayList<MonthCostBean> ();
		
		MonthCostBean p = null;
		
		Calendar c = Calendar.getInstance();
		// Midnight on the first of the current month becomes the end, and the start is one month
		// earlier.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);		
		
		long till = c.getTimeInMillis();

		c.add(Calendar.MONTH,-1);

		double v = 0.0;
		
		double sumMontagD = 0.0; 
		double sumDienstagD = 0.0;
		double sumMittwochD = 0.0;
		double sumDonnerstagD = 0.0;
		double sumFreitagD = 0.0;
		double sumSamstagD = 0.0;
		double sumSonntagD = 0.0;
		
		int count = 0;
		
		// One bean per week starting from the first of the previous month: a 31-day month gives 5
		// beans (days 1, 8, 15, 22, 29) and a 28-day one gives 4, so count is never 0 in the
		// averages.
		while(c.getTimeInMillis()<till) {

			count ++;
			
			p = new MonthCostBean(count);
			
			p.setWochentage(count+". Woche");
			
			list.add(p);
			
			// Random values fall in [30, 50). Monday and Sunday keep the raw double text, while
			// the other days are formatted with two decimals.
			v = 30+Math.random()*20;
			p.setMontag(v+"");
			sumMontagD = sumMontagD +v; 
			
			v = 30+Math.random()*20;
			p.setDienstag(FOFormat.formatNumber(v, 2));
			sumDienstagD = sumDienstagD +v;
			
			v = 30+Math.random()*20;
			p.setMittwoch(FOFormat.formatNumber(v, 2));
			sumMittwochD = sumMittwochD +v;
			
			v = 30+Math.random()*20;
			p.setDonnerstag(FOFormat.formatNumber(v, 2));
			sumDonnerstagD = sumDonnerstagD +v;
			
			v = 30+Math.random()*20;
			p.setFreitag(FOFormat.formatNumber(v, 2));
			sumFreitagD = sumFreitagD +v;
			
			v = 30+Math.random()*20;
			p.setSamstag(FOFormat.formatNumber(v, 2));
			sumSamstagD = sumSamstagD +v;
			
			v = 30+Math.random()*20;
			p.setSonntag(v+"");
			sumSonntagD = sumSonntagD +v;

			c.add(Calendar.WEEK_OF_YEAR, 1);
			
		}
		
		avgMontag = FOFormat.formatNumber(sumMontagD / count,2);
		avgDienstag = FOFormat.formatNumber(sumDienstagD / count,2);
		avgMittwoch = FOFormat.formatNumber(sumMittwochD / count,2);
		avgDonnerstag = FOFormat.formatNumber(sumDonnerstagD / count,2);
		avgFreitag = FOFormat.formatNumber(sumFreitagD / count,2);
		avgSamstag = FOFormat.formatNumber(sumSamstagD / count,2);
		avgSonntag = FOFormat.formatNumber(sumSonntagD / count,2);
		
	}

	/**
	 * Ranks weekdays by their total cost. Collections.sort is stable, so ties keep
	 * Monday-to-Sunday order. Example: Mon 10, Tue 30, the rest 20 gives Tue 1, Wed to Sun 2 to 6,
	 * Mon 7.
	 */
	public void setDayPosition(
		double sumMontagD, 
		double sumDienstagD,
		double sumMittwochD,
		double sumDonnerstagD,
		double sumFreitagD,
		double sumSamstagD,
		double sumSonntagD
		) {
		
		// This local list hides the bean-list field.
		ArrayList<DayPosition> list = new 	ArrayList<DayPosition>();
		
		list.add(new DayPosition(Calendar.MONDAY,sumMontagD));
		list.add(new DayPosition(Calendar.TUESDAY,sumDienstagD));
		list.add(new DayPosition(Calendar.WEDNESDAY,sumMittwochD));
		list.add(new DayPosition(Calendar.THURSDAY,sumDonnerstagD));
		list.add(new DayPosition(Calendar.FRIDAY,sumFreitagD));
		list.add(new DayPosition(Calendar.SATURDAY,sumSamstagD));
		list.add(new DayPosition(Calendar.SUNDAY,sumSonntagD));
		
		sortByValue(list);
		
		int pos = 0;
		
		for(DayPosition p:list) {
			
			pos ++;
			
			if(p.getDay()==Calendar.MONDAY) {

				posMontag = pos+"";
				
			} else if(p.getDay()==Calendar.TUESDAY) {

				posDienstag = pos+"";
				
			} else if(p.getDay()==Calendar.WEDNESDAY) {

				posMittwoch = pos+"";
				
			} else if(p.getDay()==Calendar.THURSDAY) {

				posDonnerstag = pos+"";
				
			} else if(p.getDay()==Calendar.FRIDAY) {

				posFreitag = pos+"";
				
			} else if(p.getDay()==Calendar.SATURDAY) {

				posSamstag = pos+"";
				
			} else if(p.getDay()==Calendar.SUNDAY) {

				posSonntag = pos+"";
				
			}
		}
		
	}
	
	/**
	 * Creates the bean list.
	 */
	public void createList() throws Exception {

		list = new ArrayList<MonthCostBean>();
		
		Calendar current = Calendar.getInstance();
		
		Calendar c = Calendar.getInstance();
		// The start is cut back to midnight of reportFrom's day; the end is used unchanged.
		c.setTimeInMillis(reportFrom);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long from = c.getTimeInMillis();

		long till = reportTill;
		
		MonthCostBean cymBean = null;
		
		Map<Integer,MonthCostBean> map = new HashMap<Integer,MonthCostBean>();
		
		long myFrom = 0;
		long myTill = 0;
		
		// The contract is looked up once, for reportFrom; only the price varies by timestamp.
		// Without a contract, price stays 0 and every cost is 0.
		Contract contract = getContract(object);
		
		double price = 0;
		
		double cost = 0.0;

		double sumMontagD = 0.0; 
		double sumDienstagD = 0.0;
		double sumMittwochD = 0.0;
		double sumDonnerstagD = 0.0;
		double sumFreitagD = 0.0;
		double sumSamstagD = 0.0;
		double sumSonntagD = 0.0;
		
		double countMontagD = 0.0; 
		double countDienstagD = 0.0;
		double countMittwochD = 0.0;
		double countDonnerstagD = 0.0;
		double countFreitagD = 0.0;
		double countSamstagD = 0.0;
		double countSonntagD = 0.0;
		
		int count = 0;
		
		int dayOfWeek = 0;
		
		int week = 0;
		
		// 86400, the number of seconds in a day, is passed as the step, so each TimeValue is taken
		// as one day's value.
		for(TimeValue tv:object.timeValues(86400, from, till)) {

			count++;
			
			if(contract!=null) {

				// Uses the price from getPrice with 1, and falls back to getPrice with 2 when that
				// price is not positive.
				price = contract.getPrice(1, tv.getTime());
				
				if(price <= 0.0) 
					price = contract.getPrice(2, tv.getTime());
				
				if(price <= 0.0) 
					price = contract.getPrice(1, tv.getTime());
				
			}
			
			cost = tv.getValue()*price;
			
			current.setTimeInMillis(tv.getTime());
			
			// Tageswert dem Vortag zuordnen
			current.add(Calendar.DAY_OF_YEAR, -1);
			
			dayOfWeek = current.get(Calendar.DAY_OF_WEEK);
			
			// Beans are keyed only by week-of-month plus one. Days from different months with the
			// same week number share a bean, and a later day overwrites that weekday's cell, while
			// both still add to the sums.
			week = current.get(Calendar.WEEK_OF_MONTH)+1;
			
			cymBean = map.get(week);
			
			if(cymBean==null){
				
				cymBean = new MonthCostBean(week);
				
				map.put(week, cymBean);
				
				// Beans are appended in first-seen order; sortByWeek orders them afterwards.
				list.add(cymBean);

				cymBean.setWochentage(week+". Woche");
				
			}
			//Sonntag 1 bis Samstag 7
			if(dayOfWeek==Calendar.MONDAY) {

				cymBean.setMontag(FOFormat.formatNumber(cost, 2));
				sumMontagD += cost;
				countMontagD += 1;
				
			} else  if(dayOfWeek==Calendar.TUESDAY) {

				cymBean.setDienstag(FOFormat.formatNumber(cost, 2));
				sumDienstagD += cost;
				countDienstagD += 1;
				
			} else  if(dayOfWeek==Calendar.WEDNESDAY) {

				cymBean.setMittwoch(FOFormat.formatNumber(cost, 2));
				sumMittwochD += cost;
				countMittwochD += 1;
				
			} else  if(dayOfWeek==Calendar.THURSDAY) {

				cymBean.setDonnerstag(FOFormat.formatNumber(cost, 2));
				sumDonnerstagD += cost;
				countDonnerstagD += 1;
				
			} else  if(dayOfWeek==Calendar.FRIDAY) {

				cymBean.setFreitag(FOFormat.formatNumber(cost, 2));
				sumFreitagD += cost;
				countFreitagD += 1;
				
			} else  if(dayOfWeek==Calendar.SATURDAY) {

				cymBean.setSamstag(FOFormat.formatNumber(cost, 2));
				sumSamstagD += cost;
				countSamstagD += 1;
				
			} else  if(dayOfWeek==Calendar.SUNDAY) {

				cymBean.setSonntag(FOFormat.formatNumber(cost, 2));
				sumSonntagD += cost;
				countSonntagD += 1;
				
			}
			
		}

		// Each average divides by that weekday's own count; a weekday with no values gives 0/0,
		// which is NaN, before formatting.
		avgMontag = FOFormat.formatNumber(sumMontagD / countMontagD,2);
		avgDienstag = FOFormat.formatNumber(sumDienstagD / countDienstagD,2);
		avgMittwoch = FOFormat.formatNumber(sumMittwochD / countMittwochD,2);
		avgDonnerstag = FOFormat.formatNumber(sumDonnerstagD / countDonnerstagD,2);
		avgFreitag = FOFormat.formatNumber(sumFreitagD / countFreitagD,2);
		avgSamstag = FOFormat.formatNumber(sumSamstagD / countSamstagD,2);
		avgSonntag = FOFormat.formatNumber(sumSonntagD / countSonntagD,2);
		
		setDayPosition(sumMontagD, sumDienstagD, sumMittwochD, sumDonnerstagD, sumFreitagD, sumSamstagD, sumSonntagD);
		
		// After sorting, weeks are renumbered consecutively, so keys 2 to 6 become "1. Woche" to
		// "5. Woche".
		sortByWeek(list);
		
		week = 1;
		
		for(MonthCostBean m:list) {
			
			m.setWeek(week);
			
			m.setWochentage(week+". Woche");
			
			week++;
			
		}
	}
	
	/**
	 * Returns the last contract for a Channel or a measure point valid at reportFrom.
	 * 
	 * @param o
	 * @return contract
	 */
	public Contract getContract(TimeValueInterface o) {

		// Returns null when o is neither a MeasurePos nor a Channel, has no relations at
		// reportFrom, or the lookup throws; an error is only printed. Otherwise the contract of
		// the last relation in the returned list is used.
		Contract contract = null;
		
		DBObjectList<MPContractRel> list = null;

		DBObjectList<ChannelContractRel> clist = null;

		try {
			
			if(o instanceof MeasurePos) {

				list = ((MeasurePos)o).mpContractRels(reportFrom);
				
				if(list.size()>0)
					contract = list.get(list.size()-1).getContract();
				
			} else if(o instanceof Channel) {

				clist = ((Channel)o).channelContractRels(reportFrom);
				
				if(clist.size()>0)
					contract = clist.get(clist.size()-1).getContract();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contract;
	}
	
	/**
	 * Sort Week wise.
	 * 
	 * @param list
	 */
	public static synchronized void sortByWeek(ArrayList<MonthCostBean> list) {

		Comparator<MonthCostBean> myComparator 
			= new Comparator<MonthCostBean>() {
			
				@Override
				public int compare(MonthCostBean o1, MonthCostBean o2) {

					// Subtraction is safe here because week numbers are small positive ints.
					int ret = o1.getWeek() - o2.getWeek();

					return ret;
				}
		};
		
		Collections.sort(list, myComparator);

	}

	/**
	 * Sort by value, highest first.
	 * 
	 * @param list
	 */
	public static synchronized void sortByValue(ArrayList<DayPosition> list) {

		Comparator<DayPosition> myComparator 
			= new Comparator<DayPosition>() {
			
				@Override
				public int compare(DayPosition o1, DayPosition o2) {

					int ret = 0;
					
					// o2 minus o1 sorts in descending order. Equal values, and any comparison
					// involving NaN, return 0 and so keep their input order.
					double v = o2.getValue()-o1.getValue();
					
					if(v>0)
						ret = 1;
					else if(v<0)
						ret = -1;

					return ret;
				}
		};
		
		Collections.sort(list, myComparator);

	}
	
	/**
	 * Nothing is held per data source, so there is nothing to release.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}
	
	@Override
	public Map<String, Object> getParams() { 
		
		return params;
		
	}
	
	public void setParams(Map<String, Object> params) {
		
		this.params = params;
		
	}

	public String getAVGMontag() {
		return avgMontag;
	}

	public String getAVGDienstag() {
		return avgDienstag;
	}

	public String getAVGMittwoch() {
		return avgMittwoch;
	}

	public String getAVGDonnerstag() {
		return avgDonnerstag;
	}

	public String getAVGFreitag() {
		return avgFreitag;
	}

	public String getAVGSamstag() {
		return avgSamstag;
	}

	/**
	 * Despite its name, returns the Sunday average, the same kind of value as the getAVG getters.
	 */
	public String getSumSonntag() {
		return avgSonntag;
	}
	
	public String getPosMontag() {
		return posMontag;
	}

	/**
	 * A value set here stays only until createList runs setDayPosition again.
	 */
	public void setPosMontag(String posMontag) {
		this.posMontag = posMontag;
	}

	public String getPosDienstag() {
		return posDienstag;
	}

	public void setPosDienstag(String posDienstag) {
		this.posDienstag = posDienstag;
	}

	public String getPosMittwoch() {
		return posMittwoch;
	}

	public void setPosMittwoch(String posMittwoch) {
		this.posMittwoch = posMittwoch;
	}

	public String getPosDonnerstag() {
		return posDonnerstag;
	}

	public void setPosDonnerstag(String posDonnerstag) {
		this.posDonnerstag = posDonnerstag;
	}

	public String getPosFreitag() {
		return posFreitag;
	}

	public void setPosFreitag(String posFreitag) {
		this.posFreitag = posFreitag;
	}

	public String getPosSamstag() {
		return posSamstag;
	}

	public void setPosSamstag(String posSamstag) {
		this.posSamstag = posSamstag;
	}

	public String getPosSonntag() {
		return posSonntag;
	}

	public void setPosSonntag(String posSonntag) {
		this.posSonntag = posSonntag;
	}


}
