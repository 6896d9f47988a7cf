/*
 * Builds the JasperReports data source for a monthly energy summary of one time-value object over
 * a from–till range. The data constructor only stores the object and range; create() later runs
 * createList(), which sums the object's time values and splits them into weekday and weekend
 * parts. It also derives a base load from the smallest value and looks up the first contract valid
 * at the start time for the unit price and CO2 factor. The single resulting bean is wrapped in a
 * JRBeanCollectionDataSource. The no-argument constructor marks the instance as a test, so
 * create() fills fixed sample values instead, while report parameters travel separately through
 * getParams() and setParams().
 */
package frontoffice.Database.Reporting.Customer.Sitech.Month;

import frontoffice.Database.Agreement.ChannelContractRel;
import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.MPContractRel;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Gui.Communication.Chart.TimeValueChart;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class SitechEnergyMonthSource extends ReportSource {
	/**
	 * Rows handed to the report; createList() or createTestList() builds it anew on each create()
	 * call, and it holds at most one bean.
	 */
	ArrayList<SitechEnergyMonthBean> list = null;
	Map<String,Object> params = new HashMap<String,Object>();
	Medium medium = null;
	/**
	 * Chooses between sample rows and real data in create(); only the data constructor clears it.
	 */
	boolean isTest = true;
	TimeValueInterface object = null;
	/**
	 * Epoch milliseconds bounding the reporting range; used for the time values, the contract
	 * relation lookup and the price query.
	 */
	long from = 0;
	long till = 0;
  
	public SitechEnergyMonthSource(TimeValueInterface object,long from, long till) {
		super(SitechEnergyMonthBean.class);
		this.isTest = false;
		this.object = object;
		this.from = from;
		this.till = till;
		this.medium = object.getMedium();
	}

	public SitechEnergyMonthSource(){
		super(SitechEnergyMonthBean.class);
		this.isTest = true;
		try {
			createList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A failure in createList() is only printed; if it comes before the bean is added, list is
	 * empty and the report fills with no rows.
	 */
	public JRDataSource create (JasperReport reportUnit) throws JRException {
	  if(isTest){
	    createTestList();
	  }
	  else try {
	      createList();
    } catch (Exception e) {
      e.printStackTrace();
    }
	  JRBeanCollectionDataSource ret;
	  ret = new JRBeanCollectionDataSource(list);
	  return ret;
	}
	/**
	 * One hard-coded row so the report layout can be filled from a bean alone; the strings are set
	 * as they are, without FOFormat.
	 */
	public void createTestList() {
  	list = new ArrayList<SitechEnergyMonthBean>();
    SitechEnergyMonthBean p = null;
    p = new SitechEnergyMonthBean();
    p.setName("Kanal 1");
    p.setConsumptionSum("1111111,11");
    p.setConsumptionWeek("222222,22");
    p.setConsumptionBasic("3333333.333");
    p.setConsumptionWeekend("4444444,444");
    p.setCostPerUnit("0,14");
    p.setPowerUnit("kW");
    p.setSumCo2("22222,22");
    p.setCostSum("999,99");
    p.setUnit("kWh");
    list.add(p);
	  
	}
	
	public void createList()throws Exception {
		list = new ArrayList<SitechEnergyMonthBean>();
		SitechEnergyMonthBean p = null;
		Contract contract = null;
		double consumptionSum=0,
	 	   consumptionWeek=0,
	 	   consumptionBasic = 0,
	 	   consumptionWeekend = 0,
	 	   costPerUnit = 0,
	 	   sum=0,
	 	   sumCo2 = 0;
	     boolean ok = false;
	     Calendar c =  Calendar.getInstance();
		double minValue = 0;
		// These samples drive the weekday/weekend split and the minimum; for a direct Channel the
		// total summed from them is later replaced.
		ArrayList<TimeValue> valueList = object.timeValues(from,till);
		int listSize = valueList.size();
		// With no samples every consumption figure stays 0 and no base load is derived.
		if(listSize>0){
			minValue = valueList.get(0).getValue();
			double weekCount = 0;
			double weekEndCount = 0;
			for(TimeValue t:valueList){
				consumptionSum += t.getValue();
				c.setTimeInMillis(t.getTime());
				// Each sample is classified by the weekday of its own timestamp in the default
				// time zone, so a sample stamped Saturday 00:00 counts as weekend.
				if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
					consumptionWeekend += t.getValue();
					weekEndCount += 1;
				}
				else{
					consumptionWeek += t.getValue();
					weekCount += 1;
				}
				if(t.getValue()<minValue)
					minValue = t.getValue();			
			}
			// Base load is the smallest sample times the power factor, held for the whole range:
			// minimum 2 and factor 0.25 give 0.5, and over 720 h that is a base of 360. Its share
			// leaves each part by sample count: with 100 samples, 20 of them on weekends, the
			// weekend part loses 72 and the weekday part 288.
			if(object.getPowerFactor()>0&&listSize>0){
				double powerMin = minValue * object.getPowerFactor();
		    	// This is long division, so sub-second parts of the range are dropped before the
		    	// conversion to hours.
		    	double timeDifSec = (till - from)/1000;
		    	double hours = timeDifSec/3600;
		    	consumptionBasic  = powerMin * hours;
				consumptionWeekend -= ((consumptionBasic * weekEndCount)/listSize);
				consumptionWeek -= ((consumptionBasic * weekCount)/listSize);			//trennen in Wochen und Wochenend Basisverbrauch
			}
		}
		// The object type decides where the contract comes from; in each branch only the first
		// relation valid at from is used, and price index 1 at from becomes the unit cost.
		if(object instanceof Channel){
			Channel channel = (Channel) object;
			DBObjectList <ChannelContractRel> relList = channel.channelContractRels(from);
				if(relList.size()>0){
					ChannelContractRel rel = relList.get(0);
					contract = rel.getContract();
					contract.resetPrices();
					costPerUnit = contract.getPrice(1,from);
					// For a direct Channel the channel's own sum over the range replaces the
					// sampled total, so cost and CO2 use that figure while the weekday, weekend
					// and base values still come from the samples.
					consumptionSum = channel.getSum(from,till);
					sum = costPerUnit * consumptionSum;
					// The CO2 factor is read at the current time, not at the start of the range.
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}		}else if(object instanceof MeasurePos){
			MeasurePos measurePos = (MeasurePos) object;
			DBObjectList <MPContractRel> relList = measurePos.mpContractRels(from);
			if(relList.size()>0){
				MPContractRel rel = relList.get(0);
				contract = rel.getContract();
				contract.resetPrices();
				costPerUnit = contract.getPrice(1,from);
				sum = costPerUnit * consumptionSum;
				sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
				ok = true;
			}
		}else if(object instanceof StructureDataSource){
			StructureDataSource structureDataSource = (StructureDataSource) object;
			if(structureDataSource.getMeasurePos()!=null){
				MeasurePos measurePos = structureDataSource.getMeasurePos();
				DBObjectList <MPContractRel> relList = measurePos.mpContractRels(from);
				if(relList.size()>0){
					MPContractRel rel = relList.get(0);
					contract = rel.getContract();
					costPerUnit = contract.getPrice(1,from);
					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}else if(structureDataSource.getChannel()!=null){
				Channel channel = structureDataSource.getChannel();
				DBObjectList <ChannelContractRel> relList = channel.channelContractRels(from);
				if(relList.size()>0){
					ChannelContractRel rel = relList.get(0);
					contract = rel.getContract();
					contract.resetPrices();
					costPerUnit = contract.getPrice(1,from);
					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}else if(structureDataSource.getExternChannel()!=null){
				Channel channel = structureDataSource.getExternChannel();
				DBObjectList <ChannelContractRel> relList = channel.channelContractRels(from);
				if(relList.size()>0){
					ChannelContractRel rel = relList.get(0);
					contract = rel.getContract();
					contract.resetPrices();
					costPerUnit = contract.getPrice(1,from);
					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}else if(structureDataSource.getExternMeasurePos()!=null){
				MeasurePos measurePos = structureDataSource.getExternMeasurePos();
				DBObjectList <MPContractRel> relList = measurePos.mpContractRels(from);
				if(relList.size()>0){
					MPContractRel rel = relList.get(0);
					contract = rel.getContract();
					costPerUnit = contract.getPrice(1,from);
					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}
		}
			// Without a contract no row is added and only a debug error is logged; otherwise every
			// figure is formatted with two decimals.
			if(ok){
				p = new SitechEnergyMonthBean();
				p.setName(object.getName());
				p.setConsumptionSum(FOFormat.formatNumber(consumptionSum, 2));
        p.setConsumptionWeek(FOFormat.formatNumber(consumptionWeek, 2));
        p.setConsumptionBasic(FOFormat.formatNumber(consumptionBasic,2));
        p.setConsumptionWeekend(FOFormat.formatNumber(consumptionWeekend,2));
				p.setCostPerUnit(FOFormat.formatNumber(costPerUnit, 2));
				p.setCostSum(FOFormat.formatNumber(sum, 2));
        p.setPowerUnit(object.getPowerUnit());
				p.setSumCo2(FOFormat.formatNumber(sumCo2, 2));
				p.setUnit(object.getUnit());
				Debug.p("Verbrauch:  "+FOFormat.formatNumber(consumptionSum, 2));
				list.add(p);
			}
			else{
				Debug.pe("No Contract for:"+object.getName());
			}
	}
	public void dispose(JRDataSource reportUnit) throws JRException {}
	@Override
	public Map<String, Object> getParams() {
		return params;
	}
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	 /**
	  * Reloads the object's time values for the given range and renders them as a 913 by 444 pixel
	  * image, independent of the list built by createList().
	  */
	 public BufferedImage getChart(TimeValueInterface object,long from,long till){ 
		 BufferedImage bufferedImage = null;
	     TimeValueChart chart = new TimeValueChart(true,"",2.0F);
	     chart.addValues("",object,object.getUnit(),1.0,object.timeValues(from,till));
	     bufferedImage = chart.getChart(913,444);
	           
	     return bufferedImage;
	 }
}
