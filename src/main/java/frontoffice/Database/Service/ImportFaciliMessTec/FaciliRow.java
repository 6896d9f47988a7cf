/*
 * Turns one parsed row of an imported meter file into a record of device fields and twelve monthly
 * values. The constructor stores the row and an optional base date, then init reads each column by
 * name with a running position index, tries a second lookup for two values, and decides validity.
 * Validity depends on getBaseYear, which derives a month-start date from the reading date or from
 * another date field when no base date was given. After construction, getMonthValues holds real
 * values only for valid rows and zeros otherwise.
 */
package frontoffice.Database.Service.ImportFaciliMessTec;

import frontoffice.Database.Debug;
import frontoffice.Database.Service.FileConverter.FileMapRow;
import frontoffice.Database.Toolbox;

import java.util.Calendar;
import java.util.Date;

public class FaciliRow {
	
	/**
	 * String fields default to empty and numbers to zero, so any field init never reaches, because
	 * it skipped its main block or stopped on an exception, keeps these values.
	 */
	String WgNr = "";
	String Device = "";
	String KFabNr454 = "";
	String KKundeNr201 = "";

	Date ZDat205 = null;
	String ZUhr606 = "";
	String KMed787 = "";

	double CVStVl211 = 0;
	double CVStL207 = 0;
	double CVK1h202 = 0;
	String KDimF786 = "";

	Date ZDatStVl214 = null;
	Date ZDatStL210 = null;
	String CBSStVl213 = "";
	String CBSStL209 = "";
	double CBS204 = 0;
	double ZDatSer788 = 0;

	double CVJan221 = 0;
	double CVFeb222 = 0;
	double CVMar223 = 0;
	double CVApr224 = 0;
	double CVMai225 = 0;
	double CVJun226 = 0;
	double CVJul227 = 0;
	double CVAug228 = 0;
	double CVSept229 = 0;
	double CVOkt230 = 0;
	double CVNov231 = 0;
	double CVDez232 = 0;

	String TSNRaum558 = "";
	String TSReRaum559 = "";
	String KGHWVol776 = "";
	String KNHWVol = "";
	String KGerEOrt780 = "";
	String KGrpNr781 = "";
	String KVorlZNr781 = "";

	String KPosVent479 = "";
	String KAnlTyp689 = "";
	String KImpWertZ790 = "";
	String KImpWertN790 = "";
	String KImpGebr791 = "";
	String KAdSubNr792 = "";
	String KSWInd452 = "";
	String KWgTyp483 = "";
	String SFehler450 = "";
	String KSpezial785 = "";
	String CHWVol475 = "";
	
	String Mietername = "";
	String Mieterinformation = "";
	/**
	 * Becomes true only at the very end of init's main block; it stays false when either number
	 * check fails, WgNr or Device is empty, or parsing throws.
	 */
	boolean valid = false;
	FileMapRow row = null;
	/**
	 * Taken from the row's file map; used in error messages and by getFileNameShort.
	 */
	String fileName = null;
	
