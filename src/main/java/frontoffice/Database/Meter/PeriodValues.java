/*
 * Package-private holder of a list of time values, a rest amount and an end time, set once by the
 * constructor.
 */
package frontoffice.Database.Meter;

import frontoffice.Util.TimeValue;

import java.util.ArrayList;

class PeriodValues
{

  ArrayList<TimeValue> list = null;
  double rest = 0d;
  long till = 0l;

  public PeriodValues(ArrayList<TimeValue> list, double rest, long till)
  {
    this.list = list;
    this.rest = rest;
    this.till = till;
  }

}
