/*
 * Supplies a JasperReports data source of BarTemplateBean rows built from up to five channel lists
 * of time values, together with a parameter map and a bar chart image. The channel lists are set
 * through the setters, list1 first, because setList2 aligns the first two channels against each
 * other. create then merges the channels into rows by time, or in test mode generates synthetic
 * rows for the previous month. The period given at construction decides how each row's time and
 * label are derived.
 */
package frontoffice.Database.Reporting.BarTemplate;

import frontoffice.Database.Reporting.ReportSource;
import frontoffice.Gui.Analysis.BarChart.BarChart;
import frontoffice.Gui.Analysis.BarChart.BarChartDataSource;
import frontoffice.Util.FOFormat;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.image.BufferedImage;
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

public class BarTemplateSource extends ReportSource {
    
    /**
     * Rows handed to Jasper; replaced on each create call.
     */
    ArrayList<BarTemplateBean>  list = null;
    Map<String, Object> params = new HashMap<String, Object>();
    
    
    // Daten Kanaele
    ArrayList<TimeValue>  list1 = null;
    ArrayList<TimeValue>  list2 = null;
    ArrayList<TimeValue>  list3 = null;
    ArrayList<TimeValue>  list4 = null;
    ArrayList<TimeValue>  list5 = null;
    
    /**
     * The one-argument constructor always enables test mode.
     */
    boolean testMode = true;
    /**
     * Period in seconds passed to each new bean; 2592000 gives monthly labels.
     */
    int period = 86400;
    
    public BarTemplateSource(int period) {
        super(BarTemplateBean.class);
        this.period = period;
        testMode = true;
    }
    
    public BarTemplateSource(int period, boolean testMode) {
        super(BarTemplateBean.class);
        this.period = period;
        this.testMode = testMode;
    }
    
