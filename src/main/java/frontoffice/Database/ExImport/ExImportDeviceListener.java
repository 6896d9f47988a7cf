/*
 * Callback for the export and import threads: status text lines and progress percentages, where
 * 101 means finished.
 */
package frontoffice.Database.ExImport;

public interface ExImportDeviceListener {
	public void exportWrite(String text);
	public void exportPercent(int p);
}
