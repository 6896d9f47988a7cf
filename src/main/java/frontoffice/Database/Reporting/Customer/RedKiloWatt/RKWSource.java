/*
 * Computes the figures for one data source, each consumption taken from the source's getSum. These
 * are consumption and cost for the requested and the comparison period, consumption from the start
 * of the year of from up to now, and a monthly average over that span. It also counts the values
 * above a threshold for the period and since the year start. RKWObject creates one per electricity
 * or gas source, calls calc once, then sums the getters.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.Debug;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.Toolbox;
import frontoffice.Util.TimeValue;

import java.util.Calendar;

public class RKWSource {
  RKWObject rkwObject=null;
  StructureDataSource source=null;
  double consum=0;
  double consumBefore=0;
  double consumAVGMonth=0;
  double consumYear=0;
  double cost=0;
  double costBefore=0;
  int workingHours=0;
  int workingHoursYear=0;

  public RKWSource(RKWObject obj,StructureDataSource s) {
    rkwObject=obj;
    source=s;
  }
   
  public String getName() {
    return source.getName();
  }
  
	/**
	 * Any exception is printed, and the fields not yet reached keep their previous values.
	 */
	public void calc(long fromBefore,long tillBefore,long from,long till,double price) {
		try {
      consum=source.getSum(from,till);
      consumBefore=source.getSum(fromBefore,tillBefore);
			cost=price*consum;
			costBefore=price*consumBefore;

      Calendar c=Calendar.getInstance();
      Debug.println("From:"+Toolbox.getTimeString(from)+" - "+Toolbox.getTimeString(till)+" "+Toolbox.getTimeString(fromBefore)+" - "+Toolbox.getTimeString(tillBefore));

      c.setTimeInMillis(from);
      // Moves to the first of January of the year of from at midnight, so the year figures run
      // from there up to the present, not up to till.
      c.set(Calendar.MONTH,Calendar.JANUARY);
      c.set(Calendar.DAY_OF_MONTH,1); // first day in year
      c.set(Calendar.HOUR_OF_DAY,0); // start hour
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MILLISECOND,0);
      consumYear=source.getSum(c.getTimeInMillis(),System.currentTimeMillis());
      
      int count=0;
      double yearMonthSum=0;
      // The average divides the sum of the returned values by their count: values 100, 120 and 110
      // give 110; with no values it stays 0.
      for(TimeValue t:source.timeValues(2592000,c.getTimeInMillis(),System.currentTimeMillis())) {
        count++;
        yearMonthSum=yearMonthSum+t.getValue();
      }
      if(count>0) consumAVGMonth=yearMonthSum/count;

      // Rebuilds the same year start, this time through DAY_OF_YEAR, for the year count below.
      c.setTimeInMillis(from);
      c.set(Calendar.DAY_OF_YEAR,1); // first day in year
      c.set(Calendar.HOUR_OF_DAY,0); // start hour
      c.set(Calendar.MINUTE,0);
      c.set(Calendar.SECOND,0);
      c.set(Calendar.MILLISECOND,0);
      
      double limes=(consum+consumBefore)/100000; // all hours with value > then limes are running hours
      // Example: consum 300 and consumBefore 200 give a threshold of 0.005, so only values above
      // 0.005 count; with both zero, any positive value counts.
      workingHours=0;
      for(TimeValue t:source.timeValues(3600,from,till)) {
        if(t.getValue()>limes) workingHours++;
      }
      workingHoursYear=0;
      // Runs from the year start up to till, unlike consumYear, which runs up to now.
      for(TimeValue t:source.timeValues(3600,c.getTimeInMillis(),till)) {
        if(t.getValue()>limes) workingHoursYear++;
      }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public double getConsum() {
		return consum;
	}

	public void setConsum(double con) {
		consum=con;
	}

	public double getConsumBefore() {
		return consumBefore;
	}

	public void setConsumBefore(double consumBefore) {
		this.consumBefore=consumBefore;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost=cost;
	}

	public double getCostBefore() {
		return costBefore;
	}

	public void setCostBefore(double costBefore) {
		this.costBefore=costBefore;
	}

	public int getWorkingHours() {
		return workingHours;
	}

	public void setWorkingHours(int i) {
		workingHours=i;
	}

  public double getConsumAVGMonth() {
    return consumAVGMonth;
  }

  public int getWorkingHoursYear() {
    return workingHoursYear;
  }
  
  public void setWorkingHoursYear(int wy) {
    workingHoursYear=wy;
  }
  
  public double getConsumYear() {
    return consumYear;
  }  

  public StructureDataSource getSource() {
    return source;
  }
}
