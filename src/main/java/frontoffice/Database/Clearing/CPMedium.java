/*
 * Wraps one pairing of a ClearingPoint and a Medium so that the medium's time series at that
 * clearing point can be read, summed, scaled by the clearing point's power factor, and reduced to
 * daily or monthly min/max/sum/average rows. Every series method delegates to the clearing point's
 * timeValues or timeValuesCalc for the stored medium. The result lists are then aggregated in
 * memory. The object has no table of its own: its persistence hooks return 0 or null, and only the
 * JSON methods move its fields in and out.
 */
package frontoffice.Database.Clearing;

import frontoffice.Database.DBKeyGenerator;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.json.JSONObject;
import frontoffice.Util.DayValue;
import frontoffice.Util.MonatsWert;
import frontoffice.Util.TimeValue;
import frontoffice.Util.TimeValueInterface;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Instances are built only through create, since the constructor is private, and the two
 * references are never reassigned afterwards.
 */
public class CPMedium extends DBObject
    implements TimeValueInterface {

    ClearingPoint clearingPoint = null;
    Medium medium = null;

    private CPMedium(ClearingPoint clearingPoint, Medium medium) throws Exception{
        this.clearingPoint = clearingPoint;
        this.medium = medium;
        // The low 16 bits of the clearing point ID go into the upper half of the long and the low
        // 16 bits of the medium id into the lower half. For example, clearing point 3 with medium
        // 5 gives (3 << 32) + 5 = 12884901893. IDs that differ only above bit 15 produce the same
        // key.
        this.id = (((long)clearingPoint.getID() & 0xFFFF) << 32) + (medium.getid() & 0xFFFF);
        if (this.id < 0) {
            this.id = this.id * -1l;
        }

    }

    public static CPMedium create(ClearingPoint clearingPoint, Medium medium)
        throws Exception {
        CPMedium ret = new CPMedium(clearingPoint, medium);
        return ret;
    }
    public ClearingPoint getClearingPoint(){
            return this.clearingPoint;
    }

    @Override
    public String getDescription() {
        return "";
    }

    public Medium getMedium(){
        return this.medium;
    }

    @Override
    public String toString(){
        return medium.getName();
    }

    @Override
    public String getName() {
        return medium.getName();
    }

    /**
     * The period and startHour arguments are not used; the call goes to the clearing point with
     * the stored medium and the range alone.
     */
    @Override
    public ArrayList<TimeValue> timeValues(int period, long from, long till,
                                           int startHour) {
        Thread.dumpStack();
        return clearingPoint.timeValues(medium, from, till);
    }

    @Override
    public ArrayList<TimeValue> timeValues(int period, long from, long till) {
        return clearingPoint.timeValues(medium, from, till);
    }
    public ArrayList<TimeValue> timeValuesCalc(long from, long till){
        return clearingPoint.timeValuesCalc(medium, from, till);
    }

    /**
     * Adds the corrected values of every entry in the range. An empty range yields 0.
     */
    public double getSum(long from, long till){
        double ret = 0;
        for (TimeValue t : this.timeValues(from, till)){
            ret = ret + t.getCorrectedValue();
        }
        return ret;
    }

    public ArrayList<TimeValue> timeValues(long from, long till) {
        return clearingPoint.timeValues(medium, from, till);
    }

    /**
     * The medium argument is ignored, and the series of this object's own medium is returned.
     */
    @Override
    public ArrayList<TimeValue> timeValues(Medium medium,long from, long till){
        return this.timeValues(from, till);
    }



    public double getPowerFactor(){
            double powerFactor = clearingPoint.getPowerFactor();
            return powerFactor;
    }

    /**
     * Multiplies both the value and the corrected value of each returned entry in place by the
     * clearing point's power factor. For example, with a factor of 0.5 a corrected value of 200
     * becomes 100.
     */
    public ArrayList<TimeValue> powerTimeValues(long from, long till){
        ArrayList<TimeValue> list = this.timeValues(from, till);
        double f = getPowerFactor();
        for (TimeValue t : list){
            t.setCorrectedValue(t.getCorrectedValue() * f);
            t.setValue(t.getValue() * f);
        }
        return list;
    }

    public ArrayList<TimeValue> powerTimeValuesCalc(long from, long till){
        ArrayList<TimeValue> list = this.timeValuesCalc(from, till);
        double f = getPowerFactor();
        for (TimeValue t : list){
            t.setCorrectedValue(t.getCorrectedValue() * f);
            t.setValue(t.getValue() * f);
        }
        return list;
    }
    public int getPeriod(){
        return this.clearingPoint.getPeriod();
    }

    /**
     * Produces one DayValue per local calendar day, starting at midnight of the day containing
     * from and stepping one day at a time while the bucket start is before till. Because it is a
     * do-while loop, at least one day is always returned. A day without values gives count 0, with
     * min, max, sum and avg all 0, stamped at that day's midnight.
     */
    public ArrayList<DayValue> peakValues(long from, long till){
        ArrayList<DayValue> list = new ArrayList<DayValue>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, 0);c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);c.set(Calendar.MILLISECOND, 0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        DayValue t = null;
        double min = 0;
        double max = 0;
        double sum = 0;
        double avg = 0;
        Calendar time = Calendar.getInstance();
        Calendar ctmp = Calendar.getInstance();
        do {
            c.add(Calendar.DAY_OF_YEAR, 1);
            myTill = c.getTimeInMillis();
            dayList = this.timeValues(myFrom,myTill);
            if (dayList.size() > 0){
                // Min starts at the first value itself and max starts one below it, so the first
                // entry always sets the peak time.
                min = dayList.get(0).getCorrectedValue();
                max = dayList.get(0).getCorrectedValue() - 1;
            } else {
                min = 0; max = 0;
            }
            time.setTimeInMillis(myFrom);
            sum =0; avg = 0;

            for (TimeValue tv : dayList){
                // The comparison is strictly greater and max starts below the first value, so
                // the reported time is always that of a real peak.
                if (tv.getCorrectedValue() > max){
                    ctmp.setTimeInMillis(tv.getTime());
                    // Only the hour and minute of the peak are copied onto the bucket's day, so
                    // the stamp keeps the bucket date with zero seconds.
                    time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                    time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
                    max = tv.getCorrectedValue();
                }
                if (tv.getCorrectedValue() < min){
                    min = tv.getCorrectedValue();
                }
                sum += tv.getCorrectedValue();
            }
            if (dayList.size() > 0){
                avg = sum / dayList.size();
            }

            t = new DayValue(time.getTimeInMillis(),dayList.size(),min,max,sum,avg);
            list.add(t);
            myFrom = myTill;
        } while (myFrom < till);
        return list;
    }

    /**
     * Produces month-long buckets that start on the day of from at FODate.getDayStartHour() and
     * advance one calendar month each. For example, from on the 15th with a start hour of 6 gives
     * buckets from the 15th 06:00 to the next month's 15th 06:00. Unlike peakValues, empty buckets
     * are left out.
     */
    public ArrayList<MonatsWert> monthPeakValues(long from, long till){
        ArrayList<MonatsWert> list = new ArrayList<MonatsWert>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(till);
        // Till is truncated to whole seconds before it is compared with peak times and bucket
        // starts.
        c.set(Calendar.MILLISECOND, 0);
        till = c.getTimeInMillis();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY,FODate.getDayStartHour());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);c.set(Calendar.MILLISECOND, 0);
        long myFrom = c.getTimeInMillis();
        long myTill = 0;
        ArrayList<TimeValue> dayList = null;
        MonatsWert t = null;
        double min = 0; double max = 0;
        double sum = 0; double avg = 0; double factor = this.getPowerFactor();
        Calendar time = Calendar.getInstance();
        Calendar ctmp = Calendar.getInstance();
        do {
            c.add(Calendar.MONTH, 1);
            myTill = c.getTimeInMillis();
            dayList = this.timeValues(myFrom, myTill);
            if (dayList.size() > 0){
                // Starting min one above and max one below the first value makes that first entry
                // update both.
                min = dayList.get(0).getCorrectedValue() + 1;
                max = dayList.get(0).getCorrectedValue() - 1;;
            } else {
                min = 0; max = 0;
            }
            time.setTimeInMillis(myFrom);
            sum =0; avg = 0;

            for (TimeValue tv : dayList){
                if (tv.getCorrectedValue() > max){
                    ctmp.setTimeInMillis(tv.getTime());
                    // The full date as well as the time of the peak is copied, because a bucket
                    // spans many days.
                    time.set(ctmp.get(Calendar.YEAR), ctmp.get(Calendar.MONTH), ctmp.get(Calendar.DATE));
                    time.set(Calendar.HOUR_OF_DAY, ctmp.get(Calendar.HOUR_OF_DAY));
                    time.set(Calendar.MINUTE, ctmp.get(Calendar.MINUTE));
                    max = tv.getCorrectedValue();
                }
                if (tv.getCorrectedValue() < min){
                    min = tv.getCorrectedValue();
                }
                sum += tv.getCorrectedValue();
            }
            if (dayList.size() > 0){
                avg = sum / dayList.size();
            }
            // A bucket is added only if it has values and its peak time does not lie after the
            // truncated till.
            if (time.getTimeInMillis() <= till && dayList.size() > 0)
            {
                // Min, max and avg are multiplied by the power factor. The sum slot gets the raw
                // sum when the medium can be summed, and otherwise the scaled average.
                if (canSum()) {
                    t = new MonatsWert(time.getTimeInMillis(),dayList.size(), min * factor, max * factor, sum, avg * factor);
                } else {
                    t = new MonatsWert(time.getTimeInMillis(),dayList.size(), min * factor, max * factor, avg * factor, avg * factor);
                }
                list.add(t);
            }
            myFrom = myTill;
        } while (myFrom < till);
        return list;
    }

                /**
                 * With no medium, the unit falls back to an empty string.
                 */
                @Override
                public String getUnit() {
                    if (this.getMedium() != null){
                        return this.getMedium().getUnit();
                    } else {
                        return "";
                    }
                }

                public String getPowerUnit(){
                    if (this.getMedium() != null){
                        return this.getMedium().getPowerUnit();
                    } else {
                        return "";
                    }
                }

                /**
                 * With no medium, canSum and canAvg both default to true.
                 */
                public boolean canSum(){
                    if (this.getMedium() != null){
                        return this.getMedium().canSum();
                    } else {
                        return true;
                    }
                }
                public boolean canAvg(){
                    if (this.getMedium() != null){
                        return this.getMedium().canAvg();
                    } else {
                        return true;
                    }
                }

    @Override
    public TimeValue getLastValue() {
        Thread.dumpStack();
        return new TimeValue(0,0);
    }

    /**
     * Fixed type code for this in-memory wrapper; it is also written into the JSON as
     * dbobjecttype.
     */
    @Override
    public int getObjectType() {
        return 1000;
    }

    @Override
    public String getMainTable() {
        return null;
    }

    @Override
    public long insert() throws Exception {
        return 0;
    }

    @Override
    public int update() throws Exception {
        return 0;
    }

    @Override
    public DBObjectList<DBObject> subList() {
        return null;
    }

    @Override
    public DBObject getNew() throws Exception {
        return null;
    }

    @Override
    public DBKeyGenerator getKeyGenerator() {
        return null;
    }

    @Override
    public void init(JSONObject j) {
            try {
                this.setStoreActionNotChecked(j.getIntNull("storeaction"));
                this.id = j.getLong("id");
                this.name = j.getString("name");
                this.description = j.getString("description");
                this.timeStamp = j.getDate("timestamp").getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public JSONObject getJSON() {
        JSONObject j = new JSONObject();
        try {
            j.put("dbobjecttype", getObjectType());
            j.put("storeaction", getStoreAction());
            j.put("id", getID());
            j.putNull("name", getName());
            j.putNull("description", getDescription());
            j.put("timestamp", new Date(getTimeStamp()));
            // The clearing point object itself is put under clearingpoint, not just its ID.
            j.put("clearingpoint", getClearingPoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }
    /**
     * Unlike getUnit, this does not check for a missing medium.
     */
    public Color getColor(int pos){
        return this.getMedium().getColor(pos);
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

}
