/*
 * Callback notified by BalanceCreator after a balance tree is created or deleted.
 */
package frontoffice.Database.Balance;

public interface BalanceCreatorListener {

    void balanceCreated(Balance balance);

    void balanceDeleted(Balance balance);
}
