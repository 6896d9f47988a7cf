/*
 * Builds a stored tree of Balance records for one time window from a Structure, a Medium or a Net
 * tree, and later pushes corrected values down that tree. Each create overload saves its arguments
 * in instance fields, createBalance makes and stores the root named after the source, and the
 * matching createChilds recursion adds stored BalanceObjects with summed measurements plus one
 * child Balance per child node. Because from, till, type and the source fields are shared state
 * read by those helpers, the create methods are synchronized. reCalculate and
 * reCalculateBalanceMedium then copy or proportionally rescale corrected values, recursing into
 * child balances.
 */
package frontoffice.Database.Balance;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Debug;
import frontoffice.Database.FODate;
import frontoffice.Database.Measure.MeasurePos;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.Measure.Net;
import frontoffice.Database.Structure.Structure;
import frontoffice.Database.Structure.StructureDataSource;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

import java.util.Calendar;

public class BalanceCreator {

    /**
     * Type code handed to create by main; create writes whatever type it receives onto the root
     * and every child Balance, while BalanceObjects take their type from their data source or
     * measuring position.
     */
    public static int TYPE_DEFAULT = 0;

    /**
     * Source of the current run; createBalance tests structure, then medium, then net, so each
     * create overload clears the fields tested before its own.
     */
    Structure structure = null;
    Medium medium = null;
    Net net = null;

    DBFactory factory = null;

    /**
     * Root of the most recent create call, the one deleteBalance removes.
     */
    Balance balance = null;

    /**
     * Time window and type of the current run, read by createBalance and by every level of the
     * createChilds recursion instead of being passed down.
     */
    long from = 0;
    long till = 0;
    int type = 0;

    /**
     * Shared instance handed out by getDefault.
     */
    static BalanceCreator balanceCreator = null;
    /**
     * Notified after a whole tree has been stored and after a successful deleteBalance.
     */
    BalanceCreatorListener balanceCreatorListener = null;

    /**
     * Creates a new <code>BalanceCreator</code> object.
     *
     */
    protected BalanceCreator() {
    }

    /**
     * Get the Default Balance Creator
     */
    public static BalanceCreator getDefault() {
        // Created on first use; every later call returns the same instance.
        if (balanceCreator == null) {
            balanceCreator = new BalanceCreator();
        }
        return balanceCreator;
    }

    /**
     * Creates a Balance on structure basis
     *
     * @return The Balance value
     */
    public synchronized Balance create(Structure structure, int type, long from, long till) throws Exception {
        // The fields must be set before createBalance, which reads them. A structure run leaves
        // medium and net untouched; it still wins because createBalance tests structure first.
        this.type = type;
        this.structure = structure;
        this.type = type;
        this.from = from;
        this.till = till;

        // The root is stored before the children so each child Balance can point to it as parent.
        balance = createBalance();
        createChilds(balance, structure);
        // The listener only hears of the balance once the whole tree is stored; an exception in
        // between propagates to the caller with no notification.
        if (balanceCreatorListener != null) {
            balanceCreatorListener.balanceCreated(balance);
        }

        return balance;
    }

    /**
     * Creates a Balance on medium basis
     *
     * @return The Balance value
     */
    public synchronized Balance create(Medium medium, int type, long from, long till) throws Exception {
        this.type = type;
        this.medium = medium;
        // Cleared so createBalance, which tests structure before medium, builds the root from this
        // medium; a leftover net cannot interfere because net is tested last.
        this.structure = null;
        this.type = type;
        this.from = from;
        this.till = till;

        balance = createBalance();
        createChilds(balance, medium);
        if (balanceCreatorListener != null) {
            balanceCreatorListener.balanceCreated(balance);
        }

        return balance;
    }

    /**
     * Creates a Balance on net basis
     *
     * @param net net
     * @param type balance type
     * @param from
     * @param till
     * @return The Balance value
     */
    public synchronized Balance create(Net net, int type, long from, long till) throws Exception {
        this.type = type;
        this.net = net;
        // Both cleared because createBalance tests them before net.
        this.structure = null;
        this.medium = null;
        this.type = type;
        this.from = from;
        this.till = till;

        balance = createBalance();
        createChilds(balance, net);
        if (balanceCreatorListener != null) {
            balanceCreatorListener.balanceCreated(balance);
        }

        return balance;
    }

