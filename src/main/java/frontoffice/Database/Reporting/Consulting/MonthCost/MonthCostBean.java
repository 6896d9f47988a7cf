/*
 * Holds one row of text cells as bean properties, with a getter and setter for each weekday from
 * montag to sonntag, plus the week number and a wochentage text. Every text starts as an empty
 * string rather than null, so a day that is never set reads back blank.
 */
package frontoffice.Database.Reporting.Consulting.MonthCost;

/**
 * One report row: a week of the month with the formatted cost of each weekday. A day without a
 * value stays an empty string.
 */
public class MonthCostBean
{
	/**
	 * Set at construction, but it can be changed later through setWeek.
	 */
	int week = 0;
	/**
	 * A text of its own, set separately from the seven day fields.
	 */
	String wochentage = "";
	String montag = "";
	String dienstag = "";
	String mittwoch = "";
	String donnerstag = "";
	String freitag = "";
	String samstag = "";
	String sonntag = "";
	
	public MonthCostBean(int week)
	{
		this.week = week;
	}
	
	public int getWeek()
	{
		return week;
	}
	
	public void setWeek(int week)
	{
		this.week = week;
	}
	
	public String getWochentage()
	{
		return wochentage;
	}
	
	public void setWochentage(String wochentage)
	{
		this.wochentage = wochentage;
	}
	
	public String getMontag()
	{
		return montag;
	}
	
	public void setMontag(String montag)
	{
		this.montag = montag;
	}
	
	public String getDienstag()
	{
		return dienstag;
	}
	
	public void setDienstag(String dienstag)
	{
		this.dienstag = dienstag;
	}
	
	public String getMittwoch()
	{
		return mittwoch;
	}
	
	public void setMittwoch(String mittwoch)
	{
		this.mittwoch = mittwoch;
	}
	
	public String getDonnerstag()
	{
		return donnerstag;
	}
	
	public void setDonnerstag(String donnerstag)
	{
		this.donnerstag = donnerstag;
	}
	
	public String getFreitag()
	{
		return freitag;
	}
	
	public void setFreitag(String freitag)
	{
		this.freitag = freitag;
	}
	
	public String getSamstag()
	{
		return samstag;
	}
	
	public void setSamstag(String samstag)
	{
		this.samstag = samstag;
	}
	
	public String getSonntag()
	{
		return sonntag;
	}
	
	public void setSonntag(String sonntag)
	{
		this.sonntag = sonntag;
	}
}
