/*
 * Splits a measuring point's own-generation data into two derived quarter-hour series. init scans
 * the point's data sources and takes the channel or source measuring point whose measure type is
 * 10001, 10002 or 10003 as the Eigenerzeugung, Einspeisung and Eigenverbrauch input. calc fetches
 * each input at 900-second resolution, merges the three by timestamp into EEGValue objects and
 * runs calcEEG on each. Depending on type (10004 or 10005), it returns either the beguenstigt or
 * the nicht beguenstigt share.
 */
package frontoffice.Database.Measure;

import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.util.ArrayList;
import java.util.TreeMap;

public class EEGCalculator {
	
	MeasurePos measurePos = null;
	int type = 0;
	TimeValueInterface sourceEigenerzeugung = null;
	TimeValueInterface sourceEinspeisung = null;
	TimeValueInterface sourceEigenverbrauch = null;
	
	public EEGCalculator(MeasurePos measurePos, int type) {
		super();
		this.measurePos = measurePos;
		this.type = type;
	}
	/**
	 * Sucht die Quellen fuer Eigenerzeugung, Einspeisung und Eigenverbrauch.
	 * @return true, wenn alle drei Quellen gefunden wurden
	 */
	public boolean init(){
		boolean ret =false;
		try {
		// If several sources share a type code, the last one iterated wins; any exception is
		// printed and leaves ret false.
		for (MPDataSource s:measurePos.mpDataSources()){
			if (s.getChannel() != null && s.getChannel().getMeasureType() != null){
				if (s.getChannel().getMeasureType().getType() == 10001){
					sourceEigenerzeugung = s.getChannel();
				}else if (s.getChannel().getMeasureType().getType() == 10002){
					sourceEinspeisung = s.getChannel();
				}else if (s.getChannel().getMeasureType().getType() == 10003){
					sourceEigenverbrauch = s.getChannel();
				}
			}else if (s.getSourceMeasurePos() != null && s.getSourceMeasurePos().getMeasureType() != null){
				if (s.getSourceMeasurePos().getMeasureType().getType() == 10001){
					sourceEigenerzeugung = s.getSourceMeasurePos();
				}else if (s.getSourceMeasurePos().getMeasureType().getType() == 10002){
					sourceEinspeisung = s.getSourceMeasurePos();
				}else if (s.getSourceMeasurePos().getMeasureType().getType() == 10003){
					sourceEigenverbrauch = s.getSourceMeasurePos();
				}
			}
			
		}
		if ( sourceEigenerzeugung != null && sourceEinspeisung != null && sourceEigenverbrauch != null){
			 ret = true;
		}
		}catch (Exception e) {e.printStackTrace();}
		return ret;
	}
	/**
	 * 
	 * @param from
	 * @param till
	 * @return berechnete Werte, nach Zeit sortiert
	 */
	public ArrayList<TimeValue> calc(long from, long till){
		ArrayList<TimeValue> list =new ArrayList<TimeValue>();
		// calc runs init itself, so if any of the three sources is missing an empty list is
		// returned.
		if (init()){
			// The TreeMap merges the three series by timestamp; a time present in only some series
			// keeps the EEGValue's initial values for the missing fields.
			TreeMap<Long,EEGValue> map = new TreeMap<Long,EEGValue>(); 
			EEGValue eegValue = null;
			//alle Daten holen, auf Viertelstunde Basis
			for (TimeValue t:sourceEigenerzeugung.timeValues(900, from, till)){
				eegValue = new EEGValue(t.getTime());
				eegValue.setEigenerzeugung(t.getValue());
				map.put(t.getTime(), eegValue);
			}
			for (TimeValue t:sourceEinspeisung.timeValues(900, from, till)){
				eegValue = map.get(t.getTime());
				if (eegValue == null){
					eegValue = new EEGValue(t.getTime());
					map.put(t.getTime(), eegValue);
				}
				eegValue.setEinspeisung( t.getValue());
			}
			for (TimeValue t:sourceEigenverbrauch.timeValues(900, from, till)){
				eegValue = map.get(t.getTime());
				if (eegValue == null){
					eegValue = new EEGValue(t.getTime());
					map.put(t.getTime(), eegValue);
				}
				eegValue.setEigenverbrauch(t.getValue());
			}
			for (EEGValue eeg:map.values()){
				calcEEG(eeg);
				// Any type other than 10004 or 10005 adds nothing, giving an empty list.
				if (this.type == 10004){
					list.add(new TimeValue(eeg.getTime(), eeg.getEeg_beguenstigt()));
				}else if (this.type == 10005){
					list.add(new TimeValue(eeg.getTime(), eeg.getNich_eeg_beguenstigt()));
				}
			}
			//Datum Sortieren
			TimeValue.sortByTime(list);
			return list;
		}
		return list;
	}
	
	public void calcEEG(EEGValue v){
		// Example: Erzeugung 10, Einspeisung 4, Verbrauch 8 gives 10-4-8 = -2, so beguenstigt = 6
		// and nicht = 10-4-6 = 0.
		if ((v.getEigenerzeugung() - v.getEinspeisung() - v.getEigenverbrauch()) < 0){
			v.setEeg_beguenstigt(v.getEigenerzeugung() - v.getEinspeisung());
			v.setNich_eeg_beguenstigt( v.getEigenerzeugung() - v.getEinspeisung() - v.getEeg_beguenstigt());
		}else if ( v.getEigenerzeugung() > 0) {
			v.setEeg_beguenstigt( v.getEigenverbrauch());
			v.setNich_eeg_beguenstigt( v.getEigenerzeugung() - v.getEinspeisung() - v.getEeg_beguenstigt());
		}else {
			v.setEeg_beguenstigt( 0.0);
			v.setNich_eeg_beguenstigt( v.getEigenerzeugung() - v.getEinspeisung() - v.getEeg_beguenstigt());	
		}
	}

}
