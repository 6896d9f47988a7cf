/*
 * A UserViewType subclass returning constants only: type code 3003, label "Zeitvergleich Chart",
 * and exactly one source, since minimum and maximum are both 1.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOCompareChart extends UserViewType {

    public UvtISOCompareChart(DBFactory factory) throws Exception {
        super(factory);

    }

    public int getType() {
        return 3003;
    }

    public String getName() {
        return "Zeitvergleich Chart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 1;
    }
}
