/*
 * Registers the apartment consumption monitor as a monitoring type with a fixed type number and
 * name. execute() runs a new MonitorWohnung with the caller's listener. No check dialog and only
 * an empty tool tip are provided.
 */
package frontoffice.Database.Monitoring.Wohnung;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Monitoring.Monitoring;
import frontoffice.Database.Monitoring.MonitoringListener;
import frontoffice.Database.Monitoring.MonitoringType;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * MonitoringTypeWohnung
 * 
 */
public class MonitoringTypeWohnung extends MonitoringType 
{
	private static final long	serialVersionUID	= 697597262506971181L;


    public MonitoringTypeWohnung(DBFactory factory)
    {
        super(factory);
    }


     /**
     * @see frontoffice.Database.Monitoring.MonitoringType#getType()
     */
    @Override()
    public int getType()
    {
        return 20;
    }

    /**
     * Namen der Klasse	 
     */
    @Override()
    public String getName()
    {
       return "Wohnung"; 
    }

    /**
     * @see frontoffice.Database.Monitoring.MonitoringType#execute(frontoffice.Database.Monitoring.Monitoring,
     *      frontoffice.Database.Monitoring.MonitoringListener)
     */
    @Override()
    public void execute(Monitoring monitoring,MonitoringListener listener) throws Exception
    {
        MonitorWohnung r = new MonitorWohnung(monitoring);

        // The listener is set before execute() so the progress reported during check() reaches it.
        r.setListener(listener);
        r.execute();
    }
    
    @Override()
    public JDialog check(JFrame owner,Monitoring monitoring)
    {
    	// Returning null means this type offers no check dialog.
    	return null;
    }
    
    @Override()
    public String getToolTip()
    {
        return "";
    }
}
