/*
 * Holds one computed consumption for a from..till span. It is tied either to a channel or to a
 * measuring point, depending on the constructor used, and the data sets the value came from are
 * attached afterwards through the setters.
 */
package frontoffice.Util;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelDataSet;
import frontoffice.Database.Measure.MeasurePos;

/**
 * The consumption of one channel or measuring point from..till: for a meter channel the difference
 * of the readings in fromChannelDataSet and tillChannelDataSet, otherwise the sum.
 */
public class MeterCountValue {

	public Channel channel=null;
	public MeasurePos measurePos=null;
	public long from=0;
	public long till=0;
	public double value=0d;
	public ChannelDataSet fromChannelDataSet=null;
	public ChannelDataSet tillChannelDataSet=null;


	/**
	 * Leaves measurePos null, so a channel value can be told from a measuring-point value by which
	 * of the two fields is set.
	 */
	public MeterCountValue(Channel channel,long from,long till,double value) {
		super();
		this.channel=channel;
		this.from=from;
		this.till=till;
		this.value=value;
	}

	public MeterCountValue(MeasurePos measurePos,long from,long till,double value) {
		super();
		this.measurePos=measurePos;
		this.from=from;
		this.till=till;
		this.value=value;
	}

	/**
	 * Both data sets stay null until their setters are called.
	 */
	public void setFromChannelDataSet(ChannelDataSet fromChannelDataSet) {
		this.fromChannelDataSet = fromChannelDataSet;
	}

	public void setTillChannelDataSet(ChannelDataSet tillChannelDataSet) {
		this.tillChannelDataSet = tillChannelDataSet;
	}

}
