package frontoffice.Database.Structure;

/*
 * 
 * Interne Tool-, Hefs- und Datenspeicher-Klasse um Gradtagwerte pro Jahr bereitzustellen
 * 
 * */
class GradTagDayValue {
	int day = 0;
	int count = 0;
	double temperatur = 0;
	
	double sum = 0;
	
	public GradTagDayValue(int day) {
		this.day=day;
	}
	
	public void add(double value) {
		sum+=value;
		count++;
	}
	
	/**
	 * @return Gibt für einen Tag das Temperaturmittel zurück
	 */
	public double getAVG() {
		double ret = 0;
		if (count>0) {
			// Returns 0 when no value was added, which avoids division by zero.
			ret = (sum/count);
		}
		return ret;
	}
	
	
	
}
