/*
 * Describes the monitoring type numbered 18 by name and tooltip. Running it builds a
 * MonitorDeviceZero, which corrects zero readings per device, attaches the listener and calls
 * execute.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeDeviceZero extends MonitoringType implements Serializable {
  private static final long serialVersionUID = -3919607345746871257L;

  public MonitoringTypeDeviceZero(DBFactory factory) {
    super(factory);
  }

  @Override
  public int getType() {
    return 18;
  }

  @Override
  public String getName() {
    return "Gerät Nullwerte";
  }

  @Override
  public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
    MonitorDeviceZero r = new MonitorDeviceZero(monitoring);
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
    return "Überwacht und korrigiert 0-Werte im Lastprofil aller Kanäle des Geräts";
  }

}
