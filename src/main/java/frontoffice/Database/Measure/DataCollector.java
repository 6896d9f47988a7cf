package frontoffice.Database.Measure;

import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Ein DataCollector sammelt die Daten einer TimeValue-Reihe.
 * Die Daten werden je nach Periode summiert oder gemittelt.
 */
public class DataCollector {

	ArrayList<TimeValue> dataList = new ArrayList<TimeValue>();  	//Liste in der die Daten gespeichert werden
	Calendar currentTillTime = null;								//endet die Snychronisation um die Zeit,wird das weiter erhoeht
	Calendar validStartTime  = null;								//ab dieser Zeit sind die Daten gueltig
	int period = 0;													//Periode in Sekunden, i.e. Monat, Woche, ...
	double sum = 0.0;												//Summe der Daten
	double min = Double.MAX_VALUE;									//kleinster Wert
	double max = Double.MIN_VALUE;									//groesster Wert
	TimeValue value = null;											//Merker fuer das letzte TimeValue-Objekt
	int dataType = 0;												//Merker fuer die Bezeicnung der Daten
	long tillTime = 0;
	boolean firstDayEven = false;	//2-Tages-Periode endet an einem geraden Tag
	boolean canSum = true;//Werte aufsummieren - "true" sonst "false"
	double addCount = 0.0;//Anzahl der hinzugefuegten Werte
	long maxTime = 0;
	ArrayList<TimeValue> list = null;
	
	int startHour = 0;//Stunde, zu der ein Tag beginnt
	
	/**
	 * Standard-Konstruktor
	 * @param period
	 */
	public DataCollector(int period, ArrayList<TimeValue> list, boolean canSum){
		this.period = period;
		this.list = list;
		this.canSum = canSum;
		startHour = FODate.getDayStartHour();
		init();
	}
	
	/**
	 * Standard-Konstruktor
	 * @param period
	 * @param canSum
	 * @param startHour
	 */
	public DataCollector(int period, ArrayList<TimeValue> list, boolean canSum, int startHour){
		this.period = period;
		this.list = list;
		this.canSum = canSum;
		this.startHour = startHour;
		init();
	}

	/**
	 * Konstruktor
	 * @param firstDayEven
	 * @param period
	 */
	public DataCollector(boolean firstDayEven, int period, ArrayList<TimeValue> list){
		super();
		// canSum keeps its default true, so this constructor always sums.
		this.firstDayEven = firstDayEven;
		this.period = period;
		this.list = list;
		startHour = FODate.getDayStartHour();
		init();
	}
	




	/**
	 * Aufbau der Datenstruktur
	 */
	public void init(){
		// Precondition: the list is sorted by ascending time, because maxTime is read from its
		// last element. The first element may be removed from the caller's list. With an empty
		// list currentTillTime stays null and no output is built.
		ArrayList<TimeValue> list = this.list;
		TimeValue dummy = null;
		if (list.size() > 0){
			maxTime = list.get( list.size()-1).getTime();
			dummy = list.get(0);
			initCurrentTillTime(dummy);
			// A first value lying exactly on validStartTime is dropped. For 1800, a value at 10:00
			// gives an end of 10:30 and a start of 10:00.
			if (dummy.getTime() <= validStartTime.getTimeInMillis()){
				list.remove(0);
			}
		}
		int check = 0;
		for (TimeValue d:list){
			if (currentTillTime != null){
				if (currentTillTime.getTimeInMillis() < d.getTime()){
					//Luecken bis zum naechsten Wert mit Fuellwerten auffuellen
					dummy = new TimeValue(currentTillTime.getTimeInMillis(),0.0,99);
					check = 0;
					// The cap of 5001 fillers ends the loop when the end does not advance. This
					// happens with a period that stepTime() does not know, where every filler
					// repeats the same time.
					do{
						if (dummy.getTime()  < d.getTime()){
							add(dummy);
							dummy = new TimeValue(currentTillTime.getTimeInMillis(),0.0,99);
						}else break;
						check++;
					}while (check<=5000);
					//nur melden, wenn die Schleife nach 5000 Schritten abgebrochen wurde
					if (check > 5000){
						check = 0;
						Debug.println("dummy.getTime():"+Toolbox.getTimeString(dummy.getTime())+ " d.getTime():"+Toolbox.getTimeString(d.getTime()));
						Thread.dumpStack();
					}
				}
			}
			add(d);
		}
		if (currentTillTime != null){
			// Flushes the last partial period. Its end lies after maxTime, so dataList() filters
			// it out. Nothing is flushed when the partial sum is not positive.
			if (sum > 0.0) {
				dummy = new TimeValue(currentTillTime.getTimeInMillis(),0.0,99);
				add(dummy);
			}
		}
	}
	
