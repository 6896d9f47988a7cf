/*
 * Serializable pair of a meter type and a meter; the constructor and setters accept either as null
 * without checks.
 */
package frontoffice.Database.Meter;

import java.io.Serializable;

public class MeterTypeMeter implements Serializable{
  
  private static final long serialVersionUID = 5334828953652642566L;
  MeterType meterType = null;
  Meter meter = null;
  
  public MeterTypeMeter (MeterType meterType,Meter meter){
    this.meterType = meterType;
    this.meter = meter;
  }

  public MeterType getMeterType()
  {
    return meterType;
  }

  public void setMeterType(MeterType meterType)
  {
    this.meterType = meterType;
  }

  public Meter getMeter()
  {
    return meter;
  }

  public void setMeter(Meter meter)
  {
    this.meter = meter;
  }
  
}
