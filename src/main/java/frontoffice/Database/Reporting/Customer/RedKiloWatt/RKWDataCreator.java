/*
 * Groups a list of structures under their parent structures and computes gas and electricity
 * figures for the report. The constructor only stores the inputs. build() walks each structure,
 * creates or reuses one RKWParentObject per parent, and keeps a parent only when its calc finds a
 * matching measure source. For each kept parent it adds an RKWObject for the child and sums the
 * child's consumption into the parent. The parents are then sorted by name and returned by list();
 * a ReportRedKiloWatt, when given, receives the progress maximum and one progress step per
 * structure.
 */
package frontoffice.Database.Reporting.Customer.RedKiloWatt;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Measure.MeasureType;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RKWDataCreator {
  ReportRedKiloWatt reportRedKiloWatt=null;
  MeasureType measureType=null;
	ArrayList<RKWParentObject> list=null;
	ArrayList<Structure> structureList=null;
	long from=0;
	long till=0;
  double priceGas=0;
  double priceCurrent=0;
  /**
   * Keeps 9 when no report is given, which gives each child the three-month comparison period in
   * RKWObject.calc.
   */
  int timeType=9;

  public RKWDataCreator(ReportRedKiloWatt r,ArrayList<Structure> strucList,MeasureType mt,long from,long till,double priceGas,double priceCurrent) {
    reportRedKiloWatt=r;
    this.structureList=strucList;
    this.from=from;
    this.till=till;
    this.priceCurrent=priceCurrent;
    this.priceGas=priceGas;
    this.measureType=mt;
    // Without a report, as in main, no progress is reported and timeType stays 9. With one, the
    // progress maximum equals the number of structures, matching the one step build reports per
    // structure.
    if(r!=null) {
      r.setMax(strucList.size());
      timeType=r.getReport().getTimeType();
    }
  }
 
	/**
	 * Must run before list(), which returns null until then; a repeated call recomputes everything
	 * and replaces the list.
	 */
	public void build() {
		HashMap<Structure,RKWParentObject> map=new HashMap<Structure,RKWParentObject>();
		RKWParentObject parent=null;
		RKWObject child=null;
    int currentPos=0;

		for(Structure strucTMP:structureList) {
      Debug.println("Structure:"+strucTMP.getName());
			// A structure without a parent contributes no figures but still counts a progress
			// step.
			if(strucTMP.getParent()!=null) {
				parent=map.get(strucTMP.getParent());
				// A parent whose calc finds no matching source is not stored, so it is built and
				// calculated again for each of its other children.
				if(parent==null) {
					parent=new RKWParentObject(strucTMP.getParent(),measureType,timeType);
					parent.calc(from,till);
          if(parent.isValid()) map.put(strucTMP.getParent(),parent);
				}
        // Children of an invalid parent are skipped entirely.
        if(parent.isValid()) {
  				child=new RKWObject(parent,strucTMP);
  				child.calc(from,till,priceGas,priceCurrent);
  				parent.addChild(child);
          parent.setSumCurrent(parent.getSumCurrent()+child.getConsumCurrent());
          parent.setSumGas(parent.getSumGas()+child.getConsumGas());
          // The flags only ever switch on: once any child has brought a nonzero sum, the flag
          // stays true.
          if(!parent.isHasCurrent() && parent.getSumCurrent()!=0) parent.hasCurrent(true);
          if(!parent.hasGas() && parent.getSumGas()!=0) parent.setHasGas(true);
        }
			}
      if(reportRedKiloWatt!=null) reportRedKiloWatt.reportProgress(++currentPos);
		}		
		// HashMap values come out in no defined order, so the sort below gives the report a stable
		// name order.
		list=new ArrayList<RKWParentObject>(map.values());
    sortByName(list);
	}

	public ArrayList<RKWParentObject> list() {
		return list;
	}  
	
  /**
   * Sorts in place by structure name with String.compareTo, so upper case sorts before lower case;
   * a null name throws.
   */
  public synchronized static void sortByName(ArrayList<RKWParentObject> list) {
    Comparator<RKWParentObject> myComparator = new Comparator<RKWParentObject>() {
      public int compare(RKWParentObject o1,RKWParentObject o2) {
        return o1.getName().compareTo(o2.getName());
      }
    };
    Collections.sort(list,myComparator);
  }
	  
	/**
	 * Standalone run: collects the grandchildren of one named top-level structure from a test
	 * factory, computes a three-month window from a fixed start with fixed prices, and prints each
	 * parent, object and source to the debug output.
	 */
	public static void main(String argv[]) {
		try {
			Debug.init();

      DBFactory factory=TestFactory.getFactory();
  
      ArrayList<Structure> structureList=new ArrayList<Structure>();

      for(Structure nodeTMP:factory.structures()) {
        for(Structure childTMP:nodeTMP.childs()) {
          // The name test sits inside the child loop, so each child of the matching structure adds
          // its own children; a child with none adds nothing.
          if(nodeTMP.getName().equalsIgnoreCase("Vogelsang")) {
            for(Structure childTMP2:childTMP.childs()) structureList.add(childTMP2);
          }
        }
      }

      Calendar c=Toolbox.getCalendar(2015,0,1);
      long from=c.getTimeInMillis();
      c.add(Calendar.MONTH,3);
      long till=c.getTimeInMillis();
      double priceGas=0.4;
      double priceCurrent=0.2;

      MeasureType measureType=MeasureType.find(factory,"EVU-Strom");
      RKWDataCreator creator=new RKWDataCreator(null,structureList,measureType,from,till,priceGas,priceCurrent);
			creator.build();			
			ArrayList<RKWParentObject> list=creator.list();
			for(RKWParentObject p:list) {
        Debug.println("Parent:"+p.getName()+" EVU:"+p.getEvuSum());
				for(RKWObject o:p.childs()) {
          Debug.println("\tObject:"+o.getName()+" Vorher Strom ges.:"+o.getConsumCurrentBefore()+" Aktuell: "+o.getConsumCurrent());

          for(RKWSource rkwSource:o.childsCurrent()) {
            Debug.println("\t\tStrom: "+rkwSource.getName()+" Vorher"+rkwSource.getConsumBefore()+" Aktuell:"+rkwSource.getConsum()+" Mittel Monat:"+rkwSource.getConsumAVGMonth()+" Jahr:"+rkwSource.getConsumYear()+" Betriebsstd.:"+rkwSource.getWorkingHours()+" Betriebsstd. Jahr:"+rkwSource.getWorkingHoursYear());
          }

          for(RKWSource rkwSource:o.childsGas()) {
            Debug.println("\t\tGas: "+rkwSource.getName()+" Vorher"+rkwSource.getConsumBefore()+" Aktuell:"+rkwSource.getConsum()+" Mittel Monat:"+rkwSource.getConsumAVGMonth()+" Jahr:"+rkwSource.getConsumYear()+" Betriebsstd.:"+rkwSource.getWorkingHours()+" Betriebsstd. Jahr:"+rkwSource.getWorkingHoursYear());
          }
        }
			} 
		}
    catch(Exception e) {
  		e.printStackTrace();
    }
    // Exits the JVM even after an exception has been printed.
    System.exit(0);
	}
}
