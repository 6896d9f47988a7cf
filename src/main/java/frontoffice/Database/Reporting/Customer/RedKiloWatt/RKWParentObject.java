/*
 * Represents one parent structure in the report. calc searches the structure's data sources for
 * the first whose measure type equals the given one, marks the object valid only when one is
 * found, and stores that source's sum for the period as evuSum. RKWDataCreator then adds RKWObject
 * children and writes the running gas and electricity totals and flags through the setters.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RKWParentObject {
  Structure structure=null;
  MeasureType measureType=null;
  ArrayList<RKWObject> childList=new ArrayList<RKWObject>();
  double evuSum=0;
  double sumCurrent=0;
  double sumGas=0;
  boolean hasCurrent=false;
  boolean hasGas=false;
  /**
   * Stays false unless calc finds a matching source; RKWDataCreator drops parents that are not
   * valid.
   */
  boolean isValid=false;
  /**
   * Passed on to each RKWObject, where it chooses the length of the comparison period.
   */
  int timeType=0;
  
  public RKWParentObject(Structure s,MeasureType m,int timeType) {
    structure=s;
    measureType=m;
    this.timeType=timeType;
  }
  
	/**
	 * The first matching source wins. If getSum throws, the exception is printed, isValid stays
	 * true and evuSum stays 0.
	 */
	public void calc(long from,long till) {
		try {
      StructureDataSource sourceEVU=null;
      for(StructureDataSource s:structure.structureDataSources()) {
        // Sources without a measure type are skipped; the match uses MeasureType.equals.
        if(s.getMeasureType()!=null && s.getMeasureType().equals(measureType)) {
          sourceEVU=s;
          isValid=true;
          break;
        }
      }
      if(sourceEVU!=null) evuSum=sourceEVU.getSum(from,till);
		} 
		catch(Exception e) {
			e.printStackTrace();
		}	
	}

	public void addChild(RKWObject rkwObject) {
		childList.add(rkwObject);
	}	
	
  public synchronized static void sortByName(ArrayList<RKWObject> list) {
    Comparator<RKWObject> myComparator = new Comparator<RKWObject>() {
      public int compare(RKWObject o1,RKWObject o2) {
        return o1.getName().compareTo(o2.getName());
      }
    };
    Collections.sort(list,myComparator);
  }	
  
	public ArrayList<RKWObject> childs() {
    // Sorts the live child list in place on every call before returning it.
    sortByName(childList);
		return childList;
	}

	public Structure getStructure() {
		return structure;
	}

	public void setStructure(Structure structure) {
		this.structure = structure;
	}

  public String getName() {
    return structure.getName();
  }
  
	public double getEvuSum() {
		return this.evuSum;
	}

	public void setEvuSum(double sum) {
		this.evuSum = sum;
	}  

	public double getSumCurrent() {
		return this.sumCurrent;
	}

	public void setSumCurrent(double sum) {
		this.sumCurrent = sum;
	}

	public boolean isHasCurrent() {
		return this.hasCurrent;
	}

	public void hasCurrent(boolean has) {
		this.hasCurrent = has;
	}

	public boolean hasGas() {
		return this.hasGas;
	}

	public void setHasGas(boolean has) {
		this.hasGas = has;
	}

	public double getSumGas() {
		return this.sumGas;
	}

	public void setSumGas(double sum) {
		this.sumGas = sum;
	}

	public boolean isValid() {
		return isValid;
	}
	
  public int getTimeType() {
    return timeType;
  }
}
