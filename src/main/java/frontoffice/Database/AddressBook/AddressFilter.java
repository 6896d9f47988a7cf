/*
 * Turns optional name and city search values into '%'-wildcard patterns: null or blank becomes
 * "%", and each '*' becomes '%'. A name counts as blank after trimming; a city only when exactly
 * empty.
 */
package frontoffice.Database.AddressBook;

public class AddressFilter
{
  private String city=null;
  private String name=null;
  public AddressFilter(String pName, String pCity)
  {
    city=pCity;
    name=pName;
    if (city==null) { city="%"; } 
    if (name==null) { name="%"; }

    if (city.equals("")) { city="%"; }
    city=city.replace('*','%');
    name=name.replace('*','%');
    if (name.trim().equals("")) { name="%"; }
  }

  public String getName()
  {
    return name;
  }

  public String getCity()
  {
    return city;
  }

}
