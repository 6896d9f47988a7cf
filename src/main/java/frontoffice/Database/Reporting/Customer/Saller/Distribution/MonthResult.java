package frontoffice.Database.Reporting.Customer.Saller.Distribution;

/**
 * TimeValueInterface (zB. MessPunkt) <br>
 * MonthValue: Wert des Messortes für diesen Monat<br>
 * CalcValue: berechneter Anteil<br>
 * Messort A 20% = 20.000 kW von 100.000 * Gesamtwert<br>
 */
public class MonthResult  {
	
	/**
	 * monthValue is the raw value of the position. calcValue stays 0 until MonthRow.calc sets it.
	 * Example: 20,000 of 100,000 with a main value of 50,000 gives 10,000.
	 */
	double monthValue = 0.0;
	double calcValue = 0.0;
	
	public MonthResult(double monthValue) {		
		this.monthValue = monthValue;
	}
	public double getMonthValue() {
		return monthValue;
	}
	public void setMonthValue(double monthValue) {
		this.monthValue = monthValue;
	}
	public double getCalcValue() {
		return calcValue;
	}
	public void setCalcValue(double calcValue) {
		this.calcValue = calcValue;
	}
	
}