	/**
	 * sortiert die TimeValue-Liste mit zunehmender Zeit.
	 * 
	 * @param list
	 */
	protected static void sortByTime(ArrayList<TimeValue> list) {
		Comparator<TimeValue> myComparator = new Comparator<TimeValue>() {
			@Override
			public int compare(TimeValue o1, TimeValue o2) {
				// Sorts the given list in place, ascending by getTimeInt().
				return o1.getTimeInt() - o2.getTimeInt();
			}
		};
		Collections.sort(list, myComparator);
	}

	/**
	 * Die Quelldaten aufsammeln und ggf. mitteln.
	 * 
	 * @param data TimedValue-Objekt mit dem Wert zum dem jeweila geltenden Zeitstempel
	 */
	protected void add(TimeValue data){			
		if (canSum)
			sum += data.getValue();//aufsummieren
		else{
			//nicht aufsummieren, sondern Mittel rechnen
			sum = (sum * addCount + data.getValue()) / (addCount + 1);
		}
		addCount++;
		
		// Filler values of type 99 count toward the sum and the mean, but never toward min or max.
		if(data.getValue() < min 
				&& data.getType() != 99){
			min = data.getValue();
		}
		if(data.getValue() > max
				&& data.getType() != 99){
			max = data.getValue();
		}
		//Paar den Absprungzeitstempel
		Date time = new Date(data.getTime());
		
		//Das mittelung ist nun passend zur Mittlungszeit
		if(time.compareTo(currentTillTime.getTime()) >= 0){
			addCount = 0.0;
			//aus dem "till"-Zeitstempel den neuen Datensatz bauen
			long timeStamp = currentTillTime.getTime().getTime();	
			//aktuellen Wert merken
			value = new TimeValue(timeStamp, sum, dataType, data.getMeterCount());

			value.setMinValue(min);
			value.setMaxValue(max);
			//in Liste merken
			dataList.add(value);
			//erste Stufe der Datenmittung auf Null setzen
			sum = 0.0;
			min = Double.MAX_VALUE;
			max = Double.MIN_VALUE;
			//im Zeitstempel weitergehen
			stepTime(data);
		}
		return;
	}

