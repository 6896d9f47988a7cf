/*
 * Implementations return time values from now to a target time, optionally daily only.
 */
package frontoffice.Util;

import java.util.ArrayList;

public interface PrognoseInterface {
    public ArrayList<TimeValue> prognoseValues(boolean daysOnly, long now, long timeTarget);
    }
