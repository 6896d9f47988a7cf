/*
 * Checks each apartment's cold-water consumption against a minimum and records error or OK
 * monitoring events. check() first keeps only apartments whose check is active and that have at
 * least one cold-water channel. It then force-deletes monitoring objects whose channel belongs to
 * none of those apartments' water or power channels. For each remaining apartment it sums
 * consumption over its monitoring window, compares the sum with the minimum, and writes an event
 * depending on the last recorded one. main clears all events and back-dates the last-check times
 * for a local test run.
 */
package frontoffice.Database.Monitoring.Wohnung;

import frontoffice.Database.Common.Wohnung;
import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Debug;
import frontoffice.Database.Monitoring.BasicMonitor;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.Monitoring.MonitoringObject;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Monitoring Wohnung
 *
 */
public class MonitorWohnung extends BasicMonitor
{
    public static final String PARA_LIMES      = "LIMES";
    public static final String PARA_UEBERSCHREITUNG      = "UEBERSCHREITUNG";    

    /**
     * Cleared at the start of check(), then holds the event found or written for the apartment
     * currently being processed.
     */
    private MonitoringEvent lastEvent=null;
    
    /**
     * Only stored and returned through the accessors below; check() does not read it.
     */
    long testTillTime=0;
    
    public MonitorWohnung(Monitoring monitoring)
    {
        super(monitoring);
      
    }

    /**
     * Prueft den Mindestverbrauch aller Wohnungen mit aktiver Pruefung
     */
    @Override()
    public void check()
    {
            try
            {
                Channel kaltwasser1,kaltwasser2;

                kaltwasser1        = null;
                kaltwasser2        = null;

    			// Filters the list in place, so every later loop sees only apartments with an
    			// active check and at least one cold-water channel.
    			ArrayList<Wohnung> vector  = factory.wohnungen();
	            Wohnung w=null;
	            // Iterating from the end lets remove(i) drop an element without shifting the
	            // entries not yet visited.
	            for(int i=vector.size()-1;i>=0;i--)
	            {
	                w=vector.get(i);
	                if (!w.isWasserstandPruefungAktiv())
	                {
	                	vector.remove(i);
	                }else{
	                	if (w.getKaltwasser1()==null && w.getKaltwasser2()==null)
	                	{
	                    	vector.remove(i);
	                        Debug.println("Kein Kanal:"+w.getName());	                		
	                	}
	                }
	            }

            	// The progress maximum is the filtered count, matching the monitorProgress(alle)
            	// call made once per apartment below.
            	setMax(vector.size());
                
        		long from=0;        		
        	    lastEvent=null;
                
                int alle=0;
                boolean ueberschreitung=false;
                double verbrauch=0;
                MonitoringObject mc=null;
                
            //Pruefen, ob die Kanalobjekte noch benoetigt werden
                boolean ok=false;
                DBObjectList<MonitoringObject> l=monitoring.monitoringObjects();
                // Runs backwards over the monitoring objects. An object survives only if its
                // channel equals kaltwasser1, kaltwasser2, strom1 or strom2 of a remaining
                // apartment, so objects of apartments whose check was switched off are deleted.
                for(int i=l.size()-1;i>=0;i--)
                { 
                    ok=false;
                    mc=l.get(i);
                    
                	for(Wohnung wohnung:vector)
                	{
                        if (wohnung.getKaltwasser1()!=null && wohnung.getKaltwasser1().equals(mc.getChannel()))
                        {
                            ok=true;
                            break;

                        }else if (wohnung.getKaltwasser2()!=null && wohnung.getKaltwasser2().equals(mc.getChannel()))
                        {
                            ok=true;
                            break;
                         }else if (wohnung.getStrom1()!=null && wohnung.getStrom1().equals(mc.getChannel()))
                            {
                                ok=true;
                                break;
                            }else if (wohnung.getStrom2()!=null && wohnung.getStrom2().equals(mc.getChannel()))
                            {
                                ok=true;
                                break;                               
                        }
                	}
                    
                    if (!ok) //Kanal-Objekt nicht mehr noetig - kann geloescht werden
                    {
                        mc.forceDelete();
                    }
                }
                    
                long timeRange = 0;
                String altName=null;

                for(Wohnung wohnung:vector)
                {
                    alle++;
                    monitorProgress(alle);                    
                	kaltwasser1		= wohnung.getKaltwasser1();
                	kaltwasser2		= wohnung.getKaltwasser2();
                	
                	// If only the second water channel is set, it is moved to the first slot.
                	// Because the filter removed apartments with neither channel, kaltwasser1 is
                	// non-null from here on and keys the monitoring object and events.
                	if (kaltwasser2!=null && kaltwasser1==null)
                	{
                		kaltwasser1=kaltwasser2;
                		kaltwasser2=null;
                	}
                	// The monitoring object is stored immediately if new, so it exists before the
                	// name and last-check updates.
                	mc=monitoring.getOrCreateMonitoringObject(kaltwasser1);
                	
                	if (!mc.exists())
                		mc.store();
                    
                    // The display name is the description, a space and the name, e.g. "EG" and
                    // "W1" give "EG W1". It is stored only when it differs ignoring case.
                    altName=wohnung.getName();
                    if (wohnung.getDescription()!=null && wohnung.getDescription().length()>0)
                    	altName=wohnung.getDescription()+" "+altName;
                    
                    if (mc.getNameInTemplate()==null || !mc.getNameInTemplate().equalsIgnoreCase(altName))
                    {
						mc.setNameInTemplate(altName);
						mc.store();
                    }
                    	
                    verbrauch = 0;
                    // Converts hours to milliseconds in long arithmetic (1000L), e.g. 24 h gives
                    // 86,400,000 ms.
                    timeRange = wohnung.getUeberwachungsZeitraum()*1000L*60*60;
                    
                    // The window start is clamped to the apartment's timestamp. If that timestamp
                    // is only 10 h old with a 24 h window, the elapsed time is 10 h < 24 h and the
                    // consumption check is skipped.
                    from=System.currentTimeMillis()-timeRange;
                    if (from<wohnung.getTimeStamp())
                    	from=wohnung.getTimeStamp();

                    if ((System.currentTimeMillis()-from)>=timeRange)	
                    {
	                    if (kaltwasser1!=null)
	                    	verbrauch += kaltwasser1.getSum(from, System.currentTimeMillis()) * 1000;
	                    if (kaltwasser2!=null)
	                    	verbrauch += kaltwasser2.getSum(from, System.currentTimeMillis()) * 1000;	                    
	
	                    // The flag becomes true when consumption is below the minimum, e.g. 50 <
	                    // 100, so it marks too little use.
	                    ueberschreitung = verbrauch < wohnung.getMindestVerbrauch();
	                    Debug.println(kaltwasser1.getName()+" Verbrauch:"+verbrauch+
		                    			" From: "+Toolbox.getTimeString(from)+  
		                    			" isError: "+ueberschreitung+ 
		                    			" timeRange:"+timeRange+
		                    			" Ueberwachungsz:"+wohnung.getUeberwachungsZeitraum());
                    }else{	//Kanal nicht pruefen, da Status noch in Anfangsphase ist!
                    	ueberschreitung= false;
	                    Debug.println(kaltwasser1.getName()+" From: "+Toolbox.getTimeString(from)+                    			  
		                    			"  TimeRange:"+timeRange+
		                    			" Ueberwachungsz:"+wohnung.getUeberwachungsZeitraum());
                    }	

	                // 39 = OK, 38 = Fehler
	                lastEvent=getLastEvent(kaltwasser1,39,38);
	                // The last event is looked up on the first channel; the second channel is
	                // asked only if the first has none.
	                if (lastEvent==null && kaltwasser2!=null)
	                	lastEvent=getLastEvent(kaltwasser2,39,38);
                      
	                boolean notLastEventIsError=checkIsNotLastEvent(lastEvent,MonitoringEvent.EVENT_WOHNUNG_ERROR);
	                
                    // An error event is written when consumption is too low and the last event is
                    // not an error, including when no event exists. An OK event needs an existing
                    // last event that is an error, so apartments with no history never get an OK
                    // event.
                    if (ueberschreitung && notLastEventIsError)
                    {
                    	lastEvent=writeEvent("EVENT_WOHNUNG_ERROR",MonitoringEvent.EVENT_WOHNUNG_ERROR,mc,kaltwasser1,System.currentTimeMillis(),verbrauch);
                    }else{
	                    if (lastEvent!=null && !notLastEventIsError && !ueberschreitung)
	                    {
	                    	lastEvent=writeEvent("EVENT_WOHNUNG_OK",MonitoringEvent.EVENT_WOHNUNG_OK,mc,kaltwasser1,System.currentTimeMillis(),verbrauch);
	                    }
                    }
                    // The last-check time is stored for every apartment, including those still in
                    // the start-up phase.
                    mc.setLastCheck(System.currentTimeMillis());
                    mc.store();
                }  
            }catch(Exception ex)
            {
                // Any exception ends processing of the remaining apartments and is only printed.
                ex.printStackTrace();
            }           
    }
    
