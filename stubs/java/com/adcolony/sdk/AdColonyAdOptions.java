// Stand-in for AdColony per-request ad options (the form rewarded requests take here): keeps the
// two dialog switches.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    boolean confirmationDialog = true;
    boolean resultsDialog = true;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        resultsDialog = enable;
        return this;
    }
}
