/*
 * A UserViewType subclass of constants: type code 3002, label "Verbraucher Pie-Chart", and one to
 * ten sources; the factory goes to the superclass constructor.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOPieChart extends UserViewType{
    public UvtISOPieChart(DBFactory factory) throws Exception {
        super(factory);

    }
    public int getType() {
        return 3002;
    }

    public String getName() {
        return "Verbraucher Pie-Chart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 10;
    }
}
