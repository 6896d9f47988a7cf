/*
 * Receives progress from ReportValidator.validate as reports processed out of total.
 */
package frontoffice.Database.Reporting.Validation;

public interface ReportValidatorListener {
	

	public void reportValidatorStatus(int current, int total);

}