	/**
	 * A non-null _baseYear is used as is, while null leaves getBaseYear to derive one during init;
	 * row and fileName are assigned first because init reads the row and its error message uses
	 * fileName.
	 */
	public FaciliRow(FileMapRow _row, Date _baseYear)
	{
		baseYear = _baseYear;
		row = _row;
		fileName = row.getFileMap().getFileName();
		init();
	}
	
	
	public void init()
	{
		try
		{
			// i goes along with each column name and advances once per lookup, so the positions
			// follow the order of the reads below.
			int i = 0;
			WgNr = row.getInteger("WgNr",i++)+"";
			Device = row.getInteger("Device",i++)+"";
			Mietername = row.getString("Mietername");
			Mieterinformation = row.getString("Mieterinformation")+"";
			
			long lKFabNr454 =  row.getLongNotNull("KFabNr454",i++);
			long lKKundeNr201 =  row.getLongNotNull("KKundeNr201",i++);
			
			// Everything up to the validity decision runs only when both numbers are positive;
			// otherwise the remaining fields keep their defaults and the row stays invalid.
			if (lKFabNr454 > 0 && lKKundeNr201 > 0)
			{
				KFabNr454 = lKFabNr454+"";
				KKundeNr201 = lKKundeNr201+"";


			ZDat205 = row.getDate("ZDat205",i++,"dd.MM.yyyy");
			ZUhr606 = row.getString("ZUhr606",i++);
			KMed787 = row.getInteger("KMed787",i++)+"";

			CVStVl211 = row.getDouble("CVStVl211",i++);
			// A stored zero triggers a second lookup through getDoubleFind with a shorter key;
			// that lookup consumes an extra index, so every later position shifts by one only when
			// it runs, and the same holds for CVK1h202 below.
			if (CVStVl211 == 0)
				CVStVl211 = row.getDoubleFind("CVStV",i++);
			CVStL207 = row.getDouble("CVStL207",i++);
			CVK1h202 = row.getDouble("CVK1h202",i++);
			if (CVK1h202 == 0)
				CVK1h202 = row.getDoubleFind("CVK1h",i++);
			KDimF786 = row.getString("KDimF786",i++);

			ZDatStVl214 = row.getDate("ZDatStVl214",i++,"dd.MM.yyyy");
			ZDatStL210 = row.getDate("ZDatStL210",i++,"dd.MM.yyyy");
			CBSStVl213 = row.getString("CBSStVl213",i++);
			CBSStL209 = row.getString("CBSStL209",i++);
			CBS204 = row.getDouble("CBS204",i++);
			ZDatSer788 = row.getDouble("ZDatSer788",i++);

			// relevant für Verbrauchsbestimmung
		 	CVJan221 = row.getDouble("CVJan221",i++);
			CVFeb222 = row.getDouble("CVFeb222",i++);
			CVMar223 = row.getDouble("CVMar223",i++);
			CVApr224 = row.getDouble("CVApr224",i++);
			CVMai225 = row.getDouble("CVMai225",i++);
			CVJun226 = row.getDouble("CVJun226",i++);
			CVJul227 = row.getDouble("CVJul227",i++);
			CVAug228 = row.getDouble("CVAug228",i++);
			CVSept229 = row.getDouble("CVSept229",i++);
			CVOkt230 = row.getDouble("CVOkt230",i++);
			CVNov231 = row.getDouble("CVNov231",i++);
			CVDez232 = row.getDouble("CVDez232",i++);
			
			// weitere Daten
			this.TSNRaum558 = row.getString("TSNRaum558",i++);
			this.TSReRaum559 = row.getString("TSReRaum559",i++);
			this.KGHWVol776 = row.getString("KGHWVol776",i++);
			this.KNHWVol = row.getString("KNHWVol",i++);
			this.KGerEOrt780 = row.getString("KGerEOrt780",i++);
			this.KGrpNr781 = row.getString("KGrpNr781",i++);
			this.KVorlZNr781 = row.getString("KVorlZNr781",i++);

			this.KPosVent479 = row.getString("KPosVent479",i++);
			this.KAnlTyp689 = row.getString("KAnlTyp689",i++);
			this.KImpWertZ790 = row.getString("KImpWertZ790",i++);
			this.KImpWertN790 = row.getString("KImpWertN790",i++);
			this.KImpGebr791 = row.getString("KImpGebr791",i++);
			this.KAdSubNr792 = row.getString("KAdSubNr792",i++);
			this.KSWInd452 = row.getString("KSWInd452",i++);
			this.KWgTyp483 = row.getString("KWgTyp483",i++);
			this.SFehler450 = row.getString("SFehler450",i++);
			this.KSpezial785 = row.getString("KSpezial785",i++);
			this.CHWVol475 = row.getString("CHWVol475",i++);
			// This call may compute and cache the base date; it must exceed the millisecond value
			// 1000000000, and both WgNr and Device must be non-empty.
			if (getBaseYear().getTime() > 1000000000 && WgNr.length() > 0 && Device.length() > 0)	
			{
				valid = true;
				
				// January goes to index 0 through December at index 11.
				monthValues[0] = CVJan221;
				monthValues[1] = CVFeb222;
				monthValues[2] = CVMar223;
				monthValues[3] = CVApr224;
				monthValues[4] = CVMai225;
				monthValues[5] = CVJun226;
				monthValues[6] = CVJul227;
				monthValues[7] = CVAug228;
				monthValues[8] = CVSept229;
				monthValues[9] = CVOkt230;
				monthValues[10] = CVNov231;
				monthValues[11] = CVDez232;
			}
			}
				
		}
		catch(Exception e)
		{
			// Any exception, including one from getBaseYear, lands here: fields read so far stay
			// set, valid stays false, and the log names the file and row index.
			Debug.println("Error FileName:"+fileName+" Row:"+row.getIndex()+" "+e.getMessage());
		}
	}


