/*
 * Holds one tool's master data (ID, number and weight); ToolChangeData looks a row up by tool
 * number and copies its ID and weight onto each matching tool change row.
 */
package frontoffice.Database.Service.ImportPowerCast;

public  class ToolBaseRow{
	int toolID = 0;
	int toolNr = 0;
	/**
	 * A weight of zero or less is treated by ToolChangeData as missing, and is logged once per
	 * tool and machine.
	 */
	int toolWeight = 0;
	
	public ToolBaseRow(int toolID, int toolNr, int toolWeight) {
		super();
		this.toolID = toolID;
		this.toolNr = toolNr;
		this.toolWeight = toolWeight;
	}
	public int getToolID() {
		return toolID;
	}
	public void setToolID(int toolID) {
		this.toolID = toolID;
	}
	public int getToolNr() {
		return toolNr;
	}
	public void setToolNr(int toolNr) {
		this.toolNr = toolNr;
	}
	public int getToolWeight() {
		return toolWeight;
	}
	public void setToolWeight(int toolWeight) {
		this.toolWeight = toolWeight;
	}
	
	
	
}
