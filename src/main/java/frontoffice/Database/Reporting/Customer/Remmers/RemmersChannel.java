/*
 * For five channel pairs, computes the sum of one channel over a fixed period divided by the sum
 * of its paired gas channel, as a percentage. The constructor stores the period and looks up all
 * channels once, and each getter passes its pair to the shared calculation.
 */
package frontoffice.Database.Reporting.Customer.Remmers;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.Toolbox;

public class RemmersChannel {
   Channel channelKessel1=null;
   Channel channelKesselGas1=null;
   Channel channelKessel2=null;
   Channel channelKesselGas2=null;
   Channel channelKessel3=null;
   Channel channelKesselGas3=null;
   Channel channelKessel4=null;
   Channel channelKesselGas4=null;
   Channel channelBHKW=null;
   Channel channelBHKWGas=null;
   DBFactory factory=null;
   /**
    * Period bounds used by every getSum call; they are fixed at construction.
    */
   long from=0,till=0;
   public RemmersChannel(DBFactory factory,long from,long till)
   {
	   this.factory=factory;
	   this.from=from;
	   this.till=till;
	   init();
   }
   public void init()
   {
	   try
	   {
		  // All channels come from one device found by a fixed import name; if that lookup or any
		  // getChannel call throws, the remaining channels stay null and their getters return 0.
		  Device device=Device.findByImportName(factory,"MSL4_192.168.214.64_2018111413330035286");
		           
		  channelKessel1=device.getChannel(3);
		  channelKesselGas1=device.getChannel(1);
		  channelKessel2=device.getChannel(6);
		  channelKesselGas2=device.getChannel(2);
		  channelKessel3=device.getChannel(7);
		  channelKesselGas3=device.getChannel(12);
		  channelKessel4=device.getChannel(11);
		  channelKesselGas4=device.getChannel(13);
		  channelBHKW=device.getChannel(277);
		  channelBHKWGas=device.getChannel(182);
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }
   /**
    * Returns 0 when either channel is missing, the gas sum is zero or reading fails; otherwise the
    * sum over the gas sum times 100, e.g. 850 over 1000 gives 85.0.
    */
   public double getWirkungsgrad(Channel channel,Channel channelGas)
   {
	   double ret=0;
	   try
	   {
		   if(channel==null || channelGas==null)return 0;
		   double l=channel.getSum(from,till);
		   double g=channelGas.getSum(from,till);
		   Debug.p(channel.getName()+" / "+channelGas.getName()+" "+l+" / "+g+" "+Toolbox.getTimeString(from)+" - "+Toolbox.getTimeString(till));
		   if(g==0)return 0;
		   else ret=(l/g)*100d;
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
	   return ret;
   }
   public double getWirkungsGradKessel1()
   {
	   double ret=getWirkungsgrad(channelKessel1,channelKesselGas1);
	   return ret;
   }
   public double getWirkungsGradKessel2()
   {
	   double ret=getWirkungsgrad(channelKessel2,channelKesselGas2);
	   return ret;
   }
   public double getWirkungsGradKessel3()
   {
	   double ret=getWirkungsgrad(channelKessel3,channelKesselGas3);
	   return ret;
   }
   public double getWirkungsGradKessel4()
   {
	   double ret=getWirkungsgrad(channelKessel4,channelKesselGas4);
	   return ret;
   }
   public double getWirkungsGradBHKW()
   {
	   double ret=getWirkungsgrad(channelBHKW,channelBHKWGas);
	   return ret;
   }
}
