package frontoffice.Database.Measure;

import frontoffice.Database.Agreement.Contract;
import frontoffice.Database.Agreement.Price;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The Class PriceFinder.
 * Finds the price of a contract that is valid at a given time
 */

public class PriceFinder { 
	Contract contract=null;
	ArrayList <Price> htList=new ArrayList <Price> (); 
	ArrayList <Price> ntList=new ArrayList <Price> (); 
	  /**
 	 * Instantiates a new price finder.
 	 *
 	 * @param contract the contract
 	 * @param from the from
 	 * @param till the till
 	 * @throws Exception the exception
 	 */
   public PriceFinder(Contract contract,long from,long till) throws Exception{ 
       // Keeps the type 1 and type 2 prices that start no later than till. Each list is sorted
       // newest first so lookups find the latest start.
       this.contract=contract;
       
       for(Price price:contract.prices(1)){   //alle bis jetzt eingestellten
    	  if(price.getValidFrom()<=till){
    		  htList.add(price); 
    	  }
       } 
       
       for(Price price:contract.prices(2)){   //alle bis jetzt eingestellten
     	  if(price.getValidFrom()<=till)
     		  ntList.add(price); 
     	  
        } 
       sortByDateDesc(htList);
       sortByDateDesc(ntList);
   } 
   
   /**
    * Gets the price value.
    *
    * @param priceType the price type
    * @param time the time
    * @return the price value
    */ 
   public double getPriceValue(int priceType,long time){
	  // Returns the first price starting at or before time, which is the one in force, or 0.0 when
	  // there is none. Any priceType other than 1 reads the type 2 list. Example: prices from day
	  // 1 at 0.20 and from day 10 at 0.25 give 0.20 for day 5.
	  double ret=0.0;
	  ArrayList <Price>list=null;

	  if(priceType==1) list=htList; else list= ntList;
	  
	  for(Price price:list){
		  if(price.getValidFrom()<=time){
			  ret=price.getValue();
			  break;
		  }
	  }
	  return ret;
   }
   
   
   /**
    * Sort by date desc.
    *
    * @param list the list
    */
   public void sortByDateDesc(ArrayList <Price> list){
   	  Comparator <Price> myComparator = new Comparator <Price> (){
   		@Override
		public int compare(Price o1, Price o2) {
   			int result= 0;
   			
   			Date d1=new Date(o1.getValidFrom());
   			Date d2=new Date(o2.getValidFrom());
   			// Reversed arguments sort by validFrom descending, and equal dates keep their order.
   			result=d2.compareTo(d1);
   			
   			return result;
		}
	 };
	 Collections.sort(list,myComparator); 
   }   
}
