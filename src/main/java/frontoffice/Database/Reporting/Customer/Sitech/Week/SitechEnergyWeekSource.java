/*
 * Builds the data for a weekly energy report on one channel, measuring point or structure node,
 * plus an optional chart image. create() rebuilds the bean list on every call, either as a fixed
 * sample row in test mode or through createList(). createList() splits the reporting period into
 * three windows and sums consumption for each. It prices the total with the first contract found
 * for the object and formats everything into one SitechEnergyWeekBean. Report parameters are kept
 * in a separate map that callers may replace.
 */
package frontoffice.Database.Reporting.Customer.Sitech.Week;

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

public class SitechEnergyWeekSource extends ReportSource
{

	/**
	 * Replaced with a new list on every build and holds at most one bean, or none when no contract
	 * was found.
	 */
	ArrayList<SitechEnergyWeekBean> list = null;

	/**
	 * Starts empty; getParams() returns this same map, and setParams() replaces it.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	Medium medium = null;

	/**
	 * Set by the constructor and read by create() to pick sample data or database data.
	 */
	boolean isTest = true;

	TimeValueInterface object = null;

	long from = 0, till = 0;

	/**
	 * Calls object.getMedium() at once, so object must not be null. The given till is later
	 * replaced by createList().
	 */
	public SitechEnergyWeekSource(TimeValueInterface object, long from, long till)
	{
		super(SitechEnergyWeekBean.class);
		isTest = false;
		this.object = object;
		this.from = from;
		this.till = till;
		medium = object.getMedium();
	}

