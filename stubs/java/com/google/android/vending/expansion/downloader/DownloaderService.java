// Stand-in for the APK-expansion downloader library's DownloaderService, the base class of the
// app's download service. On each start it asks the licence-server stand-in, which refuses, and
// then reports state 15 (unlicensed) to its client. Clients bind to it and register their
// messenger through DownloaderServiceMarshaller; a newly registered client gets the current state.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service {
	static final String EXTRA_NOTIFICATION_CLIENT = "notification_client";
	/** The state sent when the licence is refused. */
	public static final int STATE_FAILED_UNLICENSED = 15;

	/** 0 until a state is known. */
	private int mState;
	private Messenger mClient;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClient = msg.replyTo;
				if (mState != 0) {
					sendState();
				}
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		LicenceServer.check(getPackageName(), new LicenceServer.Callback() {
			@Override
			public void refused() {
				mState = STATE_FAILED_UNLICENSED;
				sendState();
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void sendState() {
		if (mClient == null) {
			return;
		}
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
