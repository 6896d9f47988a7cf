/*
 * Holds a price pair, HT and NT, valid over a time span given in milliseconds. Getters, setters
 * and a formatted string expose it.
 */
package frontoffice.Database.Agreement;

import frontoffice.Database.Toolbox;

public class HTNTPrice {
	long fromTime = 0;
	long tillTime = 0;
	double valueHT = 0;
	double valueNT = 0;
	
	public HTNTPrice(long fromTime,long tillTime,double valueHT,double valueNT){
		this.fromTime = fromTime;
		this.tillTime = tillTime;
		this.valueHT = valueHT;
		this.valueNT = valueNT;
	}
	
	public long getValidFrom(){
		return fromTime;
	}

	public long getValidTill(){
		return tillTime;
	}

	public void setValidFrom(long fromTime){
		this.fromTime = fromTime;
	}

	public int getTimeInt(){
		// Milliseconds divided by 1000 give whole seconds; the int cast wraps once the count
		// exceeds 2147483647.
		return (int)(fromTime/1000);
	}
	
	public void setValidTill(long tillTime){
		this.tillTime = tillTime;
	}
	
	public void setValueHT(double valueHT){
		this.valueHT = valueHT;
	}

	public double getValueHT(){
		return valueHT;
	}
	
	public void setValueNT(double valueNT){
		this.valueNT = valueNT;
	}

	public double getValueNT(){
		return valueNT;
	}
	
	public String toString(){
		return Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss", fromTime)+" - "+Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss", tillTime)+" HT="+valueHT+" NT="+valueNT;
	}
}
