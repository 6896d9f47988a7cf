/*
 * A UserViewType subclass of constants: type code 3010, label "Multi-Chart", and anywhere from one
 * to ten sources inclusive; the factory goes to the superclass.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOMultiChart extends UserViewType {
    public UvtISOMultiChart(DBFactory factory) throws Exception {
        super(factory);

    }

    public int getType() {
        return 3010;
    }

    public String getName() {
        return "Multi-Chart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 10;
    }
}