	public boolean isValid() {
		return valid;
	}


	/**
	 * Overrides init's decision; a row set valid this way may still have an all-zero monthValues.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}


	/**
	 * Shows only WgNr, Device and the first five months, January to May.
	 */
	@Override
	public String toString() {
		
		
		String ret = WgNr+" "+Device +" "+ CVJan221+" "+CVFeb222+" "+CVMar223+" "+CVApr224+" "+CVMai225;
		return ret;
	}


	public String getWgNr() {
		return WgNr;
	}


	public void setWgNr(String wgNr) {
		WgNr = wgNr;
	}


	public String getKKundeNr201() {
		return KKundeNr201;
	}


	public void setKKundeNr201(String kKundeNr201) {
		KKundeNr201 = kKundeNr201;
	}


	public Date getZDat205() {
		return ZDat205;
	}


	public void setZDat205(Date zDat205) {
		ZDat205 = zDat205;
	}


	public String getZUhr606() {
		return ZUhr606;
	}


	public void setZUhr606(String zUhr606) {
		ZUhr606 = zUhr606;
	}


	public String getKMed787() {
		return KMed787;
	}


	public void setKMed787(String kMed787) {
		KMed787 = kMed787;
	}


	public Date getZDatStVl214() {
		return ZDatStVl214;
	}


	/**
	 * Computes baseYear once and caches it through setBaseYear; a base passed to the constructor
	 * skips this.
	 */
	public Date getBaseYear() {
		if (baseYear == null)
		{
			Calendar c = Calendar.getInstance();
			Calendar min = Toolbox.getCalendar(2000,1,1);
			// A reading date later than the Toolbox 2000 cutoff is used directly. For example, a
			// reading on the 15th at 10:30:45.250 becomes the 1st of that month at 10:30:00.000,
			// because only day, second and millisecond are reset while hour and minute stay.
			if (ZDat205 != null && ZDat205.getTime() > min.getTimeInMillis())
			{
				c.setTime(ZDat205);
				c.set(Calendar.MILLISECOND,0);
				c.set(Calendar.SECOND,0);
				c.set(Calendar.DAY_OF_MONTH,1);
				setBaseYear(c.getTime());
			}
			else
			{
				// Otherwise ZDatStL210 plus one year is used; if it is null, Calendar.setTime
				// throws a NullPointerException, which init catches and logs.
				c.setTime(ZDatStL210);
				c.add(Calendar.YEAR,1);
				c.set(Calendar.MILLISECOND,0);
				c.set(Calendar.SECOND,0);
				c.set(Calendar.DAY_OF_MONTH,1);
				setBaseYear(c.getTime());
			}
		}
		return baseYear;
	}
	/**
	 * The field initializer runs before the constructor body, so the constructor's assignment is
	 * not overwritten.
	 */
	Date baseYear = null;
	
	
	public void setBaseYear(Date baseYear) {
		this.baseYear = baseYear;
	}


	public Date getZDatStL210() {
		return ZDatStL210;
	}


	public double getZDatSer788() {
		return ZDatSer788;
	}


	public String getTSNRaum558() {
		return TSNRaum558;
	}


