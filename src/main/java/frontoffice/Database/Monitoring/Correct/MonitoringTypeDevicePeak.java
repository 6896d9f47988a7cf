/*
 * Describes the monitoring type numbered 5 by name and tooltip. Running it builds a
 * MonitorDevicePeak for the given monitoring, attaches the listener and calls execute.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeDevicePeak extends MonitoringType implements Serializable {
  private static final long serialVersionUID = -3919607345746871257L;

  public MonitoringTypeDevicePeak(DBFactory factory) {
    super(factory);
  }

  @Override
  public int getType() {
    return 5;
  }

  @Override
  public String getName() {
    return "Gerät Datenpeak";
  }

  @Override
  public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
    MonitorDevicePeak r = new MonitorDevicePeak(monitoring);
    r.setListener(listener);
    r.execute();
  }

  /**
   * No dialog is built; callers get null here and must handle it.
   */
  @Override
  public JDialog check(JFrame frame, Monitoring monitoring) {
    return null;
  }

  @Override
  public String getToolTip() {
    return "Überwacht und korrigiert Peaks im Lastprofil aller Kanäle des Geräts";
  }

}
