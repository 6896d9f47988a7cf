/*
 * Callback interface receiving a BalanceObject that has changed.
 */
package frontoffice.Database.Balance;

public interface BalanceObjectChangeListener {

    void balanceObjectChanged(BalanceObject balanceObject);

}