	/**
	 * @see ReportSource#ReportSource(Class)
	 */
	public SitechEnergyWeekSource()
	{
		// The no-argument form puts the source in test mode, so create() always returns the sample
		// row.
		super(SitechEnergyWeekBean.class);
		isTest = true;

		try
		{
			createList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * @see ReportSource#create(JasperReport)
	 */
	public JRDataSource create(JasperReport report) throws JRException
	{
		// A failure in createList() is only printed. The list it had already reset is still
		// wrapped, so the report then gets an empty data source.
		if(isTest)
			createTestList();
		else
			try
			{
				createList();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);

		return ret;
	}

	public void createTestList()
	{
		// A single hard-coded row with sample strings that are not passed through FOFormat.
		list = new ArrayList<SitechEnergyWeekBean>();
		SitechEnergyWeekBean p = null;

		p = new SitechEnergyWeekBean();
		p.setName("Kanal 1");
		p.setConsumptionSum("1111111,11");
		p.setConsumptionMoSa("222222,22");
		p.setConsumptionSaSa("3333333.333");
		p.setConsumptionSaSo("4444444,444");
		p.setCostPerUnit("0,14");
		p.setPowerUnit("kW");
		p.setSumCo2("22222,22");
		p.setCostSum("999,99");
		p.setUnit("kWh");
		list.add(p);

	}

	/**
	 * @throws Exception
	 */
	public void createList() throws Exception
	{
		list = new ArrayList<SitechEnergyWeekBean>();

		SitechEnergyWeekBean p = null;

		// Datenbankobjekt zur weiteren Bearbeitung
		Contract contract = null;
		// All the sums stay 0 unless a contract relation is found, and in that case no bean is
		// built.
		double consumptionSum = 0;
		double consumptionMoSa = 0;
		double consumptionSaSa = 0;
		double consumptionSaSo = 0;
		double costPerUnit = 0;
		double sum = 0;
		double sumCo2 = 0;

		boolean ok = false;

		// hilfsvariablen fuer Calendar
		Calendar c = Calendar.getInstance();

		// beginn- bzw. endzeit je Teiler ermitteln
		long fromMoSa = from;
		// Worked example: if from is Monday 00:00, Mon–Sat ends Saturday 00:00, the next window
		// runs to Saturday 12:00, and the last ends Sunday 12:00. Calendar.add keeps the
		// wall-clock time across daylight-saving changes, so the windows track local time rather
		// than fixed millisecond spans.
		c.setTimeInMillis(fromMoSa);
		c.add(Calendar.DAY_OF_YEAR, 5);
		long tillMoSa = c.getTimeInMillis();

		long fromSaSa = tillMoSa;
		c.setTimeInMillis(fromSaSa);
		c.add(Calendar.HOUR_OF_DAY, 12);
		long tillSaSa = c.getTimeInMillis();

		long fromSaSo = tillSaSa;
		c.setTimeInMillis(fromSaSo);
		c.add(Calendar.DAY_OF_YEAR, 1);
		long tillSaSo = c.getTimeInMillis();

		// The total window is forced to from plus 6 days 12 hours, whatever till the constructor
		// received. The total therefore covers exactly the three sub-windows, and repeated calls
		// give the same range.
		till = tillSaSo;

		// Each branch uses only the first contract relation valid at from. The unit price is read
		// at from, while the CO2 factor is read at the current system time.
		if(object instanceof Channel)
		{
			Channel channel = (Channel) object;
			DBObjectList<ChannelContractRel> relList = channel.channelContractRels(from);

			if(relList.size() > 0)
			{
				ChannelContractRel rel = relList.get(0);

				contract = rel.getContract();
				contract.resetPrices();
				costPerUnit = contract.getPrice(1, from);

				consumptionSum = channel.getSum(from, till);
				consumptionMoSa = channel.getSum(fromMoSa, tillMoSa);
				consumptionSaSa = channel.getSum(fromSaSa, tillSaSa);
				consumptionSaSo = channel.getSum(fromSaSo, tillSaSo);

				// Cost is the unit price times total consumption, for example 0.14 × 1000 = 140.
				sum = costPerUnit * consumptionSum;
				sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
				ok = true;
			}

		}
		else if(object instanceof MeasurePos)
		{
			MeasurePos measurePos = (MeasurePos) object;
			DBObjectList<MPContractRel> relList = measurePos.mpContractRels(from);

			if(relList.size() > 0)
			{
				MPContractRel rel = relList.get(0);

				contract = rel.getContract();
				contract.resetPrices();
				costPerUnit = contract.getPrice(1, from);

				consumptionSum = measurePos.getSum(from, till);
				consumptionMoSa = measurePos.getSum(fromMoSa, tillMoSa);
				consumptionSaSa = measurePos.getSum(fromSaSa, tillSaSa);
				consumptionSaSo = measurePos.getSum(fromSaSo, tillSaSo);

				sum = costPerUnit * consumptionSum;
				sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
				ok = true;
			}

		}
		else if(object instanceof StructureDataSource)
		{
			// The structure node is tried in a fixed order: measuring point, external measuring
			// point, channel, external channel. The first non-null one is used even if it has no
			// contract, and then the others are not tried.
			StructureDataSource structureDataSource = (StructureDataSource) object;

			if(structureDataSource.getMeasurePos() != null)
			{
				MeasurePos measurePos = structureDataSource.getMeasurePos();
				DBObjectList<MPContractRel> relList = measurePos.mpContractRels(from);

				if(relList.size() > 0)
				{
					MPContractRel rel = relList.get(0);

					contract = rel.getContract();
					costPerUnit = contract.getPrice(1, from);

					consumptionSum = measurePos.getSum(from, till);
					consumptionMoSa = measurePos.getSum(fromMoSa, tillMoSa);
					consumptionSaSa = measurePos.getSum(fromSaSa, tillSaSa);
					consumptionSaSo = measurePos.getSum(fromSaSo, tillSaSo);

					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}
			else if(structureDataSource.getExternMeasurePos() != null)
			{
				MeasurePos measurePos = structureDataSource.getExternMeasurePos();
				DBObjectList<MPContractRel> relList = measurePos.mpContractRels(from);

				if(relList.size() > 0)
				{
					MPContractRel rel = relList.get(0);

					contract = rel.getContract();
					costPerUnit = contract.getPrice(1, from);

					consumptionSum = measurePos.getSum(from, till);
					consumptionMoSa = measurePos.getSum(fromMoSa, tillMoSa);
					consumptionSaSa = measurePos.getSum(fromSaSa, tillSaSa);
					consumptionSaSo = measurePos.getSum(fromSaSo, tillSaSo);

					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}
			else if(structureDataSource.getChannel() != null)
			{
				Channel channel = structureDataSource.getChannel();
				DBObjectList<ChannelContractRel> relList = channel.channelContractRels(from);

				if(relList.size() > 0)
				{
					ChannelContractRel rel = relList.get(0);

					contract = rel.getContract();
					contract.resetPrices();
					costPerUnit = contract.getPrice(1, from);

					consumptionSum = channel.getSum(from, till);
					consumptionMoSa = channel.getSum(fromMoSa, tillMoSa);
					consumptionSaSa = channel.getSum(fromSaSa, tillSaSa);
					consumptionSaSo = channel.getSum(fromSaSo, tillSaSo);

					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}
			else if(structureDataSource.getExternChannel() != null)
			{
				Channel channel = structureDataSource.getExternChannel();
				DBObjectList<ChannelContractRel> relList = channel.channelContractRels(from);

				if(relList.size() > 0)
				{
					ChannelContractRel rel = relList.get(0);

					contract = rel.getContract();
					contract.resetPrices();
					costPerUnit = contract.getPrice(1, from);

					consumptionSum = channel.getSum(from, till);
					consumptionMoSa = channel.getSum(fromMoSa, tillMoSa);
					consumptionSaSa = channel.getSum(fromSaSa, tillSaSa);
					consumptionSaSo = channel.getSum(fromSaSo, tillSaSo);

					sum = costPerUnit * consumptionSum;
					sumCo2 = consumptionSum * contract.getCO2Factor(System.currentTimeMillis());
					ok = true;
				}
			}
		}

		// Every number is formatted with two decimals by FOFormat. The bean's units come from the
		// object, replacing the bean's defaults.
		if(ok)
		{
			p = new SitechEnergyWeekBean();
			p.setName(object.getName());
			p.setConsumptionSum(FOFormat.formatNumber(consumptionSum, 2));
			p.setConsumptionMoSa(FOFormat.formatNumber(consumptionMoSa, 2));
			p.setConsumptionSaSa(FOFormat.formatNumber(consumptionSaSa, 2));
			p.setConsumptionSaSo(FOFormat.formatNumber(consumptionSaSo, 2));
			p.setCostPerUnit(FOFormat.formatNumber(costPerUnit, 2));
			p.setCostSum(FOFormat.formatNumber(sum, 2));
			p.setPowerUnit(object.getPowerUnit());
			p.setSumCo2(FOFormat.formatNumber(sumCo2, 2));
			p.setUnit(object.getUnit());
			Debug.p("Verbrauch:  " + FOFormat.formatNumber(consumptionSum, 2));
			list.add(p);
		}
		else
		{
			// No row is added, so the report receives an empty collection for this object.
			Debug.println("No Contract for:" + object.getName() );
		}
	}

	/**
	 * Nothing to free in the JRDataSource
	 * 
	 * @see ReportSource#dispose(JRDataSource)
	 */
	public void dispose(JRDataSource dataSource) throws JRException
	{
	}

	/**
	 * Get the parameters wich are used by the report
	 * 
	 * @see ReportSource#getParams()
	 */
	@Override
	public Map<String, Object> getParams()
	{
		// Returns the stored map itself, so changes the caller makes to it are seen by the report.
		return params;
	}

	/**
	 * @param params The params to set.
	 */
	public void setParams(Map<String, Object> params)
	{
		this.params = params;
	}

	/**
	 * Liefert den Graph zum Objekt
	 * 
	 * @param object
	 * @param from
	 * @param till
	 * @return
	 */
	public BufferedImage getChart(TimeValueInterface object, long from, long till)
	{
		BufferedImage bufferedImage = null;
		// Independent of the bean list: it draws the object's time values for the given range with
		// the object's unit. The result is a fixed 913 × 444 image.
		TimeValueChart chart = new TimeValueChart(true, "", 2.0f);
		chart.addValues("", object, object.getUnit(), 1.0, object.timeValues(from, till));
		bufferedImage = chart.getChart(913, 444);

		return bufferedImage;
	}

}
