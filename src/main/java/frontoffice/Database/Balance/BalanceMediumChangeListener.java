/*
 * Callback interface receiving a BalanceMedium that has changed.
 */
package frontoffice.Database.Balance;

public interface BalanceMediumChangeListener {

    void balanceMediumChanged(BalanceMedium balanceMedium);

}
