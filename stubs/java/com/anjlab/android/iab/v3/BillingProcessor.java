// Stand-in for the in-app billing library's BillingProcessor. There is no store here, so nothing
// is paid: a purchase ends in error 3 (billing unavailable) and a restore finds nothing. Callbacks
// come on the main looper, as the store's would.
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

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
				if (billingHandler != null) billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
			}
		});
		return true;
	}

	public boolean restorePurchases() {
		handler.post(new Runnable() {
			public void run() {
				if (billingHandler != null) billingHandler.onPurchaseNotFound();
			}
		});
		return true;
	}
}
