/*
 * Serializable holder of meter search criteria: meter type, city, postal code, street, meter name
 * and number, owner and medium.
 */
package frontoffice.Database.Meter;

import frontoffice.Database.Measure.Medium;

import java.io.Serializable;

public class MeterFilter implements Serializable
{

  /**
   * Every field starts null; the setters store the given value as is, including null, with no
   * checks.
   */
  MeterType meterType = null;
  String city = null;
  String postalCode = null;
  String street = null;
  String meterName = null;
  String meterNumber = null;
  String customerNr = null;
  String owner = null;
  Medium medium = null;

  public MeterType getMeterType()
  {
    return meterType;
  }
  
  public void setMeterType(MeterType meterType)
  {
    this.meterType = meterType;
  }
  
  public String getCity()
  {
    return city;
  }
  
  public void setCity(String city)
  {
    this.city = city;
  }
  
  public String getPostalCode()
  {
    return postalCode;
  }
  
  public void setPostalCode(String postalCode)
  {
    this.postalCode = postalCode;
  }
  
  public String getStreet()
  {
    return street;
  }
  
  public void setStreet(String street)
  {
    this.street = street;
  }
  
  public String getMeterName()
  {
    return meterName;
  }
  
  public void setMeterName(String meterName)
  {
    this.meterName = meterName;
  }

  public Medium getMedium()
  {
    return medium;
  }

  public void setMedium(Medium medium)
  {
    this.medium = medium;
  }

  public String getMeterNumber()
  {
    return meterNumber;
  }

  public void setMeterNumber(String meterNumber)
  {
    this.meterNumber = meterNumber;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }
  
  
}