    public JRDataSource create(JasperReport report) throws JRException {
        if (testMode)
            createTestList();
        else {
            // If createList throws, list keeps the empty list created at its start, so the report
            // gets no rows; this happens, for instance, when list1 was never set.
            try {
                createList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JRDataSource ret = new JRBeanCollectionDataSource(list);
        return ret;
    }
    
    
    public void createTestList() {
        // Start at midnight on the first of the current month, then step back one month to the
        // first day of the previous month.
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.DAY_OF_MONTH, 1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        
        int curMonth = c1.get(Calendar.MONTH);
        
        c1.add(Calendar.MONTH, -1);
        
        list = new ArrayList<BarTemplateBean>();
        BarTemplateBean p = null;
        int i = 0;
        // alle Tage des Vormonats
        do {
            i++;
            // One bean per day of the previous month, until the month changes back to the current
            // one; the test values are i mod 10 and 2i mod 8, so day 4 gives 4 and 0.
            p = new BarTemplateBean(c1.getTimeInMillis(), (i % 10) + "", (( i * 2)% 8) + "" );
            list.add(p);
            
            c1.add(Calendar.DAY_OF_YEAR, 1);
        } while (c1.get(Calendar.MONTH) != curMonth);
        
        
        Map<String, Object> params = new HashMap<String, Object>();
        for (i = 1; i < 6; i++) {
            params.put("DeviceName" + i,  "Geraet" + i);
            params.put("ChannelName" + i,  "Kanal" + i + " (K" + i + ")");
        }
    }
    
    public void createList() throws Exception {
        // Rows are merged by getTimeInt of each value. Values from different channels at the same
        // key share one bean, and a later value at the same key in the same channel overwrites the
        // earlier one.
        HashMap<Integer, BarTemplateBean> map = new HashMap<Integer, BarTemplateBean>();
        
        list = new ArrayList<BarTemplateBean>();
        
        BarTemplateBean p = null;
        
        // list1 must be set; the other channels are optional and skipped when null.
        for (TimeValue v : list1) {
            p = map.get(v.getTimeInt());
            if (p == null) {
                // The first channel holding a time creates the bean, so its label follows the
                // period; channels without a value at that time leave their slot null.
                p = new BarTemplateBean(period, v.getTime());
                map.put(v.getTimeInt(), p);
            }
            
            // Values are formatted with two decimals before storage.
            p.setWert1("" + FOFormat.formatNumber(v.getValue(),2));
        }
        
        if (list2 != null) {
            for (TimeValue v : list2) {
                p = map.get(v.getTimeInt());
                if (p == null) {
                    p = new BarTemplateBean(period, v.getTime());
                    map.put(v.getTimeInt(), p);
                }
                p.setWert2("" + FOFormat.formatNumber(v.getValue(),2));
            }
        }
        
        if (list3 != null) {
            for (TimeValue v : list3) {
                p = map.get(v.getTimeInt());
                if (p == null) {
                    p = new BarTemplateBean(period, v.getTime());
                    map.put(v.getTimeInt(), p);
                }
                p.setWert3("" + FOFormat.formatNumber(v.getValue(),2));
            }
        }

        if (list4 != null) {
            for (TimeValue v : list4) {
                p = map.get(v.getTimeInt());
                if (p == null) {
                    p = new BarTemplateBean(period, v.getTime());
                    map.put(v.getTimeInt(), p);
                }
                p.setWert4("" + FOFormat.formatNumber(v.getValue(),2));
            }
        }
        
        if (list5 != null) {
            for (TimeValue v : list5) {
                p = map.get(v.getTimeInt());
                if (p == null) {
                    p = new BarTemplateBean(period, v.getTime());
                    map.put(v.getTimeInt(), p);
                }
                p.setWert5("" + FOFormat.formatNumber(v.getValue(),2));
            }
        }
        
        // HashMap order is arbitrary, so the rows are sorted by zeit afterwards.
        list = new ArrayList<BarTemplateBean>(map.values());
        sortByTime(list);
    }
    
    
    /**
     * Sorts in place by bean time, ascending; the method is static and synchronized on the class.
     */
    public static synchronized void sortByTime(ArrayList<BarTemplateBean> list) {
        Comparator<BarTemplateBean> myComparator = new Comparator<BarTemplateBean>() {
            @Override
            public int compare(BarTemplateBean o1, BarTemplateBean o2) {
                return o1.getZeit().compareTo(o2.getZeit());
            }
        };
        Collections.sort(list, myComparator);
    }
    
    
    /**
     * Nothing to release for a bean collection source.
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

    public ArrayList<TimeValue> getList1() {
        return list1;
    }

    public void setList1(ArrayList<TimeValue> list1) {
        this.list1 = list1;
    }

    public ArrayList<TimeValue> getList2() {
        return list2;
    }

    public void setList2(ArrayList<TimeValue> list2) {
        this.list2 = list2;
        
        // Messdaten auf selben Zeitstempel bringen
        // Notloesung: nur vom ersten und zweiten Kanal
        if (list1 == null || list2 == null) return;
        // Keys are round15Min of each value, so two times with the same rounded key count as
        // matching. Each time in list2 whose key is missing from list1 adds a 0.0 entry to list1
        // at list2's exact time. Both lists are changed in place, so the caller's list objects
        // gain these entries, and setList1 must come first or the early return skips the
        // alignment.
        HashMap<Long, TimeValue> map = new HashMap<Long, TimeValue>();

        // 1.
        
        for (TimeValue t1 : list1) {
            map.put(t1.round15Min(), t1);
        }
        
        for (TimeValue t2 : list2) {
            if (map.get(t2.round15Min()) == null) {
                // nicht drin, anschreiben
                list1.add(new TimeValue(t2.getTime(), 0.0));
            }
        }
        // Re-sorted after the additions so list1 is in time order again.
        TimeValue.sortByTime(list1);
        
        // 2.
        map.clear();
        // list1 now also holds the entries taken from list2, whose keys already exist in list2, so
        // this pass adds to list2 only the times missing from list1's own values.
        for (TimeValue t2 : list2) {
            map.put(t2.round15Min(), t2);
        }
        
        for (TimeValue t1 : list1) {
            if (map.get(t1.round15Min()) == null) {
                // nicht drin, anschreiben
                list2.add(new TimeValue(t1.getTime(), 0.0));
            }
        }
        TimeValue.sortByTime(list2);
    }


    public ArrayList<TimeValue> getList3() {
        return list3;
    }

    public void setList3(ArrayList<TimeValue> list3) {
        this.list3 = list3;
    }

    public ArrayList<TimeValue> getList4() {
        return list4;
    }

    public void setList4(ArrayList<TimeValue> list4) {
        this.list4 = list4;
    }

    public ArrayList<TimeValue> getList5() {
        return list5;
    }

    public void setList5(ArrayList<TimeValue> list5) {
        this.list5 = list5;
    }


    // Tests
    public static void main(String[] s) {
        try {
            // Runs the synthetic list generation for a daily period as a quick check.
            BarTemplateSource b = new BarTemplateSource(86400, true);
            b.createTestList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * The i-th entry of list names and describes channel i, so list must hold at least as many
     * entries as the highest channel set; a shorter list throws IndexOutOfBoundsException. Each
     * data source is labelled with the channel name plus its number, e.g. (K3).
     */
    public BufferedImage getBarChart(ArrayList<TimeValueInterface> list, long from, long till, int reportRange) {
        BufferedImage bufferedImage = null;
        BarChartDataSource barChartDataSource = null;
        BarChart barChart = new BarChart(null, 1, reportRange, from, till); 
        int pos = 0;
        TimeValueInterface t = null;
        
        // Data sources are added from channel 5 down to 1, each only when its list is set.
        if (getList5() != null) {
            pos = 5;
            t = list.get(pos - 1);
            barChartDataSource = new BarChartDataSource(t.getName() + " (K" + pos + 
                ")", t, from, till, getList5());
            
            barChart.addDataSource(barChartDataSource);
        }
        if (getList4() != null) {
            t = list.get(3);
            pos = 4;
            barChartDataSource = new BarChartDataSource(t.getName() + " (K" + pos + 
                ")", t, from, till, getList4());
            barChart.addDataSource(barChartDataSource);
        }
        if (getList3() != null) {
            t = list.get(2);
            pos = 3;
            barChartDataSource = new BarChartDataSource(t.getName() + " (K" + pos + 
                ")", t, from, till, getList3());
            barChart.addDataSource(barChartDataSource);
        }
        if (getList2() != null) {
            t = list.get(1);
            pos = 2;
            barChartDataSource = new BarChartDataSource(t.getName() + " (K" + pos + 
                ")", t, from, till, getList2());
            barChart.addDataSource(barChartDataSource);
        }
        if (getList1() != null) {
            t = list.get(0);
            pos = 1;
            barChartDataSource = new BarChartDataSource(t.getName() + " (K" + pos + 
                ")", t, from, till, getList1());
            barChart.addDataSource(barChartDataSource);
        } 
        
        // The chart is rendered at 550 by 318 pixels.
        bufferedImage = barChart.getChart(550, 318); 
        return bufferedImage;
    }
}
