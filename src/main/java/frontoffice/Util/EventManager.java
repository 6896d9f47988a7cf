/*
 * Tracks readings per online source and checks each one against the source's min and max limits.
 * On a breach or a return to range it notifies listeners and, if the event allows sending, appends
 * text to a file, sends a mail and stores a monitoring event. addEvent keeps a bounded history for
 * each source ID, and handleEvent classifies the newest entry using the one before it. The handle
 * methods decide from the event type's retry time whether a repeated breach is reported again.
 * Mail settings and the min and max event types are loaded once, at construction.
 */
package frontoffice.Util;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.EventType;
import frontoffice.Database.Monitoring.MonitoringEvent;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

//Verwaltet die Online Events und erzeugt beim Ueberschreiten bzw. Unterschreiten des Grenzwertes Events,
//schreibt Mails, Fileeintraege und erstellt Datenbankeintraege


public class EventManager  implements MailListener  {
	/**
	 * Cap on each source's history; once it is exceeded, the oldest event is dropped.
	 */
	int max_Event_Count=3000;
	/**
	 * History for each online source ID, oldest first; the last entry is the event being handled.
	 */
	HashMap<Long,ArrayList<OnlineEvent>>eventMap=new HashMap<Long,ArrayList<OnlineEvent>>();
	DBFactory factory=null;
	EventType minEventType=null;
	EventType maxEventType=null;
	String mailServer=null;
	String mailEMailAddress=null;
	String mailUser=null;
	String mailPassword=null;
	ArrayList<IF_EventManager>listener=new ArrayList<IF_EventManager>();
	/**
	 * Shared instance, created on the first getDefault call.
	 */
	static EventManager defaultManager=null;
	
	public EventManager(DBFactory factory) {
		super();
		this.factory = factory;
		init();
	}
	
	
	public void addListener(IF_EventManager client) {
		listener.add(client);
	}
	
	/**
	 * The factory is used only on the first call; later calls return the existing instance
	 * whatever the argument. The method is not synchronized.
	 */
	public static EventManager getDefault(DBFactory factory) {
		if(defaultManager==null) {
			defaultManager=new EventManager(factory);
		}
		return defaultManager;
	}
	
	public void addEvent(OnlineEvent e) {
		
		ArrayList<OnlineEvent>list=eventMap.get(e.getOnlineSource().getID());
		if(list==null) {
			list=new ArrayList<OnlineEvent>();
			eventMap.put(e.getOnlineSource().getID(), list);
		}
		// An event already in the list (by equals) is ignored and gets no handling.
		if(list.contains(e))return;
		list.add(e);
		// Trims after adding, so the list holds at most max_Event_Count entries.
		if(list.size()>max_Event_Count) {
			list.remove(0);
		}
		if(e.getOnlineSource().handleEvent()) {
			handleEvent(e,list);
		}
		
	}