	public void setTSNRaum558(String tSNRaum558) {
		TSNRaum558 = tSNRaum558;
	}


	public String getTSReRaum559() {
		return TSReRaum559;
	}


	public void setTSReRaum559(String tSReRaum559) {
		TSReRaum559 = tSReRaum559;
	}




	public String getKNHWVol() {
		return KNHWVol;
	}


	public void setKNHWVol(String kNHWVol) {
		KNHWVol = kNHWVol;
	}


	public String getKVorlZNr781() {
		return KVorlZNr781;
	}


	public void setKVorlZNr781(String kVorlZNr781) {
		KVorlZNr781 = kVorlZNr781;
	}


	public String getKPosVent479() {
		return KPosVent479;
	}


	public void setKPosVent479(String kPosVent479) {
		KPosVent479 = kPosVent479;
	}




	public String getKImpWertZ790() {
		return KImpWertZ790;
	}


	public void setKImpWertZ790(String kImpWertZ790) {
		KImpWertZ790 = kImpWertZ790;
	}


	public String getKImpWertN790() {
		return KImpWertN790;
	}


	public void setKImpWertN790(String kImpWertN790) {
		KImpWertN790 = kImpWertN790;
	}




	public String getKSWInd452() {
		return KSWInd452;
	}


	public void setKSWInd452(String kSWInd452) {
		KSWInd452 = kSWInd452;
	}


	public String getKWgTyp483() {
		return KWgTyp483;
	}


	public void setKWgTyp483(String kWgTyp483) {
		KWgTyp483 = kWgTyp483;
	}


	public String getSFehler450() {
		return SFehler450;
	}


	public void setSFehler450(String sFehler450) {
		SFehler450 = sFehler450;
	}


	public String getKSpezial785() {
		return KSpezial785;
	}


	public void setKSpezial785(String kSpezial785) {
		KSpezial785 = kSpezial785;
	}


	public String getDevice() {
		return Device;
	}


	public void setDevice(String device) {
		Device = device;
	}


	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Drops the extension when the last dot is not the first character, then cuts the first eight
	 * characters and trims: "ABCDEFGH Name.csv" becomes "ABCDEFGH Name", then " Name", then
	 * "Name". A name with fewer than eight characters left throws StringIndexOutOfBoundsException.
	 */
	public String getFileNameShort() {
		String f = fileName;
		int pos = f.lastIndexOf(".");
		if (pos > 0)
		{
			f = f.substring(0,pos);
		}
		f = f.substring(8).trim();
		return f;
	}


	public String getKFabNr454() {
		return KFabNr454;
	}


	public void setKFabNr454(String kFabNr454) {
		KFabNr454 = kFabNr454;
	}


	public String getKDimF786() {
		return KDimF786;
	}


	public void setKDimF786(String kDimF786) {
		KDimF786 = kDimF786;
	}

	/**
	 * Stays all zero unless init reaches its validity block or setMonthValues replaces it.
	 */
	double monthValues[] = new double[12];
	
	
	/**
	 * Returns the array itself, so changes made by a caller alter this row's values.
	 */
	public double[] getMonthValues() {
		return monthValues;
	}


	/**
	 * Stores the given reference without checking its length.
	 */
	public void setMonthValues(double[] monthValues) {
		this.monthValues = monthValues;
	}


	public String getMietername() {
		return Mietername;
	}


	public void setMietername(String mietername) {
		Mietername = mietername;
	}


	public String getMieterinformation() {
		return Mieterinformation;
	}


	public void setMieterinformation(String mieterinformation) {
		Mieterinformation = mieterinformation;
	}


	public double getCVK1h202() {
		return CVK1h202;
	}


	public void setCVK1h202(double cVK1h202) {
		CVK1h202 = cVK1h202;
	}


	public double getCVStVl211() {
		return CVStVl211;
	}


	public void setCVStVl211(double cVStVl211) {
		CVStVl211 = cVStVl211;
	}


	public double getCBS204() {
		return CBS204;
	}

	public double getCVStL207() {
		return CVStL207;
	}
}