    public long getTestTillTime() {
		return testTillTime;
	}

	public void setTestTillTime(long testTillTime) {
		this.testTillTime = testTillTime;
	}

   public static void main(String[] args)
   {
       Monitoring monitoring=null;
       try
       {
    	   Debug.init();
           DBFactory factory=TestFactory.getFactory("localhost");
           monitoring=factory.getOrCreateMonitoringWohnung();

           
		   // Midnight two days before today, used as the back-dated last-check time.
		   Calendar c=Calendar.getInstance();
		   c.set(Calendar.MILLISECOND,0);
		   c.set(Calendar.SECOND,0);
		   c.set(Calendar.MINUTE,0);
		   c.set(Calendar.HOUR_OF_DAY,0);
		   c.add(Calendar.DAY_OF_YEAR,-2);
  	
		   // With all events removed, the next check finds no last event, so every apartment below
		   // its minimum gets an error event.
		   monitoring.monitoringEvents().removeAll();
	   	
           for(MonitoringObject o:monitoring.monitoringObjects())
           {
           	o.setLastCheck(c.getTimeInMillis());
           	o.store();
           }

	       MonitorWohnung m = new MonitorWohnung(monitoring);    

	       m.execute();

	       // Exits only after a successful run; on an exception main just prints it and returns.
	       System.exit(0);   	 
       }catch (Exception e) {
           e.printStackTrace();
       }
   }

}
