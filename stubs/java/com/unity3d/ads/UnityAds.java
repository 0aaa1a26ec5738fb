// Stand-in for the Unity Ads SDK: initialize() keeps the game id and the one listener. A placement
// is loaded the first time it is asked for (isReady() then answers false; the load posts the
// placement's state change and ready to the listener on the main looper). show() of a ready
// placement reports start, then finish COMPLETED; the placement then needs loading again; show() of
// one not ready reports SHOW_ERROR. Logs its calls in debug mode.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { SHOW_ERROR }
    public enum PlacementState { WAITING, READY }

    private static final String TAG = "UnityAds";
    private static boolean sDebugMode = false;
    private static String sGameId = null;
    private static IUnityAdsListener sListener = null;
    private static final Map<String, PlacementState> sPlacements = new HashMap<>();

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        log("initialize " + gameId + (testMode ? " (test mode)" : ""));
        sGameId = gameId;
        sListener = listener;
        sPlacements.clear();
    }

    public static boolean isReady(String placementId) {
        if (sGameId == null || placementId == null || placementId.isEmpty()) return false;
        PlacementState state = sPlacements.get(placementId);
        if (state == null) {
            log("load " + placementId);
            sPlacements.put(placementId, PlacementState.WAITING);
            post(l -> {
                sPlacements.put(placementId, PlacementState.READY);
                if (l instanceof IUnityAdsExtendedListener)
                    ((IUnityAdsExtendedListener) l).onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING, PlacementState.READY);
                l.onUnityAdsReady(placementId);
            });
        }
        return state == PlacementState.READY;
    }

    public static void show(Activity activity, String placementId) {
        log("show " + placementId);
        if (sPlacements.get(placementId) != PlacementState.READY) {
            post(l -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId));
            return;
        }
        sPlacements.remove(placementId);
        post(l -> {
            l.onUnityAdsStart(placementId);
            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    private interface ListenerCall {
        void run(IUnityAdsListener listener);
    }

    private static void post(ListenerCall call) {
        final IUnityAdsListener listener = sListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> call.run(listener));
    }

    private static void log(String message) {
        if (sDebugMode) Log.d(TAG, message);
    }
}
