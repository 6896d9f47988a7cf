/*
 * Holds one report row as ready-formatted text, one instance per billing source, read by the
 * JasperReports bean data source through its getters by property name. Apart from the numeric tax,
 * every field is a String, so AddressSource decides all formatting, units and currency signs
 * before the fill.
 */
package frontoffice.Database.Reporting.CostReports.AddressMBus;

public class BillingBean {
	
	private String name = null;
	private String medium = null;
	/**
	 * Unit prices and costs of the HT and NT tariffs as display text; they stay null until set.
	 */
	private String preisHT = null;
	private String preisNT = null;

	private String costHT = null;
	private String costNT = null;

	/**
	 * Values start as empty strings, unlike the prices and costs, which start null.
	 */
	private String valueHT = "";
	private String valueNT = "";
	
	/**
	 * Per-medium totals, identical on every row of one medium; preisGesMWS includes tax.
	 */
	private String preisGesHT = null;
	private String preisGesNT = null;
	private String preisGes = null;
	private String preisGesMWS = null;

	private String fromShort = null;
	private String tillShort = null;
	private String sumValueHT = "";
	private String sumValueNT = "";
	
	/**
	 * Left empty when the billing source has no meter reading.
	 */
	private String meterCountStart = "";
	private String meterCountEnd = "";
	
	String mwst = null;
	/**
	 * Numeric tax percentage matching mwst; AddressSource reads it back to compute the gross
	 * total, and 0.0 applies if it is never set.
	 */
	double mwstDouble = 0.0;
	
	

	/**
	 * The name is the only value required up front; all other fields are filled by setters
	 * afterwards.
	 */
	public BillingBean(String name) {
		super();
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

	public String getPreisNT() {
		return preisNT;
	}

	public void setPreisNT(String preisNT) {
		this.preisNT = preisNT;
	}

	public String getCostHT() {
		return costHT;
	}

	public void setCostHT(String costHT) {
		this.costHT = costHT;
	}

	public String getCostNT() {
		return costNT;
	}

	public void setCostNT(String costNT) {
		this.costNT = costNT;
	}

	public String getValueHT() {
		return valueHT;
	}

	public void setValueHT(String valueHT) {
		this.valueHT = valueHT;
	}

	public String getValueNT() {
		return valueNT;
	}

	public void setValueNT(String valueNT) {
		this.valueNT = valueNT;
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

	public void setSumValueHT(String sumHT) {
		this.sumValueHT = sumHT;
	}

	public String getSumValueNT() {
		return sumValueNT;
	}

	public void setSumValueNT(String sumNT) {
		this.sumValueNT = sumNT;
	}

	public String getMwst() {
		return mwst;
	}

	public void setMwst(String mwst) {
		this.mwst = mwst;
	}

	public String getPreisGesHT() {
		return preisGesHT;
	}

	public void setPreisGesHT(String preisGesHT) {
		this.preisGesHT = preisGesHT;
	}

	public String getPreisGesNT() {
		return preisGesNT;
	}

	public void setPreisGesNT(String preisGesNT) {
		this.preisGesNT = preisGesNT;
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

	public double getMwstDouble() {
		return mwstDouble;
	}

	public void setMwstDouble(double mwstDouble) {
		this.mwstDouble = mwstDouble;
	}
	
	

}
