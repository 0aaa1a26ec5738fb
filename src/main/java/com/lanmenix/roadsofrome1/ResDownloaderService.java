package com.lanmenix.roadsofrome1;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The download service that GLActivity starts and binds to while the expansion file is missing.
 * Everything it does comes from DownloaderService.
 */
public class ResDownloaderService extends DownloaderService {
}
