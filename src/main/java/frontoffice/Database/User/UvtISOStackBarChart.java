/*
 * A UserViewType subclass of constants: type code 3006, label "Stack Barchart", and two to twenty
 * sources, so a single source falls below its minimum.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOStackBarChart extends UserViewType {
    public UvtISOStackBarChart(DBFactory factory) throws Exception {
        super(factory);
    }
    public int getType() {
        return 3006;
    }

    public String getName() {
        return "Stack Barchart";
    }

    public int getMinSourceCount() {
        return 2;
    }

    public int getMaxSourceCount() {
        return 20;
    }
}
