/*
 * Mutable holder for one timestamp and five double readings, each reachable through its own getter
 * and setter with no logic or checks between them.
 */
package frontoffice.Database.Measure;

public class EEGValue {
	long time = 0;
	double eigenerzeugung = 0;
	double einspeisung = 0;
	double eigenverbrauch = 0;
	double eeg_beguenstigt = 0;
	double nich_eeg_beguenstigt = 0;

	/**
	 * Only the time is set here; the five readings stay at 0 until their setters are called.
	 */
	public EEGValue(long time) {
		super();
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getEigenerzeugung() {
		return eigenerzeugung;
	}

	public void setEigenerzeugung(double eigenerzeugung) {
		this.eigenerzeugung = eigenerzeugung;
	}

	public double getEinspeisung() {
		return einspeisung;
	}

	public void setEinspeisung(double einspeisung) {
		this.einspeisung = einspeisung;
	}

	public double getEigenverbrauch() {
		return eigenverbrauch;
	}

	public void setEigenverbrauch(double eigenverbrauch) {
		this.eigenverbrauch = eigenverbrauch;
	}

	public double getEeg_beguenstigt() {
		return eeg_beguenstigt;
	}

	public void setEeg_beguenstigt(double eeg_beguenstigt) {
		this.eeg_beguenstigt = eeg_beguenstigt;
	}

	public double getNich_eeg_beguenstigt() {
		return nich_eeg_beguenstigt;
	}

	public void setNich_eeg_beguenstigt(double nich_eeg_beguenstigt) {
		this.nich_eeg_beguenstigt = nich_eeg_beguenstigt;
	}
}