    /**
     * Deletes the root from the latest create. Any failure, including a NullPointerException when
     * no root is held, is only printed; the listener is notified and the field cleared only when
     * forceDelete returns normally.
     */
    public void deleteBalance() {
        try {
            balance.forceDelete();
            if (balanceCreatorListener != null) {
                balanceCreatorListener.balanceDeleted(balance);
            }
            balance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Balance
     *
     * @return The Balance value
     */
    private Balance createBalance() throws Exception {
        Balance balance = null;
        // The first non-null source field decides which object creates the root and gives it its
        // name.
        if (structure != null) {
            balance = structure.createBalance();
            balance.setName(structure.getName());
        } else if (medium != null) {
            balance = medium.createBalance();
            balance.setName(medium.getName());
        } else if (net != null) {
            balance = net.createBalance();
            balance.setName(net.getName());
        }

        balance.setFromTime(from);
        balance.setTillTime(till);
        balance.setType(type);
        balance.store();

        return balance;
    }

    /**
     * Create the childs to build the balance tree
     */
    private void createChilds(Balance parentBalance, Structure parentStructure) throws Exception {
        BalanceObject balanceObject = null;
        Balance balance = null;
        double sum = 0;
        for (StructureDataSource structureDataSource : parentStructure.structureDataSources()) {
            // Data sources with balance type 0, the value of BALANCE_TYPE_INACTIV, get no
            // BalanceObject.
            if (structureDataSource.getBalanceType() != 0) {
                balanceObject = parentBalance.createBalanceObject();
                balanceObject.setStructureDataSource(structureDataSource);
                // Measured, corrected and calculated value all start as the same sum over from to
                // till, so a fresh balance carries no corrections.
                sum = structureDataSource.getSum(from, till);
                balanceObject.setName(structureDataSource.getName());
                balanceObject.setValue(sum);
                balanceObject.setCorrectedValue(sum);
                balanceObject.setCalcValue(sum);
                balanceObject.setFromTime(from);
                balanceObject.setTillTime(till);
                balanceObject.setType(structureDataSource.getBalanceType());
                balanceObject.store();
            }
        }

        // Each child structure becomes a child Balance with the same window and type, and the
        // recursion mirrors the structure tree to any depth.
        for (Structure childStructure : parentStructure.childs()) {
            balance = childStructure.createBalance();
            balance.setParent(parentBalance);
            balance.setName(childStructure.getName());
            balance.setFromTime(from);
            balance.setTillTime(till);
            balance.setType(type);
            balance.store();
            createChilds(balance, childStructure);
        }
    }

    /**
     * Create the childs to build the balance tree
     */
    private void createChilds(Balance parentBalance, Net net) throws Exception {
        BalanceObject balanceObject = null;
        Balance balance = null;
        double sum = 0;
        // Unlike the structure branch, every measuring position gets an object, typed IN or OUT
        // depending on isIn.
        for (MeasurePos measurePos : net.measurePoss()) {
            balanceObject = parentBalance.createBalanceObject();
            balanceObject.setMeasurePos(measurePos);
            sum = measurePos.getSum(from, till);
            balanceObject.setName(measurePos.getName());
            balanceObject.setValue(sum);
            balanceObject.setCorrectedValue(sum);
            balanceObject.setCalcValue(sum);
            balanceObject.setFromTime(from);
            balanceObject.setTillTime(till);
            if (measurePos.isIn()) {
                balanceObject.setType(BalanceObject.BALANCE_TYPE_IN);
            } else {
                balanceObject.setType(BalanceObject.BALANCE_TYPE_OUT);
            }
            balanceObject.store();
        }
        for (Net childNet : net.nets()) {
            balance = childNet.createBalance();
            balance.setParent(parentBalance);
            balance.setName(childNet.getName());
            balance.setFromTime(from);
            balance.setTillTime(till);
            balance.setType(type);
            balance.store();
            createChilds(balance, childNet);
        }
    }

    /**
     * Create the childs to build the balance tree == Erzeuge untergeordnete
     * Balancen unter der Hauptbalance eines Mediums
     */
    private void createChilds(Balance parentBalance, Medium medium) throws Exception {
        Balance balance = null;
        // The medium root gets no BalanceObjects of its own, only one child Balance per net, each
        // filled by the net recursion.
        for (Net childNet : medium.nets()) {
            balance = childNet.createBalance();
            balance.setParent(parentBalance);
            balance.setName(childNet.getName());
            balance.setFromTime(from);
            balance.setTillTime(till);
            balance.setType(type);
            balance.store();
            createChilds(balance, childNet);
        }
    }

    public BalanceCreatorListener getBalanceCreatorListener() {
        return balanceCreatorListener;
    }

    public void setBalanceCreatorListener(BalanceCreatorListener balanceCreatorListener) {
        this.balanceCreatorListener = balanceCreatorListener;
    }

    /*
    Abhängige Balancevalues ebenfalls neu kalkulieren
     */
    public void reCalculate(BalanceObject balanceObject) throws Exception {
        // Copies the corrected value of balanceObject onto the objects in the direct child
        // balances of its balance that refer to the same structure data source (isEqual) or, when
        // both lack a data source pair, the same measuring position (equals), resets their
        // calculated value to it and recurses from each match, so the change spreads to every
        // deeper level. balanceObject itself is not changed.
        Balance parentBalance = balanceObject.getBalance();
        /* iteriere durch die Balance Objecte der Childbalancen */
        for (Balance childBalance : parentBalance.childs()) {
            for (BalanceObject object : childBalance.balanceObjects()) {
                if (object.getStructureDataSource() != null && balanceObject.getStructureDataSource() != null) {
                    if (object.getStructureDataSource().isEqual(balanceObject.getStructureDataSource())) {
                        object.setCorrectedValue(balanceObject.getCorrectedValue());
                        object.setCalcValue(object.getCorrectedValue());
                        // Recursion continues from the matched child object, carrying the value
                        // one level further down.
                        reCalculate(object);
                    }
                } else if (object.getMeasurePos() != null && balanceObject.getMeasurePos() != null) {
                    if (object.getMeasurePos().equals(balanceObject.getMeasurePos())) {
                        object.setCorrectedValue(balanceObject.getCorrectedValue());
                        object.setCalcValue(object.getCorrectedValue());
                        reCalculate(object);
                    }
                }
            }
        }

    }

    /*
       Recalculation for BalanceMedium
       Rescales the balance objects of this balance with the medium of the BalanceMedium
       and recalculates the dependent balance objects of the child balances.
     */
    public void reCalculateBalanceMedium(BalanceMedium balanceMedium) throws Exception {
        // Rescales the objects of one balance so their corrected values add up to the
        // BalanceMedium's corrected value, each in proportion to its original value. Example:
        // current in-sum 100 and new sum 150 turn an object of value 30 into 45. A current sum of
        // 0 gives no share, so the objects of that side keep their corrected values.
        Balance balance = balanceMedium.getBalance();
        // Medium and type select what is rescaled: only objects of the same medium type, and only
        // the in side, the out side or both.
        Medium medium = balanceMedium.getMedium();
        int type = balanceMedium.getType();

        /* recalculate all balanceed objects contained in this balance with medium x and type y*/
        if (type == BalanceMedium.TYPE_IN) {
            double currentSumIn = balance.getSumIn(medium);
            double newSumIn = balanceMedium.getCorrectedValue();
            for (BalanceObject object : balance.balanceObjects(BalanceObject.BALANCE_TYPE_IN)) {
                // Objects of other medium types keep their values.
                if (object.getMedium().getType() == medium.getType() && currentSumIn != 0) {
                    object.setCorrectedValue((object.getValue() / currentSumIn) * newSumIn);
                    object.setCalcValue(object.getCorrectedValue());
                    // Each rescaled object also pushes its new corrected value into the child
                    // balances.
                    reCalculate(object);
                }
            }
        } else if (type == BalanceMedium.TYPE_OUT) {
            double currentSumOut = balance.getSumOut(medium);
            double newSumOut = balanceMedium.getCorrectedValue();
            for (BalanceObject object : balance.balanceObjects(BalanceObject.BALANCE_TYPE_OUT)) {
                if (object.getMedium().getType() == medium.getType() && currentSumOut != 0) {
                    object.setCorrectedValue((object.getValue() / currentSumOut) * newSumOut);
                    object.setCalcValue(object.getCorrectedValue());
                    reCalculate(object);
                }
            }
        } else if (type == BalanceMedium.TYPE_SUM) {
            // TYPE_SUM first splits the new total between the in and out sides in proportion to
            // the current side sums, then rescales each side as above. Example: current sum 100
            // with in-sum 60 and out-sum 40 and a new sum of 200 gives new sides of 120 and 80,
            // and an in object of value 30 becomes 60.
            double currentSum = balance.getSum(medium);
            double newSum = balanceMedium.getCorrectedValue();

            double currentSumIn = balance.getSumIn(medium);
            // If currentSum is 0 this double division yields NaN or infinity instead of throwing,
            // but the loops below then skip every object.
            double newSumIn = (currentSumIn / currentSum) * newSum;
            double currentSumOut = balance.getSumOut(medium);
            double newSumOut = (currentSumOut / currentSum) * newSum;

            for (BalanceObject object : balance.balanceObjects(BalanceObject.BALANCE_TYPE_IN)) {
                if (object.getMedium().getType() == medium.getType() && currentSumIn != 0 && currentSum != 0) {
                    object.setCorrectedValue((object.getValue() / currentSumIn) * newSumIn);
                    object.setCalcValue(object.getCorrectedValue());
                    reCalculate(object);
                }
            }
            for (BalanceObject object : balance.balanceObjects(BalanceObject.BALANCE_TYPE_OUT)) {
                if (object.getMedium().getType() == medium.getType() && currentSumOut != 0 && currentSum != 0) {
                    object.setCorrectedValue((object.getValue() / currentSumOut) * newSumOut);
                    object.setCalcValue(object.getCorrectedValue());
                    reCalculate(object);
                }
            }
        }
        // Hier müssen die Balancemedienobjekte mit berücksichtigt werden
        balance.calculateBalanceMediums();
    }

    /**
     * Test the class
     */
    public static void main(String[] args) {
        // Test driver: builds a balance over one month for a structure looked up by name and
        // prints the root's objects.
        try {
            Calendar c = Calendar.getInstance();
            // Calendar months count from 0, so 10 is November; the window starts on the first at
            // the configured day start hour.
            c.set(Calendar.MONTH, 10);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, FODate.getDayStartHour());
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            long from = c.getTimeInMillis();
            // till lies exactly one calendar month after from.
            c.add(Calendar.MONTH, 1);
            long till = c.getTimeInMillis();
            Debug.println("From: " + Toolbox.getTimeString(from) + " bis: " + Toolbox.getTimeString(till));

            DBFactory factory = TestFactory.getFactory();
            Structure structure = factory.findStructure("sssss");

            // Uses its own instance rather than the shared one from getDefault.
            BalanceCreator balanceCreator = new BalanceCreator();
            Balance balance = balanceCreator.create(structure, BalanceCreator.TYPE_DEFAULT, from, till);
            if (balance != null) {
                Debug.println("Name:" + balance.getName());
                // Only the root's objects are printed, not those of the child balances.
                for (BalanceObject balanceObject : balance.balanceObjects()) {
                    Debug.println("Name:" + balanceObject.getName() + " Value:" + balanceObject.getValue()
                            + " Corrected:" + balanceObject.getCorrectedValue() + " Calculated:"
                            + balanceObject.getCalcValue());
                }

            } else {
                Debug.println("Balance null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ends the JVM whether or not creation succeeded.
        System.exit(0);
    }
}
