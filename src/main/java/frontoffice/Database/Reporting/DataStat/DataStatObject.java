/*
 * Holds one device's stored data span and value count, which are fixed at construction. It derives
 * two per-day averages anew on each call.
 */
package frontoffice.Database.Reporting.DataStat;

/**
 * Data volume of one device: location and device name, first and last time stamp, and the
 * number of stored values.
 */
public class DataStatObject {
  String location = null;
  String name = null;
  long from = 0;
  long till = 0;
  long count = 0;

  public DataStatObject(String location, String name, long from, long till, long count) {
    this.location = location;
    this.name = name;
    this.from = from;
    this.till = till;
    this.count = count;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  public long getFrom() {
    return from;
  }

  public long getTill() {
    return till;
  }

  public long getCount() {
    return count;
  }

  /**
   * Values per day over the stored span from first to last time stamp; a span shorter than one
   * day counts as one day.
   */
  public double getCountDayAVG() {
    // 86400000 ms is one day; e.g. from 0 to 172800000 is 2 days, so a count of 500 gives 250
    // values per day.
    double days = (till - from) / 86400000.0;
    // The minimum of one day also keeps a zero span (from equal to till) from dividing by zero.
    if (days < 1) {
      days = 1;
    }
    return count / days;
  }

  /**
   * MByte per day, with the same 10000 values per MByte as the report's MByte column.
   */
  public double getMengeDayAVG() {
    // E.g. 250 values per day gives 0.025 MByte per day.
    return getCountDayAVG() / 10000.0;
  }
}
