/*
 * A UserViewType subclass answering with constants: type code 3009, label "Grenzwert Chart",
 * exactly one source, and the factory handed unchanged to the superclass constructor.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOLimitValueChart extends UserViewType {
    public UvtISOLimitValueChart(DBFactory factory) throws Exception {
        super(factory);

    }

    public int getType() {
        return 3009;
    }

    public String getName() {
        return "Grenzwert Chart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 1;
    }
}