	protected void init(){
		try {
			mailServer=SysPara.getStringValue(factory,"EMAILSERVER");
		    mailEMailAddress=SysPara.getStringValue(factory,"EMAILADDRESS");
		    mailUser=SysPara.getStringValue(factory,"EMAILUSERNAME");
		    mailPassword=SysPara.getStringValue(factory,"EMAILPASSWORD");
			// Event types 1 and 2 supply the retry time, file name and mail address for min and
			// max alarms. If loading throws, whatever was not yet loaded stays null.
			minEventType=EventType.get(factory, 1);
			maxEventType=EventType.get(factory, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}
	
	// event types: 1 = min, 2 = max, 3 = min end, 4 = max end, 5 = ok
	synchronized public void handleEvent(OnlineEvent e,ArrayList<OnlineEvent>list) {
    	OnlineEvent lastEvent=null;
		// The new event is already the last list entry, so the previous reading is the second to
		// last.
		if(list.size()>1) {
			lastEvent=list.get(list.size()-2);
		}
    	
    	// Limits are inclusive: a value equal to the max counts as OK.
    	if(e.getValue()<=e.getOnlineSource().getMaxValue() && e.getValue()>=e.getOnlineSource().getMinValue()) {
    		e.setType(OnlineEvent.OK);
    	}else {
    		if(e.getValue()>e.getOnlineSource().getMaxValue()) {
    			e.setType(OnlineEvent.MAXVALUE);
    		}else if(e.getValue()<e.getOnlineSource().getMinValue()) {
    			e.setType(OnlineEvent.MINVALUE);
    		}
    	}
    	// A return to range directly after a breach becomes an end event. For example, with max
    	// 50, a previous reading of 60 (MAXVALUE) and a new reading of 40, the type is
    	// MAXVALUE_END. An OK reading after an OK or an end event stays OK.
    	if(lastEvent!=null) {
    		if(lastEvent.getType()==OnlineEvent.MAXVALUE) {
    			if(e.getType()==OnlineEvent.OK) {
    				e.setType(OnlineEvent.MAXVALUE_END);
    			}
    		}else if(lastEvent.getType()==OnlineEvent.MINVALUE) {
    			if(e.getType()==OnlineEvent.OK) {
    				e.setType(OnlineEvent.MINVALUE_END);
    			}
    		}
    	}
    	
    	
    	handleEventType(list,lastEvent,e);
    	
    }

	public void handleEventType(ArrayList<OnlineEvent>list,OnlineEvent lastEvent,OnlineEvent e) {
	    // OK events match no case, so they produce no output.
	    switch(e.getType()) {
	   
	    	case OnlineEvent.MINVALUE:{
	    		handleMinEvent(list,lastEvent,e);
	    		break;
	    	}	
	    	case OnlineEvent.MAXVALUE:{
	    		handleMaxEvent(list,lastEvent,e);
	    		break;
	    	}	
	    	case OnlineEvent.MINVALUE_END:{
	    		handleMinEndEvent(e);
	    		break;
	    	}
	    	case OnlineEvent.MAXVALUE_END:{
	    		handleMaxEndEvent(e);
	    		break;
	    	}	
	    }		
	}
	
	
	/**
	 * Reports the first breach of a series, any breach that follows a different type, and every
	 * repeat when the retry time is zero. With a positive retry time, a repeat is reported only
	 * once more than that time has passed since the earlier sent event. Example: retry 600000,
	 * earlier send at 1000, now 602000; 601000 > 600000, so the event is reported.
	 */
	public void handleMinEvent(ArrayList<OnlineEvent>list,OnlineEvent lastEvent,OnlineEvent e) {
		if(lastEvent==null) {
    		String text=getMinEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()!=e.getType()) {
    		String text=getMinEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()==e.getType() && minEventType.getRetryTimeLong()==0) {
    		String text=getMinEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()==e.getType() && minEventType.getRetryTimeLong()>0) {
    		long t=findFirstSendTime(list,e);
    		if((e.getTime()-t)>minEventType.getRetryTimeLong()) {
    			String text=getMinEventText(e);
    			write(e,text);
    		}
    	}
	}
	
	/**
	 * Walks back from the second-to-last entry, down to index 0 at most. Returns the time of the
	 * most recent earlier event of the same type that was sent, or 0 if there is none. With 0, the
	 * elapsed time in the caller is the event time itself. Callers reach this only when the list
	 * has at least two entries, so the first read is in range.
	 */
	public long findFirstSendTime(ArrayList<OnlineEvent>list,OnlineEvent e) {
		long ret=0;
		OnlineEvent f=null;
		int i=list.size()-1;
		
		do {
			f=list.get(--i);
			if(f.messageSend() && f.getType()==e.getType()) {
				ret=f.getTime();
			}
		}while(i>0 && ret==0);
		return ret;
	}
	
	/**
	 * End events are always written, with no retry check.
	 */
	public void handleMinEndEvent(OnlineEvent e) {
		String text=getMinEndEventText(e);
		write(e,text);
	}
	
	/**
	 * Same decision as handleMinEvent, but using the max event type's retry time.
	 */
	public void handleMaxEvent(ArrayList<OnlineEvent>list,OnlineEvent lastEvent,OnlineEvent e) {
		if(lastEvent==null) {
    		String text=getMaxEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()!=e.getType()) {
    		String text=getMaxEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()==e.getType() && maxEventType.getRetryTimeLong()==0) {
    		String text=getMaxEventText(e);
    		write(e,text);
    	}else if(lastEvent.getType()==e.getType() && maxEventType.getRetryTimeLong()>0) {
    		long t=findFirstSendTime(list,e);
    		if((e.getTime()-t)>maxEventType.getRetryTimeLong()) {
    			String text=getMaxEventText(e);
    			write(e,text);
    		}
    	}
	}
	
	public void handleMaxEndEvent(OnlineEvent e) {
		String text=getMaxEndEventText(e);
		write(e,text);
	}
	
	
	
	
	/**
	 * Message text: timestamp and value on the first line, then the channel name and device.
	 */
	public String getMinEventText(OnlineEvent e) {
		String text=Toolbox.getTimeString(e.getTime())+" Wert: "+e.getValue()+"\r\n";
		text+="Min-Wert wurde für den Kanal: "+e.getOnlineSource().getChannel().getName()+" vom Gerät: "+e.getOnlineSource().getChannel().getDevice()+" unterschritten";
		return text;
	}
	
	public String getMinEndEventText(OnlineEvent e) {
		String text=Toolbox.getTimeString(e.getTime())+" Wert: "+e.getValue()+"\r\n";
		text+="Der Wert für den Kanal: "+e.getOnlineSource().getChannel().getName()+" vom Gerät: "+e.getOnlineSource().getChannel().getDevice()+" ist wieder im gültigen Bereich";
		return text;
	}
	
	public String getMaxEventText(OnlineEvent e) {
			String text=Toolbox.getTimeString(e.getTime())+" Wert: "+e.getValue()+"\r\n";
			text+="Max-Wert wurde für den Kanal: "+e.getOnlineSource().getChannel().getName()+" vom Gerät: "+e.getOnlineSource().getChannel().getDevice()+" überschritten";
			return text;
	}
	
	/**
	 * Same wording as the min end text, since both report a return to the valid range.
	 */
	public String getMaxEndEventText(OnlineEvent e) {
		String text=Toolbox.getTimeString(e.getTime())+" Wert: "+e.getValue()+"\r\n";
		text+="Der Wert für den Kanal: "+e.getOnlineSource().getChannel().getName()+" vom Gerät: "+e.getOnlineSource().getChannel().getDevice()+" ist wieder im gültigen Bereich";
		return text;
}

	
	
	/**
	 * Listeners are called for every written event, before the send check and regardless of its
	 * result.
	 */
	public void callListener(OnlineEvent e) {
		for(IF_EventManager m:listener) {
			m.reciveEvent(e);
		}
	}
	
	/**
	 * Marks the event as sent before any output, so later findFirstSendTime calls see it. Max and
	 * min types go to their own event type's file and mail target. A failure while storing the
	 * monitoring event is only printed.
	 */
	public void write(OnlineEvent e, String text) {
		
		callListener(e);
		if(e.send()) {
			e.setMessagesend(true);
			
			if(e.getType()==OnlineEvent.MAXVALUE || e.getType()==OnlineEvent.MAXVALUE_END) {
				writeFile(maxEventType.getFileName(),text);
				writeMail(maxEventType.getEMail(),text);
				try {
					writeEvent(e);
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}
			
			
			if(e.getType()==OnlineEvent.MINVALUE || e.getType()==OnlineEvent.MINVALUE_END) {
				writeFile(minEventType.getFileName(),text);
				writeMail(minEventType.getEMail(),text);
				try {
					writeEvent(e);
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}
		}
		
	}
	
 /**
  * Events without a channel are not stored. Both end types are stored as OK_CHANNEL events. The
  * event time is the reading's time, while the timestamp is the moment of storing.
  */
 private void writeEvent(OnlineEvent e) throws Exception {
	Channel channel=e.getOnlineSource().getChannel();
	if(channel==null) {
		return;
	}
	
	String name="";	
	int type=0;
	if(e.getType()==OnlineEvent.MINVALUE) {
		name="MIN_CHANNEL";
		type=MonitoringEvent.EVENT_CHANNEL_MINVALUE;
	}else if(e.getType()==OnlineEvent.MAXVALUE) {
		name="MAX_CHANNEL";
		type=MonitoringEvent.EVENT_CHANNEL_MAXVALUE;
	}else {
		name="OK_CHANNEL";
		type=MonitoringEvent.EVENT_CHANNEL_OK;
	}
	
	MonitoringEvent event=MonitoringEvent.createNew(factory);
	event.setName(name);
	event.setDescription("ONLINE");
	event.setChannel(channel);
	event.setType(type);
	
	event.setTimeStamp(System.currentTimeMillis());
	
	event.setEventTime(e.getTime());
	event.setValue(e.getValue());
	event.setNodeGroup(channel.getDevice().getDeviceLocation().getName());
	event.setNode(channel.getDevice().getName());
	event.setLeaf(channel.getName());
	
	event.store();
}
	

	public void writeFile(String name,String text) {
		try {
			// A null or empty file name turns off file output.
			if(name==null||name.length()<=0)return;
			File file=new File(name);
			OutputStreamWriter fw=Toolbox.getFileWriter(file,true);
			// Each message ends with CRLF, and the writer is flushed and closed after every
			// message.
			fw.write(text+"\r\n");
			fw.flush();
			fw.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		
	}

	public void writeMail(String email,String text) {
		if(email==null || email.length()<=0)return;
		String subject="Online Fehler";
		try {
			// Creates a new MailSender for each message and passes this manager as the
			// MailListener.
			MailSender mailSender=new MailSender(this,factory);
			mailSender.send(email, subject, text);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}

	/**
	 * Mail log text is discarded.
	 */
	@Override
	public void writeMailLog(String text) {
		
	}
	
	
	
	
}
