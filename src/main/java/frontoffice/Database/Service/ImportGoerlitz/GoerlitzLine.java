/*
 * Parses one line of a meter export into fifteen header fields and a series of timestamped
 * readings. The constructor stores the line and calls parse at once, so every getter returns
 * values fixed at construction. parse reads the header fields by position and turns date and time
 * into a start time with Toolbox.getUTC. It then reads the remaining tokens in pairs, each a value
 * and a type, and moves a Calendar forward by the interval for each pair.
 */
package frontoffice.Database.Service.ImportGoerlitz;

import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;
import frontoffice.Util.MyTokenizer;
import frontoffice.Util.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;

public class GoerlitzLine {

  /**
   * Set by parse, or by setValid; readers call isValid to drop lines that gave no readings or no
   * usable start time.
   */
  boolean valid=false;

  String datum=null;
  String zeit=null;
  String kundennummer=null;
  String kundenname=null;
  String eindeutigeKDNr=null;
  String gEId=null;
  String gekaNr=null;
  String kaliNr=null;
  String linie=null;
  String eindeutigeLINr=null;
  String zpb=null;
  String kennzahl=null;
  String einheit=null;
  double wandlerfaktor=0;
  /**
   * Held in seconds, not as read: a token of 15 is stored as 900.
   */
  int mpDauer=0;
  /**
   * Filled only by parse, with one TimeValue for each value/type token pair after the header.
   */
  ArrayList<TimeValue> werte = new ArrayList<TimeValue>();

  String line = null;
  /**
   * Start time in milliseconds; the first reading gets exactly this timestamp.
   */
  long time=0;

  public GoerlitzLine(String line) {
    this.line = line;
    parse();
  }

  public void parse() {
    MyTokenizer t = new MyTokenizer(line);
    int i=0;

    datum = t.get(i++);
    zeit = t.get(i++);
    kundennummer = t.get(i++);
    kundenname = t.get(i++);
    eindeutigeKDNr = t.get(i++);
    gEId = t.get(i++);
    gekaNr = t.get(i++);
    kaliNr = t.get(i++);
    linie = t.get(i++);
    eindeutigeLINr = t.get(i++);
    zpb = t.get(i++);
    kennzahl = t.get(i++);
    einheit = t.get(i++);
    wandlerfaktor = t.getDouble(i++);
    // The token is converted from minutes to seconds here because Calendar.add below steps in
    // SECOND units.
    mpDauer = t.getInt(i++) * 60;

    // Expects a two-digit year, for example "13.09.13" with "07:00:00".
    time = Toolbox.getUTC(datum+" "+zeit,"dd.MM.yy HH:mm:ss");
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(time);

    // Each pass uses two tokens. With a 60-minute interval, readings get 07:00:00, 08:00:00,
    // 09:00:00 and so on, 3600 seconds apart.
    while(i<t.values().size()) {
      werte.add(new TimeValue(c.getTimeInMillis(),t.getDouble(i++),t.getInt(i++)));
      c.add(Calendar.SECOND,mpDauer);
    }
    // A line is kept only when at least one reading was read and the start time is above 1000000
    // ms.
    if (werte.size() > 0 && time > 1000000) {
      valid = true;
    }
  }

  public String getDatum() {
    return datum;
  }

  public String getZeit() {
    return zeit;
  }

  public String getKundennummer() {
    return kundennummer;
  }

  public String getEindeutigeKDNr() {
    return eindeutigeKDNr;
  }

  public String getgEId() {
    return gEId;
  }

  public String getGekaNr() {
    return gekaNr;
  }

  public String getKaliNr() {
    return kaliNr;
  }

  public String getLinie() {
    return linie;
  }

  public String getEindeutigeLINr() {
    return eindeutigeLINr;
  }

  public String getZpb() {
    return zpb;
  }

  public String getKennzahl() {
    return kennzahl;
  }

  public String getEinheit() {
    return einheit;
  }

  public double getWandlerfaktor() {
    return wandlerfaktor;
  }

  public int getMpDauer() {
    return mpDauer;
  }

  public  ArrayList<TimeValue> getWerte() {
    return werte;
  }

  public String getKundenname() {
    return kundenname;
  }

  public long getTime() {
    return time;
  }

  /**
   * Changes only the stored start time; readings already in werte keep their own timestamps.
   */
  public void setTime(long time) {
    this.time = time;
  }

  /**
   * Parses a built-in sample line and prints the customer number and each reading's time and
   * value.
   */
  public static void main(String[] args) {
    try {
      Debug.init();
String line = "13.09.13;07:00:00;;;;;;;DE700754304590001NG001CT001LT00-1:41.0.0;10011;DE70075430459GDR0001NG001CT001LT0;0-1:41.0.0;\u00b0C;1;60;13.44;00000;13.57;00000;13.79;00000;14.19;00000;14.54;00000;15;00000;16.2;00000;17.28;00000;17.53;00000;17.83;00000;17.87;00000;17.96;00000;17.94;00000;17.1;00000;15.88;00000;14.56;00000;13.44;00000;12.81;00000";
      GoerlitzLine l = new GoerlitzLine(line);
Debug.println("l:"+l.getKundennummer());
      for (TimeValue tv : l.getWerte()) {
        Debug.println(Toolbox.getTimeString(tv.getTime()) + " " + tv.getValue());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

}
