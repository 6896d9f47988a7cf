/*
 * Draws a step chart that compares one calendar year's values with the year before, both taken
 * from a TimeValueInterface source. The constructor fetches both years and moves last year's
 * timestamps forward one year, so both series share one time axis. createChart then builds the
 * plot and calls addValues, which adds the current year as series 0 and, when last year has data,
 * calls addLastYearValues for series 1; checkTime then fixes the date axis to the span of both
 * lists. A mouse click later runs updateCross, which labels the crosshair point and reports its
 * time to an optional TimeChangeListener.
 */
package frontoffice.Database.Reporting.Benchmark.TopConsumptionYear;

import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Toolbox;
import frontoffice.Gui.Tools.TimeChangeListener;
import frontoffice.Util.FOFormat;
import frontoffice.Util.MediumColor;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class TCYChart extends JPanel implements ChartMouseListener{

	int NO_SUCH_PAGE=1;
	int PAGE_EXISTS=0;
	/**
	 * Value pointer from the last click; updateCross removes it before it adds the next one.
	 */
	XYPointerAnnotation annotation1=null;
	XYPointerAnnotation annotation2=null;
	private static final long serialVersionUID = -3858274809953145386L;
	JFreeChart jfreechart = null;
	XYPlot xyplot=null;
	TimeSeriesCollection timeSeriesCollection = null;
	int coloredLineNumber = 0;
	XYItemRenderer renderer=null;
	BorderLayout borderLayout1 = new BorderLayout();
	long firstDate = 0;
	String unit = null;
	ChartPanel chartpanel=null;
	/**
	 * Current-year values exactly as fetched and never shifted; updateCross searches them by time.
	 */
	ArrayList<TimeValue> valueList = null;
	Medium medium = null;
	MediumColor mediumColor = null;
	/**
	 * Sampling period in milliseconds.
	 */
	long period = 0;
	TimeChangeListener timeChangeListener = null; 
	/**
	 * Current-year copies after hole filling and time shift, plus one trailing point; checkTime
	 * reads its first and last entries.
	 */
	ArrayList<TimeValue> myValueList = null;
	/**
	 * Previous-year values, moved forward one year by the constructor and moved again in place by
	 * addLastYearValues.
	 */
	ArrayList<TimeValue> lastYearValueList = null;
	ArrayList<TimeValue> myProgValueList = null;
	double valueCount=0;
	double sumValue=0;
	/**
	 * Holds only the current-year series, because addLastYearValues uses a local variable of the
	 * same name; updateCross looks up data points in it.
	 */
	TimeSeries timeseries=null;
	String lableVorjahr="";
	String lableAktuellesJahr="";
	Font font = new Font("Arial", Font.BOLD, 12);

	public TCYChart(TimeValueInterface valueSource, long reportFrom) {
		mediumColor = new MediumColor();
		// The Calendar is reset to midnight on 1 January of the year before reportFrom; e.g.
		// reportFrom in year Y gives a last-year window from 1 Jan Y-1 to 1 Jan Y and a current
		// window from 1 Jan Y to 1 Jan Y+1.
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(reportFrom);
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set( Calendar.HOUR_OF_DAY, 0 );
		c.set( Calendar.MINUTE, 0 );
		c.set( Calendar.SECOND, 0 );
		c.set( Calendar.MILLISECOND, 0 );
		long from=c.getTimeInMillis();
		lableVorjahr="Jahr "+c.get(Calendar.YEAR);
		c.add(Calendar.YEAR, 1);
		long till=c.getTimeInMillis();
		lastYearValueList=valueSource.timeValues(from, till);
		Debug.p("From:"+Toolbox.getTimeString(from)+" Till:"+Toolbox.getTimeString(till)+" lastYearValueList:"+lastYearValueList.size());
		from=till;
		lableAktuellesJahr="Jahr "+c.get(Calendar.YEAR);
		c.add(Calendar.YEAR, 1);
		till=c.getTimeInMillis();
		valueList=valueSource.timeValues(from,till);
		Debug.p("From:"+Toolbox.getTimeString(from)+" Till:"+Toolbox.getTimeString(till)+" valueList:"+valueList.size());
		// shift last year's values onto the current year for comparison
		for (Iterator<TimeValue> it=lastYearValueList.iterator();it.hasNext();){
			// The TimeValue objects are changed in place, so lastYearValueList itself now holds
			// current-year times.
			TimeValue t=it.next();
			c.setTimeInMillis(t.getTime());
			c.add(Calendar.YEAR, 1);
			t.setTime( c.getTimeInMillis());
		}
		medium=valueSource.getMedium();
	    unit=medium.getPowerUnit();
	    // addValues turns this back into seconds for MeasurePos; when it is zero or negative, the
	    // time shift there is skipped.
	    period=valueSource.getPeriod()*1000; // zu msec konvertieren
	    setLayout(borderLayout1);
		// Must run before the ChartPanel is built, since it creates jfreechart.
		createChart();
		chartpanel=new ChartPanel(jfreechart, false);
		chartpanel.setPreferredSize(new java.awt.Dimension(500, 300));
		chartpanel.setMouseZoomable(true, true);
		chartpanel.addChartMouseListener( this );
		add(chartpanel, BorderLayout.CENTER);
	}

	/**
	 * @return timeChangeListener
	 */
	public TimeChangeListener getTimeChangeListener() {
		return timeChangeListener;
	}

	/**
	 * @param timeChangeListener
	 */
	public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
		this.timeChangeListener = timeChangeListener;
	}

	/**
	 * The "Vergleich" title is replaced by checkTime with the date range when both bounds are
	 * above zero. The step renderer draws each value as a flat line until the next timestamp.
	 */
	private void createChart() {
		timeSeriesCollection = new TimeSeriesCollection();
		jfreechart = ChartFactory.createTimeSeriesChart("","Zeit",unit,timeSeriesCollection,true,true,false);
		
		jfreechart.setTitle("Vergleich");
		Font titleFont = new Font("Arial", Font.BOLD, 14);
		jfreechart.setTitle(new TextTitle("Vergleich", titleFont));
		jfreechart.setBackgroundPaint(Color.white);
		xyplot=(XYPlot)jfreechart.getPlot();
		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.black);
		xyplot.setRangeGridlinePaint(Color.black);
		xyplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyplot.setDomainCrosshairVisible(true);
		xyplot.setRangeCrosshairVisible(true);
		xyplot.setRangeZeroBaselineVisible(true);
		XYStepRenderer renderer = new XYStepRenderer();
        xyplot.setRenderer(renderer);
        
		jfreechart.getLegend().setItemFont(titleFont);
		((NumberAxis)xyplot.getRangeAxis()).setAutoRangeIncludesZero(true);
		xyplot.getDomainAxis().setLabelFont(font);
		xyplot.getRangeAxis().setLabelFont( font );
		xyplot.getRangeAxis().setTickLabelFont(font);
		xyplot.getRangeAxis().setTickLabelPaint(Color.black);
		xyplot.getDomainAxis().setTickLabelFont(font);
		xyplot.getDomainAxis().setTickLabelPaint(Color.black);
		jfreechart.getLegend().setItemFont(font);
		jfreechart.getLegend().setItemPaint(Color.black);
		addValues();
		checkTime();
	}

	/**
	 * Recomputes the average fields from every current-year value and marks each copy as a
	 * non-hole before fillHoleValues runs.
	 */
	public void addValues() {
		myValueList= new ArrayList<TimeValue>();
		int myPeriod=0;
		sumValue=0;
		valueCount=0;
		for (Iterator<TimeValue> itv=valueList.iterator();itv.hasNext();){
			TimeValue t=itv.next();
			sumValue+=t.getValue();
			valueCount++;
			myValueList.add(new TimeValue(t.getTime(), t.getValue(),false));
		}
		// myPeriod is still 0 at this point, so fillHoleValues receives zero, not the source
		// period.
		myValueList=TimeValue.fillHoleValues(myValueList, myPeriod);
		// Each timestamp is moved by MeasurePos.stepTimeBack with the period in seconds. One extra
		// point, one MeasurePos.stepTime after the last point, repeats the last value, so the
		// final interval is also drawn as a step.
		if (period > 0 && myValueList.size() > 0){
			Calendar c=Calendar.getInstance();
			// Example: a 900 s source period is stored as 900000 ms and becomes 900 again here.
			myPeriod = (int)(period/1000);
			c.setTimeInMillis(myValueList.get(0).getTime());
			for (Iterator<TimeValue> it = myValueList.iterator();it.hasNext();){
				TimeValue t=it.next();
				c.setTimeInMillis(t.getTime());
				MeasurePos.stepTimeBack(myPeriod, c);
				t.setTime(c.getTimeInMillis());
			}
			c.setTimeInMillis(myValueList.get(myValueList.size()-1).getTime());
			MeasurePos.stepTime(myPeriod, c);
			myValueList.add(new TimeValue(c.getTimeInMillis(),myValueList.get(myValueList.size()-1).getValue()));
		}
		String avg="";
		if (valueCount>0){
			// Example: values 2, 4 and 6 give 12 / 3 = 4.00, which is appended to the legend label
			// with the unit. With no values, the label is the year alone.
			avg=" Ø "+FOFormat.formatNumber(sumValue/valueCount, 2)+" "+unit;
		}
        timeseries = new TimeSeries(lableAktuellesJahr+avg);
		for( Iterator i = myValueList.iterator(); i.hasNext(); ){
            TimeValue  timeValue = ( TimeValue ) i.next();
            try{
            	// Hole values are added with a null value, so the line shows a gap. addOrUpdate
            	// replaces an entry at the same millisecond instead of adding a second one, and an
            	// exception only drops that one point.
            	if (timeValue.isHoleValue){
            		timeseries.addOrUpdate(new FixedMillisecond(new Date(timeValue.getTime())), null);
            	}
            	else{
                    timeseries.addOrUpdate(new FixedMillisecond(new Date(timeValue.getTime())),timeValue.getValue());
            	}
            } 
            catch( Exception ex ){ 
				ex.printStackTrace();
			} ;
		}
		timeseries.setDomainDescription( lableAktuellesJahr );
		timeSeriesCollection.addSeries( timeseries );
		xyplot.getRenderer(0).setSeriesPaint(0, Color.RED);
		// myPeriod is passed on so that both series get the same time shift. It is 0 when period
		// is not positive or the current year is empty.
		if (lastYearValueList!=null && lastYearValueList.size()>0 ) addLastYearValues(myPeriod);
	}

	/**
	 * The local sumValue, valueCount and timeseries hide the fields, so the field keeps the
	 * current-year series. Unlike addValues, this method leaves hole values out of the average and
	 * fills no holes.
	 */
	public void addLastYearValues(int period) {
		myProgValueList=new ArrayList<TimeValue>();
		TimeSeries timeseries = null;
		double sumValue=0;
		double valueCount=0;
		Calendar c=Calendar.getInstance();
		if (myValueList.size()>0) c.setTimeInMillis(myValueList.get(0).getTime());
		for (Iterator<TimeValue> itv=lastYearValueList.iterator();itv.hasNext();){
			TimeValue t=itv.next();
				if (! t.isHoleValue){
					sumValue+=t.getValue();
					valueCount++;
				}
				// Each object from lastYearValueList is shifted in place and then added to
				// myProgValueList, so both lists hold the same shifted objects.
				c.setTimeInMillis(t.getTime());
				MeasurePos.stepTimeBack(period, c);
				t.setTime(c.getTimeInMillis());
				myProgValueList.add(t);
		}
		String avg="";
		if (valueCount>0){
			avg=" Ø "+FOFormat.formatNumber(sumValue/valueCount, 2)+" "+unit;
		}
        timeseries = new TimeSeries(lableVorjahr+avg);
		for( Iterator i = myProgValueList.iterator(); i.hasNext(); ){
            TimeValue  timeValue = ( TimeValue ) i.next();
            try{
            	if (timeValue.isHoleValue){
            		timeseries.addOrUpdate(new FixedMillisecond(new Date(timeValue.getTime())), null);
            	}
            	else{
                    timeseries.addOrUpdate(new FixedMillisecond(new Date(timeValue.getTime())),timeValue.getValue());
            	}
            } 
            catch( Exception ex ){ 
            	ex.printStackTrace();
			} ;
		}
	
		timeSeriesCollection.addSeries( timeseries );
		// Series 0 is the current year in red and series 1 is the previous year in blue.
		xyplot.getRenderer(0).setSeriesPaint(1, Color.BLUE);
	}

	/**
	 * Renders the chart off-screen at the given pixel size, whatever the panel's size is.
	 */
	public BufferedImage getChart(int w, int h) {
		BufferedImage img=jfreechart.createBufferedImage(w, h);
		return img;
	}

	/**
	 * Saves the chart at the panel's current width and height. Any failure is rethrown with the
	 * file name in the message.
	 */
	public void store(String imageName) throws Exception {
		try {
			ChartUtils.saveChartAsJPEG(new File(imageName),jfreechart,getWidth(), getHeight());
		} catch (Exception ex) {
			throw new Exception("\nError: Image storing to '"+imageName+"' failed: "+ex.getMessage());
		}
	}

	/**
	 * Takes the first and last entries of each list as the earliest and latest times, so it relies
	 * on both lists being in time order.
	 */
	public void checkTime() {
		String s="";
		long min=0;
		long max=0;
		if (myValueList.size()>0){
			min=myValueList.get(0).getTime();
			max=myValueList.get(myValueList.size()-1).getTime();
		}
		if (myProgValueList!=null && myProgValueList.size()>0){
			long pmin=myProgValueList.get(0).getTime();
			long pmax=myProgValueList.get(myProgValueList.size()-1).getTime();
			if (pmin<min) min=pmin;
			if (pmax>max) max=pmax;
		}
		// With an empty current year, min stays 0 because no positive pmin is below it. The title
		// and axis are then left unchanged even if last year has values.
		if (min>0 && max>0){
			Date dMin=new Date(min);
			Date dMax=new Date(max);
			s=Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMin.getTime())+" - "+Toolbox.getTimeString("dd.MM.yyyy HH:mm", dMax.getTime());
			jfreechart.setTitle( new TextTitle(s,this.getFont()) );
			DateAxis axis= (DateAxis)xyplot.getDomainAxis(0);
			axis.setAutoRange(false);
			axis.setMinimumDate(dMin);
			axis.setMaximumDate(dMax);
		}	
	}
	
	public void print() {
		// Hands printing over to ChartPanel's print job.
		chartpanel.createChartPrintJob();
	}

	/* (non-Javadoc)
	 * @see org.jfree.chart.ChartMouseListener#chartMouseClicked(org.jfree.chart.ChartMouseEvent)
	 */
	public void chartMouseClicked(ChartMouseEvent event) {
		// wait until the plot has updated its crosshair values
		Thread t=new Thread("TVCMClicked") {
			public void run() {
		    	try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateCross();
		    }
		};
		// Each click starts its own thread, so rapid clicks each lead to a separate updateCross
		// call.
		t.start();
	}

	/**
	 * Builds v from the range crosshair value with two decimals and t from the domain crosshair
	 * time. It then swaps the previous annotations for a pointer showing v and a text showing t.
	 */
	public void updateCross() {
		String v="";
		String t=null;
		
		v+=FOFormat.formatNumber(xyplot.getRangeCrosshairValue(), 2);
		// Domain crosshair values at or below 100000000 are not read as a time, so t stays null
		// and neither the time text nor the listener call happens.
		if (xyplot.getDomainCrosshairValue()>100000000d){
			long time=(long)xyplot.getDomainCrosshairValue();
			TimeSeriesDataItem item=null;
			String tillT="";
			if (timeseries!=null){
				// An end time is added only when the crosshair lies exactly on a current-year
				// point. It comes from the first valueList entry more than 10000 ms later and less
				// than 4600000 ms away; e.g. crosshair 12:00 and next value 12:15 give
				// "12:00-12:15".
				item=timeseries.getDataItem(new FixedMillisecond(time));
				if (item!=null){
					TimeValue vx=null;
					for (Iterator<TimeValue> it=valueList.iterator();it.hasNext();){
						TimeValue tx = it.next();
						if (tx.getTime()>time+10000){
							vx=tx;
							break;
						}
					}
					if (vx!=null && vx.getTime()-time < 4600000L){
						tillT="-"+Toolbox.getTimeString("HH:mm", vx.getTime());
					}
				}
			}
			t=Toolbox.getTimeString("dd.MM.yyyy HH:mm", time)+tillT;
			if (timeChangeListener!=null){
				timeChangeListener.timeHasChanged(time);
			}
		}
		if (annotation!=null)xyplot.removeAnnotation(annotation);
		if (annotation1!=null)xyplot.removeAnnotation(annotation1);
		if (annotation2!=null)xyplot.removeAnnotation(annotation2);
		xyplot.setDomainCrosshairPaint(Color.red);
		xyplot.setRangeCrosshairPaint(Color.red);
		double dif=xyplot.getRangeAxis().getRange().getUpperBound()-xyplot.getRangeAxis().getRange().getLowerBound();
		double difLR=xyplot.getDomainAxis().getRange().getUpperBound()-xyplot.getDomainAxis().getRange().getLowerBound();
		// oben means above 80 % of the visible value span, and rechts means beyond 85 % of the
		// visible time span; e.g. range 0 to 100 with a crosshair at 85 gives oben.
		boolean oben=( xyplot.getRangeCrosshairValue()-xyplot.getRangeAxis().getRange().getLowerBound() )>( dif*0.8 );
		boolean rechts=( xyplot.getDomainCrosshairValue()-xyplot.getDomainAxis().getRange().getLowerBound() )>( difLR*0.85 );
		// Near the right edge, the angle is -5π/4 when high or -3π/4 when low, with a right text
		// anchor. Elsewhere, both cases use π/4 with a left anchor.
		if (oben){
			if (rechts){
				annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(),xyplot.getRangeCrosshairValue(), -Math.PI-Math.PI/4 );
				annotation1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
			}
			else{
				annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(),xyplot.getRangeCrosshairValue(), Math.PI/4);
				annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
			}
		}
		else{
			if (rechts){
				annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(),xyplot.getRangeCrosshairValue(), -Math.PI/2-Math.PI/4 );
				annotation1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
			}
			else{
				annotation1=new XYPointerAnnotation(v, xyplot.getDomainCrosshairValue(),xyplot.getRangeCrosshairValue(), Math.PI/4);
				annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
			}
		}
		annotation1.setPaint(Color.blue);
		annotation1.setArrowPaint(Color.blue);
		
		xyplot.addAnnotation(annotation1);
		
		if ( t != null){
			// y is the lower bound plus 5 % of the range's central value, not of its span; e.g.
			// range 0 to 200 gives 0 + 100 × 0.05 = 5. The anchor depends on which half of the
			// visible time span holds the crosshair.
			annotation=new XYTextAnnotation(t,xyplot.getDomainCrosshairValue(),xyplot.getRangeAxis().getRange().getLowerBound()+xyplot.getRangeAxis().getRange().getCentralValue()*0.05 );
			if (xyplot.getDomainCrosshairValue()>xyplot.getDomainAxis().getRange().getCentralValue()){
				annotation.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
			}
			else{
				annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
			}
			annotation.setPaint(Color.blue);
			xyplot.addAnnotation(annotation);
		}
	}
MouseEvent tr;
	/**
	 * Time text from the last click, kept so that updateCross can remove it before it draws the
	 * next one.
	 */
	XYTextAnnotation annotation=null;
	/* (non-Javadoc)
	 * @see org.jfree.chart.ChartMouseListener#chartMouseMoved(org.jfree.chart.ChartMouseEvent)
	 */
	public void chartMouseMoved(ChartMouseEvent event) {
	}

}
