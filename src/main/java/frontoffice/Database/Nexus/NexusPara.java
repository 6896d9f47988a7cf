/*
 * Holds a device's two parameter strings, filled by NexusFactory.getNexusPara from rows of type N
 * and S.
 */
package frontoffice.Database.Nexus;

public class NexusPara
{
    NexusDevice nexusDevice=null;
    String paraS=null;
    String paraN=null;

    public NexusPara(NexusDevice nexusDevice)
    {
        this.nexusDevice = nexusDevice;
    }

	public NexusDevice getNexusDevice() {
		return nexusDevice;
	}

	public void setNexusDevice(NexusDevice nexusDevice) {
		this.nexusDevice = nexusDevice;
	}

	public String getParaS() {
		return paraS;
	}

	public void setParaS(String paraS) {
		this.paraS = paraS;
	}

	public String getParaN() {
		return paraN;
	}

	public void setParaN(String paraN) {
		this.paraN = paraN;
	}
    
}
