/*
 * Holds one error-log entry of an MSL4Device: a retry count, a status error code and a timestamp,
 * read from JSON. Parse errors are printed rather than thrown.
 */
package frontoffice.Database.Service.MSL4;

import frontoffice.Database.json.JSONObject;

public class MSL4ErrorLog {

	long timestamp = 0;
	long retryCount = 0;
	long statusError = 0;

	MSL4Device mbDevice = null;
	JSONObject o = null;

	public MSL4ErrorLog(MSL4Device mbDevice, JSONObject o) {
		try {
		  this.o = o;
			this.mbDevice = mbDevice;
			// Read order matters: if "retrycount" fails, statusError and timestamp stay 0. The key
			// is lower-case here but "retryCount" in MSL4Device.
			retryCount = o.getLong("retrycount");
      statusError = o.getLong("statuserror");
			timestamp = o.getLong("timestamp");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public MSL4Device getMBDevice() {
		return mbDevice;
	}

	public void setMBDevice(MSL4Device mbDevice) {
		this.mbDevice = mbDevice;
	}

  public long getRetryCount() {
    return retryCount;
  }

  public long getStatusError() {
    return statusError;
  }


}
