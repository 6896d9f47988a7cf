/*
 * Registers the forecast monitoring as monitoring type 14 under the name Prognose and runs it by
 * passing the Monitoring to a new MonitorPrognose with the given listener. It offers no check
 * dialog, and its German tool tip says that it watches how far the load profile departs from a
 * given forecast curve.
 */
package frontoffice.Database.Monitoring.Prognose;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypePrognose extends MonitoringType
  implements Serializable
{
  private static final long serialVersionUID = -2174960887698196369L;

  public MonitoringTypePrognose(DBFactory factory)
  {
    super(factory);
  }

  public int getType() {
    return 14;
  }

  public String getName() {
    return "Prognose";
  }

  public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
    // A new monitor is built for each run, so its lastEvent starts empty and is loaded again from
    // the store.
    MonitorPrognose monitor = new MonitorPrognose(monitoring);
    monitor.setListener(listener);
    monitor.execute();
  }

  public JDialog check(JFrame frame, Monitoring monitoring)
  {
    return null;
  }

  public String getToolTip()
  {
    return "\u00dcberwacht die Abweichung des Lastprofils von einer vorgegebenen Prognosekurve";
  }
}
