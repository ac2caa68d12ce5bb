/*
 * Callback asked whether a product purchase is valid and told of purchased product IDs.
 */
package org.dalritro.ad;

public interface InAppPurchaseCallback{
	public boolean isValidPurchase(String product);
	public void onInAppPurchased(String productId);
}
