package frontoffice.Database.Communication;

/**
 * Diese Klasse kann für bestimmte Anfragen verwendet werden, um die
 * zu ladenden ChanneLData einzuschränken.
 *
 * Anstatt aller ChannelData Objekte werden nur die vom Typ name geladen.
 * Wird device angegeben, dann werden nur Konfigurationen dieses
 * Devices erfasst.
 */
public class ChannelFilter
{
  private String name = null;
  private Device device = null;


  /**
   * null and "" both become "%". '*' is turned into the SQL wildcard, so "temp*" becomes "temp%".
   */
  public ChannelFilter(String pChannelName)
  {
    if (pChannelName==null)
       pChannelName = "%";
    name = pChannelName.replace('*','%');   //Wildcard for sql statements:%
    if (name.equals(""))
      name = "%";
  }

  /**
   * Instanziiert ein Channelfilter in dem nur das Device
   * berücksichtigt wird.
   */
  public ChannelFilter(Device pDevice)
  {
      // Matches every channel name; only the device restricts the result.
      name = "%";
      device = pDevice;
  }

  public String getName()
  {
      return name;
  }

  /**
   * Same normalization as the constructor, so getName never returns null or "".
   */
  public void setName(String pName)
  {
      if (pName==null)
         pName = "%";
      else if (pName.length()==0)
         pName = "%";
      name = pName;
      name = name.replace('*','%');   //Wildcard for sql statements:%
  }

  public Device getDevice()
  {
      return device;
  }

}
