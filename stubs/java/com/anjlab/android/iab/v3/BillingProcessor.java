// Stand-in for the in-app billing library's BillingProcessor. There is no store here, so nothing
// is paid: a purchase ends in error 3 (billing unavailable) and a restore finds nothing. Products
// in paidProducts count as bought; nothing outside the tests adds to it. Callbacks come on the
// main looper, as the store's would.
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingProcessor {

	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final Set<String> paidProducts = new LinkedHashSet<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IBillingHandler billingHandler;

	public BillingProcessor(Context context) {
	}

	public void setBillingHandler(final IBillingHandler billingHandler) {
		this.billingHandler = billingHandler;
		handler.post(new Runnable() {
			public void run() {
				if (BillingProcessor.this.billingHandler != null) BillingProcessor.this.billingHandler.onBillingInitialized();
			}
		});
	}

	public void resume() {
	}

	public void destroy() {
		billingHandler = null;
	}

	public boolean purchaseItem(final String productId) {
		handler.post(new Runnable() {
			public void run() {
				if (billingHandler == null) return;
				if (paidProducts.contains(productId)) billingHandler.onProductPurchased(productId);
				else billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
			}
		});
		return true;
	}

	public boolean restorePurchases() {
		handler.post(new Runnable() {
			public void run() {
				if (billingHandler == null) return;
				if (paidProducts.isEmpty()) billingHandler.onPurchaseNotFound();
				for (String productId : paidProducts) billingHandler.onProductPurchased(productId);
			}
		});
		return true;
	}
}
