/*
 * Holds one in, out or sum figure of a medium within a balance, as an original and a corrected
 * value. Balance, medium and type are set at construction and can be changed through setters.
 * Ordering and equality go only by medium type, so two entries with the same medium type compare
 * equal whatever their balance, in/out type or values.
 */
package frontoffice.Database.Balance;

import frontoffice.Database.Measure.Medium;

import java.io.Serializable;

public class BalanceMedium implements Comparable<Object>, Serializable {

    /**
     * Selects which side reCalculateBalanceMedium rescales: the in objects, the out objects, or
     * both split from one total.
     */
    public static final int TYPE_IN = 1;

    public static final int TYPE_OUT = 2;

    public static final int TYPE_SUM = 3;

    private static final long serialVersionUID = -5481928340461869214L;

    Balance balance = null;
    Medium medium = null;
    /**
     * Both start at 0 and change only through the setters; reCalculateBalanceMedium reads
     * correctedValue as the new total to rescale to.
     */
    double value = 0;
    double correctedValue = 0;

    int type = 0;

    /**
     * Constructor
     *
     * @param balance
     * @param medium
     * @param type
     */
    public BalanceMedium(Balance balance, Medium medium, int type) {
        this.balance = balance;
        this.medium = medium;
        this.type = type;
    }

    /*
        Comparison based on the medium objects
     */
    public int compareTo(Object o) {
        if (o instanceof BalanceMedium) {
            BalanceMedium b = (BalanceMedium) o;
            // Orders by descending medium type: against an entry of type 3, this entry of type 1
            // gets 3 - 1 = 2 and so sorts after it.
            return b.getMedium().getType() - getMedium().getType();
        }
        // Any other argument compares as equal.
        return 0;
    }

    public boolean equals(Object o) {
        // Two BalanceMediums are equal whenever their medium types match. Any non-BalanceMedium
        // argument, null included, is not equal.
        boolean ret = o instanceof BalanceMedium && compareTo(o) == 0;
        return ret;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getCorrectedValue() {
        return correctedValue;
    }

    public void setCorrectedValue(double correctedValue) {
        this.correctedValue = correctedValue;
    }

    public int getType() {
        return type;
    }

    /**
     * Any type other than the three constants yields an empty string.
     */
    public String getTypeText() {
        String o = "";
        if (getType() == BalanceMedium.TYPE_IN) {
            o = "Ein";
        } else if (getType() == BalanceMedium.TYPE_OUT) {
            o = "Aus";
        } else if (getType() == BalanceMedium.TYPE_SUM) {
            o = "Sum";
        }
        return o;
    }

    public void setType(int type) {
        this.type = type;
    }

} // end of class BalanceMedium
