package com.belnebex.utils;

import com.belnebex.core.Cfg;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;

/**
 * A module's silent state after a load failure: for the seconds that Cfg.getSilentTimeout gives
 * for the failure's code, the module requests nothing. The code is the network's shortcut, the
 * module's letter (b, i or r) and the error code after a colon, such as "amb:3" for an AdMob
 * banner that failed with error 3. A code without a timeout in the table leaves the module
 * loading as before.
 */
public class HlpSilent {

    private long silentUntilTsMs = 0;

    public void fixAsSilent(AdNetwork adNetwork, AdModule adModule, int errorCode) {
        String code = adNetwork.getShortcut() + getModuleCode(adModule) + ":" + errorCode;
        silentUntilTsMs = UtilsDateTime.getTsMsNow() + Cfg.getSilentTimeout(code) * 1000L;
    }

    public boolean isSilent() {
        return UtilsDateTime.getTsMsNow() < silentUntilTsMs;
    }

    private static String getModuleCode(AdModule adModule) {
        switch (adModule) {
            case BANNER: return "b";
            case INTERSTITIAL: return "i";
            case REWARDED_VIDEO: return "r";
        }
        return "x";
    }
}
