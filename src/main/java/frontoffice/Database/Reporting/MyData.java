package frontoffice.Database.Reporting;

import frontoffice.Database.Toolbox;

import java.util.Date;

/**
 * Holds one cell value. value always keeps a string form, but only the numeric field matching the
 * type is set; the others stay 0.
 */
public class MyData {

	public final static int TYPE_INT = 1;
	public final static int TYPE_LONG = 2;
	public final static int TYPE_DOUBLE = 3;
	public final static int TYPE_BOOLEAN = 4;
	public final static int TYPE_STRING = 5;
	public final static int TYPE_DATE = 6;
	
	/**
	 * value for all types
	 */
	String value = null;
	/**
	 * value for the int type
	 */
	int intValue = 0;
	/**
	 * value for the double type
	 */
	double doubleValue = 0.;	
	/**
	 * value for the long type
	 */
	long longValue = 0l;
	/**
	 * value for the date type
	 */
	long time = 0l;
	/**
	 * type of the object
	 */
	int type = 0;

	/**
	 * number format to get the accuracy.
	 */
	java.text.NumberFormat nf = null;
	
	public MyData(int value){
		this.value = value +"";
		type = TYPE_INT;
		intValue = value;
	}

	/**
	 * Get the number format to format a double value with the given digits.
	 * @return
	 */
	public java.text.NumberFormat getNumberFormat(int digit){
	    // Created lazily and reused. The digit count is reset on every call, so one call's
	    // precision never carries over to the next.
	    if( nf == null ){
            nf = java.text.NumberFormat.getInstance();
            // With grouping off, 1234.5 formats as "1234.50" for digit 2, with no thousands
            // separator.
            nf.setGroupingUsed(false);
	    }
        nf.setMinimumFractionDigits(digit);
        nf.setMaximumFractionDigits(digit);
        return nf;
    }

	public MyData(long value){
		this.value = value +"";
		this.longValue = value;
		type = TYPE_LONG;
	}

	public MyData(double value){
		this.value = value + "";
		this.doubleValue = value;
		type = TYPE_DOUBLE;
	}

	public MyData(boolean value){
		this.value = value + "";
		type = TYPE_BOOLEAN;
	}

	public MyData(Date value){
		this.value = value.getTime() + "";
		this.time = value.getTime();	
		type = TYPE_DATE;
	}

	/**
	 * A null string is stored as "", so getValueString never returns null for this type.
	 */
	public MyData(String value){
		this.value = value;
		if( this.value == null )
			this.value = "";
		type = TYPE_STRING;		
	}

	public String getValueString(){
		return value;
	}

	public String getValueInt(){
		return value;
	}

	public long getValueLong(){
		return longValue;
	}


	/**
	 * Only int and double cells give a number here; every other type returns 0.
	 */
	public double getValueDouble(){
		if( type == TYPE_INT)
			return intValue;
		return doubleValue;
	}
	public String getValueDouble(int digit){
		String ret ="";
		try{
			// Parses the stored string. NaN gives "", but an infinite value passes and
			// NumberFormat renders it as the infinity sign.
			double v = Double.parseDouble(value);  
			if( !Double.isNaN(v) ){
				// Int values skip the formatter, so 5 comes back as "5.0" whatever digit is.
				if( type == TYPE_INT)
					ret = v +"";
				else{	
					ret = getNumberFormat(digit).format(v);
				}	
			}
		}catch( Exception ex ){
			ret = "";
		}
		return ret;
	}
	
	public String getValueDate(String format){
		return Toolbox.getTimeString(format, time );
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
