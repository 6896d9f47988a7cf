/*
 * Registers the OPC event monitoring as monitoring type 12 and runs it by passing the Monitoring
 * to a new MonitorOPCVariable with the given listener; it offers no check dialog and an empty tool
 * tip.
 */
package frontoffice.Database.Monitoring.OPC;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeOPCVariable extends MonitoringType
{
  private static final long serialVersionUID = -3894604757304481192L;

  public MonitoringTypeOPCVariable(DBFactory factory) {
    super(factory);
  }

  public int getType() {
    // OPCEventControl looks this type up by the same code 12, so both values must change together.
    return 12;
  }

  public String getName() {
    return "MSL3 Ereignisse";
  }

  public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
    MonitorOPCVariable monitor = new MonitorOPCVariable(monitoring);
    monitor.setListener(listener);
    monitor.execute();
  }

  public JDialog check(JFrame frame, Monitoring monitoring) {
    return null;
  }

  public String getToolTip() {
    return "";
  }
}
