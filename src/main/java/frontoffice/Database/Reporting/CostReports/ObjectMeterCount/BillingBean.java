/*
 * Holds one row of the meter-count billing report as display-ready strings. StructureSource fills
 * one bean per billing source, and the Jasper template reads it by property name through
 * JRBeanCollectionDataSource. No value is parsed or checked here; amounts, units and dates arrive
 * already formatted.
 */
package frontoffice.Database.Reporting.CostReports.ObjectMeterCount;

public class BillingBean {

	private String name = null;
	private String medium = null;
	private String preisHT = null;
	private String pricePerUnit = null;
	private String costHT = null;
	/**
	 * Consumption over the period with its unit appended. Unlike most other fields it starts as an
	 * empty string, so a row that never gets a value shows blank rather than null.
	 */
	private String valueHT = "";
	private String preisGesHT = null;
	private String preisGes = null;
	private String preisGesMWS = null;
	private String fromShort = null;
	private String tillShort = null;
	/**
	 * Total consumption of the whole medium; every bean of that medium carries the same text.
	 */
	private String sumValueHT = "";
	/**
	 * Both meter counts start empty and are only set when the billing source has a reading, so a
	 * missing reading prints nothing.
	 */
	private String meterCountStart = "";
	private String meterCountEnd = "";

	/**
	 * Only the row label is set here; every other value comes from the setters.
	 */
	public BillingBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getPreisHT() {
		return preisHT;
	}

	public void setPreisHT(String preisHT) {
		this.preisHT = preisHT;
	}

	public String getCostHT() {
		return costHT;
	}

	public void setCostHT(String costHT) {
		this.costHT = costHT;
	}

	public String getValueHT() {
		return valueHT;
	}

	public void setValueHT(String valueHT) {
		this.valueHT = valueHT;
	}

	public String getPreisGes() {
		return preisGes;
	}

	public void setPreisGes(String preisGes) {
		this.preisGes = preisGes;
	}

	public String getPreisGesMWS() {
		return preisGesMWS;
	}

	public void setPreisGesMWS(String preisGesMWS) {
		this.preisGesMWS = preisGesMWS;
	}

	public String getFromShort() {
		return fromShort;
	}

	public void setFromShort(String fromShort) {
		this.fromShort = fromShort;
	}

	public String getTillShort() {
		return tillShort;
	}

	public void setTillShort(String tillShort) {
		this.tillShort = tillShort;
	}

	public String getSumValueHT() {
		return sumValueHT;
	}

	/**
	 * The parameter is named sumHT but it fills sumValueHT, the property the template reads as
	 * sumValueHT.
	 */
	public void setSumValueHT(String sumHT) {
		this.sumValueHT = sumHT;
	}

	public String getPreisGesHT() {
		return preisGesHT;
	}

	public void setPreisGesHT(String preisGesHT) {
		this.preisGesHT = preisGesHT;
	}

	public String getMeterCountStart() {
		return meterCountStart;
	}

	public void setMeterCountStart(String meterCountStart) {
		this.meterCountStart = meterCountStart;
	}

	public String getMeterCountEnd() {
		return meterCountEnd;
	}

	public void setMeterCountEnd(String meterCountEnd) {
		this.meterCountEnd = meterCountEnd;
	}

	public String getPricePerUnit() {
		return pricePerUnit;
	}

	/**
	 * createList builds this from the cost text and the medium unit; for example, cost "0,23 €"
	 * and unit "kWh" give "[0,23 €/kWh]".
	 */
	public void setPricePerUnit(String pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}

}
