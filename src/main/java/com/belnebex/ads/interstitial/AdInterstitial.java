package com.belnebex.ads.interstitial;

import com.belnebex.core.Cfg;

/**
 * Static entry point for interstitials. Each call goes to the AdInterstitialIn singleton, which
 * walks Cfg.InterstitialAdNetworksQueue in queue order.
 */
public class AdInterstitial {

    /**
     * Проверка - готово ли хоть объявлений одной из сетей (в порядке очереди сетей).
     * Замечание: если запрещено показывать Рекламу этого формата Временными интервалами - возвращает ЛОЖЬ.
     */
    public static boolean isReady() {
        // Even with a cached ad this can be false, because the sleep window after init or the pace
        // window after the last shown ad is still running.
        return AdInterstitialIn.getInstance().isReady(false);
    }

    /**
     * Проверка - готово ли хоть объявлений одной из сетей (в порядке очереди сетей).
     * Замечание: запреты показа Временными интервалами игнорируются.
     */
    public static boolean isReadyForced() {
        // Skips the sleep and pace checks, but still returns false when the queue is empty or no
        // network has an ad ready.
        return AdInterstitialIn.getInstance().isReady(true);
    }

    /**
     * Показать полноэкранное Объявление одной из сетей (в порядке очереди сетей).
     * Метод сам определяет - какую Сеть использовать (в зависимости от очереди и её готовности).
     * Замечание: если Объявление не готово или запрещено показывать Рекламу этого формыта Временными интервалами - метод вернет ЛОЖЬ.
     */
    public static boolean showAd() {
        return AdInterstitialIn.getInstance().showAd(false);
    }

    /**
     * Показать полноэкранное Объявление одной из сетей (в порядке очереди сетей).
     * Метод сам определяет - какую Сеть использовать (в зависимости от очереди и её готовности).
     * Замечание: если Объявление не готово - метод вернет ЛОЖЬ.
     */
    public static boolean showAdForced() {
        // A forced show also records the show time, so it restarts the pace window for later
        // non-forced calls.
        return AdInterstitialIn.getInstance().showAd(true);
    }

    /**
     * Установка запрета показа Рекламы в первые N секунд после инициализации.
     * @param timeoutSeconds    Секунды настройки
     */
    public static void setSleepTimeout(int timeoutSeconds) {
        // Read on every non-forced readiness check. Zero or a negative value turns the sleep check
        // off.
        Cfg.InterstitialSleepTimeout = timeoutSeconds;
    }

    /**
     * Установка запрета показа Рекламы в течение N секунд после предыдущего показа.
     * @param timeoutSeconds        Секунды настройки
     */
    public static void setPaceTimeout(int timeoutSeconds) {
        // Zero or a negative value turns pacing off. Until this is called, Cfg holds a default of
        // 180 seconds.
        Cfg.InterstitialPaceTimeout = timeoutSeconds;
    }
}
