/*
 * Immutable value that holds one span of a day by its from and till values, together with the day
 * type and tariff type the span belongs to. The constructor sets every field, and after that the
 * fields are only read through getters.
 */
package frontoffice.Database.Agreement;

import java.io.Serializable;

public class TariffDayPart implements Serializable{

	static final long serialVersionUID = -5752044914334912020L;
	private long from = 0;
    private long till = 0;
    private int dayType = 0;
    private int tariffType = 0;

    public TariffDayPart( long from, long till, int dayType, int tariffType ){
        this.from = from;
        this.till = till;
        this.dayType = dayType;
        this.tariffType = tariffType;
    }

    /**
     * @return the from
     */
    public long getFrom() {
        return from;
    }

    /**
     * @return the till
     */
    public long getTill() {
        return till;
    }

    /**
     * @return the dayType
     */
    public int getDayType() {
        return dayType;
    }

    /**
     * @return the tariffType
     */
    public int getTariffType() {
        return tariffType;
    }
}
