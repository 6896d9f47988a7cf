/*
 * Callback notified when BillingCreator stores or deletes a Billing.
 */
package frontoffice.Database.Clearing;

public interface BillingCreatorListener {
	public void billingCreated(Billing billing);
	public void billingDeleted(Billing billing);
}
