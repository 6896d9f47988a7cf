/*
 * Callbacks that report the progress of a job and its completion.
 */
package frontoffice.Database;

public interface WorkListener {

   public void doWork(String percent, Object step, int lastWork, int totalWork);

   public void doWorkReady();


}
