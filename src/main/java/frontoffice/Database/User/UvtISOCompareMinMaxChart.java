/*
 * A UserViewType subclass of fixed values: type code 3004, label "Zeitvergleich MinMax-Chart", and
 * a source count pinned to exactly one by equal minimum and maximum.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOCompareMinMaxChart extends UserViewType {
    public UvtISOCompareMinMaxChart(DBFactory factory) throws Exception {
        super(factory);
    }

    public int getType() {
        return 3004;
    }

    public String getName() {
        return "Zeitvergleich MinMax-Chart";
    }
    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 1;
    }
}
