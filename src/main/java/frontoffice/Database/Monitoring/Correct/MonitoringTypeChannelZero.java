/*
 * Describes the monitoring type numbered 19 by name and tooltip. Running it builds a
 * MonitorChannelZero for the given monitoring, attaches the listener and calls execute.
 */
package frontoffice.Database.Monitoring.Correct;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MonitoringTypeChannelZero extends MonitoringType implements Serializable {
  private static final long serialVersionUID = -3919607345746871257L;

  public MonitoringTypeChannelZero(DBFactory factory) {
    super(factory);
  }

  @Override
  public int getType() {
    return 19;
  }

  @Override
  public String getName() {
    return "Kanal Nullwerte";
  }

  @Override
  public void execute(Monitoring monitoring, MonitoringListener listener) throws Exception {
    MonitorChannelZero r = new MonitorChannelZero(monitoring);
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
    return "Überwacht und korrigiert 0-Werte im Lastprofil";
  }

}
