/*
 * One tool change event: its time in milliseconds as parsed by ToolChangeData, the machine number
 * and the tool number. Tool ID and weight start at 0 and are filled in from the tool master data
 * after parsing.
 */
package frontoffice.Database.Service.ImportPowerCast;

public  class ToolChangeRow{
		
		long time = 0;
		int toolID = 0;
		int machineNr = 0;
		int toolNr = 0;
		int toolWeight = 0;
		/**
		 * The machine number has no setter, so it stays fixed after construction; ToolChangeData
		 * uses it as the key for grouping rows.
		 */
		public ToolChangeRow(long time, int machineNr, int toolNr) {
			super();
			this.time = time;
			this.machineNr = machineNr;
			this.toolNr = toolNr;
		}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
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
		public int getMachineNr() {
			return machineNr;
		}
		
		
		
	}