	/**
	 * Setzen des aktuellen Abbruchzeitstempels.
	 * 
	 */
	protected void initCurrentTillTime(TimeValue data){
		// Rounds the time of data up to the next period boundary and sets validStartTime one
		// period earlier. A time already on a boundary is normally kept. For 300, and at minute 0
		// for 900 and 1800, the minute rounding always moves forward. An unknown period only
		// clears the milliseconds, and validStartTime stays at the current time.
		currentTillTime = Calendar.getInstance();
		currentTillTime.setTimeInMillis(data.getTime());
		validStartTime = Calendar.getInstance();

		currentTillTime.set(Calendar.MILLISECOND, 0); //msec basteln
		switch (period) {//Abhaengig von der Periode die Uhrzeit setzen
			case (86400)://Tag
				//Berechnung der aktuellen Endezeit, ab der eine Mittlung vollzogen werden darf
				currentTillTime.set(Calendar.HOUR_OF_DAY, startHour);
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.DAY_OF_YEAR, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case (172800)://2. Tage
				currentTillTime.set(Calendar.HOUR_OF_DAY, startHour);
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				currentTillTime.set(Calendar.HOUR, currentTillTime.get(Calendar.HOUR_OF_DAY) -(currentTillTime.get(Calendar.HOUR_OF_DAY) % 2));//wird immer eine gerade Stunde sein
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.DAY_OF_YEAR, 2);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.DAY_OF_YEAR, -2);
				// validStartTime is taken before this shift. An end on the 15th moves to the 14th.
				if (firstDayEven && currentTillTime.get(Calendar.DAY_OF_MONTH) % 2 != 0 ){
					currentTillTime.add(Calendar.DAY_OF_YEAR, -1);				
				}
				break;
			case (604800)://Woche
				// The first day of the week comes from the default locale used by
				// Calendar.getInstance().
				currentTillTime.set(Calendar.DAY_OF_WEEK, currentTillTime.getFirstDayOfWeek() );
				currentTillTime.set(Calendar.HOUR_OF_DAY, startHour);
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.WEEK_OF_YEAR, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.WEEK_OF_YEAR, -1);
				break;
			case (2592000)://Monat
				currentTillTime.set(Calendar.DAY_OF_MONTH, 1);
				currentTillTime.set(Calendar.HOUR_OF_DAY, startHour);
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.MONTH, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.MONTH, -1);
				break;
			case (31104000)://Jahr
				currentTillTime.set(Calendar.DAY_OF_MONTH, 1);
				currentTillTime.set(Calendar.HOUR_OF_DAY, startHour);
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.YEAR, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.YEAR, -1);
				break;
			case (7200)://2.Stunden
				currentTillTime.set(Calendar.HOUR_OF_DAY, currentTillTime.get(Calendar.HOUR_OF_DAY) -(currentTillTime.get(Calendar.HOUR_OF_DAY) % 2) );
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.HOUR_OF_DAY, 2);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.HOUR_OF_DAY, -2);
				break;
			case (14400)://4.Stunden
				// Only minutes and seconds are cleared, so 4- and 8-hour boundaries follow the
				// first value's hour. With 4 hours, 09:20 gives 13:00, then 17:00.
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.HOUR_OF_DAY, 4);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.HOUR_OF_DAY, -4);
				break;
			case (28800)://8.Stunden
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.HOUR_OF_DAY, 8);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.HOUR_OF_DAY, -8);
				break;
			case (3600)://Stunde
				currentTillTime.set(Calendar.MINUTE, 0);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.HOUR_OF_DAY, -1);
				break;
			case (1800)://Halbe Stunde
				if (currentTillTime.get(Calendar.MINUTE) <= 30){
					currentTillTime.set(Calendar.MINUTE, 30);
				}else{
					currentTillTime.set(Calendar.MINUTE, 0);
					currentTillTime.add(Calendar.HOUR_OF_DAY, 1);					
				}
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.MINUTE, 30);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.MINUTE, -30);
				break;
			case (900)://viertel Stunde
				if (currentTillTime.get(Calendar.MINUTE) <= 15){
					currentTillTime.set(Calendar.MINUTE, 15);
				}else if (currentTillTime.get(Calendar.MINUTE) <= 30){
					currentTillTime.set(Calendar.MINUTE, 30);
				}else if (currentTillTime.get(Calendar.MINUTE) <= 45){
					currentTillTime.set(Calendar.MINUTE, 45);
				}else{
					currentTillTime.set(Calendar.MINUTE, 0);
					currentTillTime.add(Calendar.HOUR_OF_DAY, 1);					
				}
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.MINUTE, 15);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.MINUTE, -15);
				break;
			case (300)://5 Minuten
				int min = currentTillTime.get(Calendar.MINUTE);
				//in 5er Schritten zeit runden
				min += (5 - ((min % 5)));
				currentTillTime.set(Calendar.MINUTE, min);
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.MINUTE,	5);				
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.MINUTE, -5);
				break;
			case (60)://Minute
				currentTillTime.set(Calendar.SECOND, 0);
				if (currentTillTime.getTimeInMillis() < data.getTime()){
					currentTillTime.add(Calendar.MINUTE, 1);
				}
				validStartTime.setTime( currentTillTime.getTime());
				validStartTime.add(Calendar.MINUTE, -1);
				break;
			case (0):
			default:
				break;
		}
	}
	
	/**
	 * Schrittweise das Mittelungsendzeitstempel erhoehen.
	 * 
	 * @param data TimedValue-Objekt mit dem Wert zum dem jeweila geltenden Zeitstempel
	 */
	protected void stepTime(TimeValue data){
		// Steps use Calendar arithmetic, so months and years follow the calendar, not the fixed
		// second counts used as period keys (2592000 = 30 * 86400). Unlisted periods leave the end
		// unchanged.
		if(period == 31104000){//Jahr
			currentTillTime.add(Calendar.YEAR, 1);
		} else if(period == 2592000){//Monat
			currentTillTime.add(Calendar.MONTH, 1);
		}else if(period == 604800){//Woche
			currentTillTime.add(Calendar.WEEK_OF_YEAR, 1);
		}else if(period == 86400){//Tag
			currentTillTime.add(Calendar.DAY_OF_YEAR, 1);
		}else if(period == 172800){//2 Tage
			currentTillTime.add(Calendar.DAY_OF_YEAR, 2);
		}else if(period == 3600){//Stunde
			currentTillTime.add(Calendar.HOUR_OF_DAY, 1);
		}else if(period == 7200){//2 Stunde
			currentTillTime.add(Calendar.HOUR_OF_DAY, 2);
		}else if(period == 14400){//4 Stunde
			currentTillTime.add(Calendar.HOUR_OF_DAY, 4);
		}else if(period == 28800){//8 Stunde
			currentTillTime.add(Calendar.HOUR_OF_DAY, 8);
		}else if(period == 1800){//30 Min
			currentTillTime.add(Calendar.MINUTE, 30);
		}else if(period == 900){//15 Minuten
			currentTillTime.add(Calendar.MINUTE, 15);
		}else if(period == 300){//5 Minuten
			currentTillTime.add(Calendar.MINUTE, 5);
		}else if(period == 60){//Minute
			currentTillTime.add(Calendar.MINUTE, 1);
		}
	}
	
	/**
	 * Gibt alle Daten des Prozessserstammes zurueck.
	 * 
	 * @param from	Anfangszeit fuer die Rueckgabe. Achtung: Der Wert muss < erster Wert in der Liste sein!
	 * @param till	Ende fuer die Rueckgabe.
	 */
	public ArrayList<TimeValue> dataList(long from, long till){
		// from is exclusive and till inclusive, matching the (start, end] span of each output
		// value.
		ArrayList<TimeValue> list = new ArrayList<TimeValue>();
		for (TimeValue t:dataList){
			if ( (t.getTime() > from) && ( t.getTime() <= till ))
				if (t.getTime() <= maxTime)	//nur Werte bis zum letzten Quellwert
					list.add(t);
		}
		return list;
	}
	public void show(){
		for (TimeValue t:dataList){
			Debug.println("tv:"+t);
		}
	}
	/**
	 * Test
	 * 
	 * @param args
	 */
	public static void main(String[] args){
		
	    ArrayList<TimeValue> list =new ArrayList<TimeValue>();
	    
	    long z1 = Toolbox.getUTC("01.01.2012 00:00", "dd.MM.yyyy HH:mm");
	    long z2 = Toolbox.getUTC("02.03.2013 00:00", "dd.MM.yyyy HH:mm");

	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 00:00","dd.MM.yyyy HH:mm"),1.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 00:31","dd.MM.yyyy HH:mm"),2.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 00:45","dd.MM.yyyy HH:mm"),3.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 01:00","dd.MM.yyyy HH:mm"),4.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 01:15","dd.MM.yyyy HH:mm"),5.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 01:30","dd.MM.yyyy HH:mm"),6.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 01:45","dd.MM.yyyy HH:mm"),7.0));
	    list.add( new TimeValue(Toolbox.getUTC("01.01.2013 02:00","dd.MM.yyyy HH:mm"),8.0));
	    
	    
	    double sum1= 0;
	    double sum2= 0;
	    for (TimeValue tv:list){
	    	sum1 += tv.getValue();
	    }
	    
	    int period = 2592000;
	    DataCollector d = new DataCollector(true, period, list);
	    // The (long) cast keeps period*1100 from overflowing int, since 2592000*1100 = 2851200000.
	    // from lies 1000 ms before the first value because from is exclusive.
	    for (TimeValue tv:d.dataList(list.get(0).getTime()-1000, list.get(list.size()-1).getTime() + (long)period*1100)){
	    	sum2 += tv.getValue();
	    	Debug.println(""+tv);
	    }
	    
	    Debug.println("sum1:"+ sum1+ " sum2:"+ sum2 );
		
		
	}

}
