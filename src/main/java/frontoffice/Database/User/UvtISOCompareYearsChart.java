/*
 * A UserViewType subclass answering with constants: type code 3011, label "Jahresvergleich
 * Barchart", and one source only, both bounds being 1; the factory passes to the superclass.
 */
package frontoffice.Database.User;

import frontoffice.Database.DBFactory;

public class UvtISOCompareYearsChart extends UserViewType {
    public UvtISOCompareYearsChart(DBFactory factory) throws Exception{
        super(factory);

    }

    public int getType() {
        return 3011;
    }

    public String getName() {
        return "Jahresvergleich Barchart";
    }

    public int getMinSourceCount() {
        return 1;
    }

    public int getMaxSourceCount() {
        return 1;
    }
}
