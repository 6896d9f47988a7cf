/*
 * Builds the one-row data set for the energy report of a single metered object over a time range.
 * The main constructor stores the object and the range. Each call to create() then runs
 * createList(), which takes the first contract valid at the start of the range, multiplies
 * consumption by price, tax factor and CO2 factor, and formats the results into an
 * ObjectEnergyBean. The list is wrapped in a JRBeanCollectionDataSource. The no-argument
 * constructor selects test mode, in which create() returns a fixed sample row. The caller stores
 * fill parameters here and reads them back.
 */
package frontoffice.Database.Reporting.ObjectEnergie;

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
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ObjectEnergySource extends ReportSource {

    /**
     * Rebuilt on each create() call, and it holds at most one bean, so an empty list means no
     * contract was found or the calculation failed.
     */
    ArrayList<ObjectEnergyBean> list = null;
    /**
     * Not read by create(); ReportObjectEnergy sets the map and passes it back to
     * JasperFillManager.
     */
    Map<String, Object> params = new HashMap<String, Object>();
    Medium medium = null;
    /**
     * Decides in create() between the sample row and the real calculation; only the no-argument
     * constructor leaves it true.
     */
    boolean isTest = true;
    TimeValueInterface object = null;
    long from = 0;
    long till = 0;

    /**
     * The object must be non-null, because its medium is read here and its name and units are read
     * later.
     */
    public ObjectEnergySource(TimeValueInterface object, long from, long till) {
        super(ObjectEnergyBean.class);
        this.isTest = false;
        this.object = object;
        this.from = from;
        this.till = till;
        medium = object.getMedium();
    }

    public ObjectEnergySource() {
        super(ObjectEnergyBean.class);
        isTest = true;
        try {
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Errors from createList are printed and swallowed, so the returned data source may be empty
     * and the report is then filled with no rows.
     */
    public JRDataSource create(JasperReport report) throws JRException {
        if (isTest) {
            createTestList();
        } else {
            try {
                createList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JRBeanCollectionDataSource ret = new JRBeanCollectionDataSource(list);
        return ret;
    }


    /**
     * Sample values use comma decimals, matching the text the template receives in real runs.
     */
    public void createTestList() {
        list = new ArrayList<ObjectEnergyBean>();
        ObjectEnergyBean p = null;
        p = new ObjectEnergyBean();
        p.setName("Kanal 1");
        p.setConsumption("1111111,11");
        p.setCostPerUnit("0,14");
        p.setPowerUnit("kW");
        p.setSumCo2("22222,22");
        p.setSumme("333333,33");
        p.setSummeIncTax("4444444,44");
        p.setUnit("kWh");
        list.add(p);
    }

    /**
     * Picks a contract path by object type. Only the first relation valid at from is used. Worked
     * example: consumption 1000, price 0.14 gives sum 140; a tax factor of 1.19 gives 166.6; a CO2
     * factor of 0.5 gives CO2 500. Objects of any other type, and objects without a relation, add
     * no row.
     */
    public void createList() throws Exception {

        list = new ArrayList<ObjectEnergyBean>();
        ObjectEnergyBean p = null;

        Contract contract = null;
        double consumption = 0;
        double costPerUnit = 0;
        double sum = 0;
        double sumIncTax = 0;
        double sumCo2 = 0;
        boolean ok = false;
        if (object instanceof Channel) {
            Channel channel = (Channel) object;
            DBObjectList<ChannelContractRel> relList = channel.channelContractRels(from);
            if (relList.size() > 0) {
                ChannelContractRel rel = relList.get(0);
                contract = rel.getContract();
                contract.resetPrices();
                // The price is read at the start of the range, so a price change inside the range
                // does not affect the total.
                costPerUnit = contract.getPrice(1, from);
                consumption = channel.getSum(from, till);
                sum = costPerUnit * consumption;
                sumIncTax = sum * contract.getTaxFactorSum();
                // The CO2 factor is taken at the current time, not at from, unlike the price.
                sumCo2 = consumption * contract.getCO2Factor(System.currentTimeMillis());
                ok = true;
            }
        } else if (object instanceof MeasurePos) {
            MeasurePos measurePos = (MeasurePos) object;
            DBObjectList<MPContractRel> relList = measurePos.mpContractRels(from);
            if (relList.size() > 0) {
                MPContractRel rel = relList.get(0);
                contract = rel.getContract();
                contract.resetPrices();
                costPerUnit = contract.getPrice(1, from);
                consumption = measurePos.getSum(from, till);
                sum = costPerUnit * consumption;
                sumIncTax = sum * contract.getTaxFactorSum();
                sumCo2 = consumption * contract.getCO2Factor(System.currentTimeMillis());
                ok = true;
            }
        } else if (object instanceof StructureDataSource) {
            StructureDataSource structureDataSource = (StructureDataSource) object;
            if (structureDataSource.getMeasurePos() != null) {
                MeasurePos measurePos = structureDataSource.getMeasurePos();
                DBObjectList<MPContractRel> relList = measurePos.mpContractRels(from);
                if (relList.size() > 0) {
                    MPContractRel rel = relList.get(0);
                    contract = rel.getContract();
                    costPerUnit = contract.getPrice(1, from);
                    consumption = measurePos.getSum(from, till);
                    sum = costPerUnit * consumption;
                    sumIncTax = sum * contract.getTaxFactorSum();
                    sumCo2 = consumption * contract.getCO2Factor(System.currentTimeMillis());
                    ok = true;
                }
            } else if (structureDataSource.getChannel() != null) {
                Channel channel = structureDataSource.getChannel();
                DBObjectList<ChannelContractRel> relList = channel.channelContractRels(from);
                if (relList.size() > 0) {
                    ChannelContractRel rel = relList.get(0);
                    contract = rel.getContract();
                    contract.resetPrices();
                    costPerUnit = contract.getPrice(1, from);
                    consumption = channel.getSum(from, till);
                    sum = costPerUnit * consumption;
                    sumIncTax = sum * contract.getTaxFactorSum();
                    sumCo2 = consumption * contract.getCO2Factor(System.currentTimeMillis());
                    ok = true;
                }
            }
        }
        // A row exists only when a contract was found; otherwise the list stays empty and the
        // object name is logged.
        if (ok) {
            p = new ObjectEnergyBean();
            p.setName(object.getName());
            // All figures are rounded to two decimals when formatted and are stored only as text.
            p.setConsumption(FOFormat.formatNumber(consumption, 2));
            p.setCostPerUnit(FOFormat.formatNumber(costPerUnit, 2));
            p.setPowerUnit(object.getPowerUnit());
            p.setSumCo2(FOFormat.formatNumber(sumCo2, 2));
            p.setSumme(FOFormat.formatNumber(sum, 2));
            p.setSummeIncTax(FOFormat.formatNumber(sumIncTax, 2));
            p.setUnit(object.getUnit());
            Debug.p("Verbrauch:  " + FOFormat.formatNumber(consumption, 2));
            list.add(p);
        } else {
            Debug.println("No Contract for:" + object.getName());
        }
    }


    /**
     * Nothing to release, because the data source only wraps the in-memory list.
     */
    public void dispose(JRDataSource dataSource) throws JRException {

    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Uses only its arguments, not the instance state. It plots the object's time values between
     * from and till with scale 1.0 into a 913 by 444 image that the template shows as "bild".
     */
    public BufferedImage getChart(TimeValueInterface object, long from, long till) {
        TimeValueChart chart = new TimeValueChart(true, "");
        chart.addValues("", object, object.getUnit(), 1.0, object.timeValues(from, till));
        return chart.getChart(913, 444);
    }

}
