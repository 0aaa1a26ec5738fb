// Stand-in for the in-app billing library's callback interface: the callbacks the game implements.
package com.anjlab.android.iab.v3;

public interface IBillingHandler {
	void onProductPurchased(String productId);
	void onPurchaseNotFound();
	void onBillingError(int errorCode);
	void onBillingInitialized();
}
