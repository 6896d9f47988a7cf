/*
 * A UserViewType subclass returning constants only: type code 3007, label "Zeitvergleich
 * Barchart", one to five sources; the factory goes straight to the superclass constructor.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOCompareBarChart extends UserViewType {
    public UvtISOCompareBarChart(DBFactory factory) throws Exception {
        super(factory);

    }

    public int getType() {
        return 3007;
    }

    public String getName() {
        return "Zeitvergleich Barchart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 5;
    }
}
