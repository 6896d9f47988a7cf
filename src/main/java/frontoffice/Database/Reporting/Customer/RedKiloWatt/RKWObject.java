/*
 * Holds the consumption figures for one structure, split into electricity and gas sources. calc
 * derives a comparison period that ends where the requested one starts and builds an RKWSource for
 * each electricity or gas data source. It sums each source's current, comparison and year
 * consumption and its working hours into this object; costs are then the summed consumption times
 * the price. The parent RKWParentObject supplies the time type, and RKWDataCreator reads
 * getConsumCurrent and getConsumGas afterwards to build the parent's totals.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class RKWObject {
  /**
   * Sources are split by medium; each list is sorted in place whenever its accessor is called.
   */
  ArrayList<RKWSource> childGasList=new ArrayList<RKWSource>();
  ArrayList<RKWSource> childCurrentList=new ArrayList<RKWSource>();
  RKWParentObject parent=null;
  Structure structure=null;
  /**
   * Sums over all sources of one medium, filled only by calc; they start at zero and are only
   * added to, so a second calc call would count every source twice.
   */
  double consumGas=0;
  double consumCurrent=0;
  double consumGasYear=0;
  double consumCurrentYear=0;
  double consumGasBefore=0;
  double consumCurrentBefore=0;
  double costGas=0;
  double costCurrent=0;
  double costGasBefore=0;
  double costCurrentBefore=0;
  /**
   * Summed across both media, since every created source adds to them.
   */
  int workingHours=0;
  int workingHoursYear=0;
  boolean hasCurrent=false;	  
  boolean hasGas=false; 
  int timeType=0;
  
  public RKWObject(RKWParentObject p,Structure s) {
    parent=p;
    structure=s;
    // Read once here, so the parent must be non-null.
    timeType=p.getTimeType();
  }

  public String getName() {
    return structure.getName();
  }
  
	/**
	 * Sources of any other medium are ignored and add no working hours. An exception stops the
	 * loop: sums gathered so far are kept and the costs keep their previous values.
	 */
	public void calc(long from,long till,double priceGas,double priceCurrent) {
		try {
  		RKWSource rkwSource=null;
      Calendar c=Calendar.getInstance();
      c.setTimeInMillis(from);
      // comparison period: three months for time type 9, otherwise one month
      if(timeType==9) {
        c.add(Calendar.MONTH,-3);
      }
      else {
        c.add(Calendar.MONTH,-1);
      }
      // Example: with from on the first of April and time type 9, fromBefore is the first of
      // January and tillBefore the first of April; any other time type gives the first of March.
      long fromBefore=c.getTimeInMillis();
      long tillBefore=from;   
    			
			for(StructureDataSource s:structure.structureDataSources()) {
				// Reset so the working-hour step below counts only a source created in this pass.
				rkwSource=null;
				// Electricity sources are priced with priceCurrent and gas sources with priceGas;
				// the price is passed on so each RKWSource can compute its own cost.
				if(s.getMedium().getType()==Medium.STROM) {	
					rkwSource=new RKWSource(this,s);
					rkwSource.calc(fromBefore,tillBefore,from,till,priceCurrent);
					childCurrentList.add(rkwSource);
					consumCurrent=consumCurrent+rkwSource.getConsum();
          consumCurrentYear=consumCurrentYear+rkwSource.getConsumYear();
					consumCurrentBefore=consumCurrentBefore+rkwSource.getConsumBefore();	
          hasCurrent=true;					
				}
				else if(s.getMedium().getType()==Medium.GAS_KWH) {	
					rkwSource=new RKWSource(this,s);
					rkwSource.calc(fromBefore,tillBefore,from,till,priceGas);
					childGasList.add(rkwSource);
					consumGas=consumGas+rkwSource.getConsum();
          consumGasYear=consumGasYear+rkwSource.getConsumYear();
					consumGasBefore=consumGasBefore+rkwSource.getConsumBefore();
          hasGas=true;		          
				}
        if(rkwSource!=null) {
          workingHours=workingHours+rkwSource.getWorkingHours();
          workingHoursYear=workingHoursYear+rkwSource.getWorkingHoursYear();
        }
			}
			// Cost from summed consumption equals the sum of the sources' costs, because all
			// sources of one medium share a price: sources of 120 and 80 at price 0.2 give 40
			// either way.
			costGasBefore=consumGasBefore*priceGas;
			costCurrentBefore=consumCurrentBefore*priceCurrent;
			costGas=consumGas*priceGas;
			costCurrent=consumCurrent*priceCurrent;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
  /**
   * Static and synchronized on the class; sorts in place by source name, and a null name throws.
   */
  public synchronized static void sortByName(ArrayList<RKWSource> list) {
    Comparator<RKWSource> myComparator = new Comparator<RKWSource>() {
      public int compare(RKWSource o1,RKWSource o2) {
        return o1.getName().compareTo(o2.getName());
      }
    };
    Collections.sort(list,myComparator);
  }
  
  public ArrayList<RKWSource> childsGas() {
    // Returns the live list after sorting it, so callers see, and can change, this object's own
    // list.
    sortByName(childGasList); 
    return childGasList;
  }

  public ArrayList<RKWSource> childsCurrent() {
    sortByName(childCurrentList); 
    return childCurrentList;
  }
  
	public double getConsumGas() {
		return consumGas;
	}
	public void setConsumGas(double consumGas) {
		this.consumGas=consumGas;
	}
	public double getConsumCurrent() {
		return consumCurrent;
	}
	public void setConsumCurrent(double consumCurrent) {
		this.consumCurrent=consumCurrent;
	}
	public double getConsumGasBefore() {
		return consumGasBefore;
	}
	public void setConsumGasBefore(double consumGasBefore) {
		this.consumGasBefore=consumGasBefore;
	}
	public double getConsumCurrentBefore() {
		return consumCurrentBefore;
	}
	public void setConsumCurrentBefore(double consumCurrentBefore) {
		this.consumCurrentBefore=consumCurrentBefore;
	}	
	public double getCostGas() {
		return costGas;
	}
	public void setCostGas(double costGas) {
		this.costGas=costGas;
	}
	public double getCostCurrent() {
		return costCurrent;
	}
	public void setCostCurrent(double costCurrent) {
		this.costCurrent=costCurrent;
	}
	public double getCostGasBefore() {
		return costGasBefore;
	}
	public void setCostGasBefore(double costGasBefore) {
		this.costGasBefore=costGasBefore;
	}
	public double getCostCurrentBefore() {
		return costCurrentBefore;
	}
	public void setCostCurrentBefore(double costCurrentBefore) {
		this.costCurrentBefore=costCurrentBefore;
	}     
  public boolean hasCurrent() {
    return hasCurrent;
  }
  public void setHasCurrent(boolean b) {
    hasCurrent=b;
  }
  public boolean hasGas() {
    return hasGas;
  }
  public void setHasGas(boolean b) {
    hasGas=b;
  }
  public double getConsumGasYear() {
    return consumGasYear;
  }
  public double getConsumCurrentYear() {
    return consumCurrentYear;
  }	
  public int getWorkingHours() {
    return workingHours;
  }
  public int getWorkingHoursYear() {
    return workingHoursYear;
  }	
}
