/*
 * Sends one server request per task on AsyncTask's background thread and hands the response body
 * back on the main thread. A caller creates the task with an action id, may add POST parameters
 * with putPostParam, sets a listener and then executes it. doInBackground builds a URL whose query
 * carries API and client versions, action, app id, timestamp, a random request id, a sequence
 * number and the session id. It then POSTs a form-encoded body with app, device, user and queued
 * mediation event data plus the extra parameters. Any failure, including a non-200 status, is
 * logged and gives a null response, which onPostExecute still passes to the listener.
 */
package com.belnebex.core;

import android.net.Uri;
import android.os.AsyncTask;

import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.utils.UtilsApplication;
import com.belnebex.utils.UtilsConnectivity;
import com.belnebex.utils.UtilsDateTime;
import com.belnebex.utils.UtilsString;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The String arguments given to execute are not read; the String result is the raw response body,
 * or null on failure.
 */
public class SyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "Core.SyncTask";
    /**
     * Sent as the action query parameter; only the public constructor sets it.
     */
    private String syncActionId;

    /**
     * Created by the first accepted putPostParam, so it stays null when no extra parameters were
     * added; its entries are appended after the fixed POST fields.
     */
    private HashMap<String, String> postParams = null;
    private SyncTaskListener syncTaskListener = null;

    /**
     * Shared by all tasks and incremented once per doInBackground run; its value becomes reqSeq,
     * so the first request in the process sends 1.
     */
    private static int syncTaskIndex = 0;

    /**
     * Local constructor
     */
    private SyncTask () {
        // Empty class constructor
    }

    /**
     * Public constructor
     */
    public SyncTask (final String setSyncActionId) {
        syncActionId = setSyncActionId;
    }

    /**
     * Set SyncTask event listener
     */
    void setSyncTaskListener(SyncTaskListener innerListener) {
        syncTaskListener = innerListener;
    }

    /**
     * Set POST parameter
     */
    void putPostParam(final String key, final String value) {
        // Null or empty keys and null values are dropped without notice; a repeated key replaces
        // the earlier value because the map keeps one entry per key.
        if ((!UtilsString.isNullOrEmpty(key)) && (value != null)) {
            if (postParams == null) {
                postParams = new HashMap<>();
            }
            postParams.put(key, value);
        }
    }

    /**
     * Execute server request in background thread
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        String responseData = null;

        // Incremented before validation, so a request that fails the checks below still uses up a
        // sequence number.
        syncTaskIndex++;

        try {
            // Validate mandatory fields
            if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
                throw new Exception("BelneBex_AppId is undefined");
            }
            if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppSecret)) {
                throw new Exception("BelneBex_appSecret is undefined");
            }

            // Uri sync api build
            Uri syncBuildUri = Uri.parse(Cfg.kSYNC_REQUEST_URL).buildUpon()
                                    .appendQueryParameter("apiver", Cfg.kAPI_VERSION)
                                    .appendQueryParameter("cliver", Cfg.kCLIENT_VERSION)
                                    .appendQueryParameter("action", syncActionId)
                                    .appendQueryParameter("appId", Cfg.BelneBex_AppId)
                                    .appendQueryParameter("reqTs", UtilsDateTime.getDateTimeNow())
                                    .appendQueryParameter("reqId", UtilsString.generateRandomString(12))
                                    .appendQueryParameter("reqSeq", String.valueOf(syncTaskIndex))
                                    .appendQueryParameter("sid", Sync.getInstance().getSessionId())
                                    .build();
            // Uri.Builder percent-encodes each appended value, so a value with spaces or symbols
            // reaches the server as a single parameter.
            String builtRequestUrl = syncBuildUri.toString();

            Logger.debug(TAG, "doInBackground", "Request URL is: " + builtRequestUrl);

            // Connect to server
            URL url = new URL(builtRequestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10 seconds; connecting and each read may wait this long before
            // throwing.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // Asking for identity encoding tells the server not to compress the body, so the bytes
            // read below are the response text itself.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called, otherwise the request body
            // cannot be written.
            urlConnection.setDoOutput(true);

            // Make POST Uri
            Uri.Builder postParamsUri = new Uri.Builder()
                            .appendQueryParameter("appSecret", Cfg.BelneBex_AppSecret)
                            .appendQueryParameter("appBundleId", UtilsApplication.getBundleId())
                            .appendQueryParameter("appVersion", UtilsApplication.getVersion())
                            .appendQueryParameter("platform", "android")
                            .appendQueryParameter("oslvl", UtilsApplication.getOsLevel())
                            .appendQueryParameter("osver", UtilsApplication.getOsVersion())
                            .appendQueryParameter("devmod", UtilsApplication.getDeviceModel())
                            .appendQueryParameter("connection", UtilsConnectivity.getConnectionType())
                            .appendQueryParameter("uiid", User.getInstance().getUserInnerId())
                            .appendQueryParameter("usid", User.getInstance().getUserServerId())
                            .appendQueryParameter("ucid", User.getInstance().getUserCustomId())
                            .appendQueryParameter("gaid", User.getInstance().getGoogleAdId())
                            .appendQueryParameter("evque", MediationEventsGate.getInstance().getEventsStackString());

            // Extra parameters are appended after the fixed ones, so a key that repeats a fixed
            // name is sent twice instead of replacing it.
            if (postParams != null) {
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    postParamsUri.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // A builder with no scheme or path yields only the encoded query, e.g.
            // appSecret=x&platform=android, which serves as the form-encoded body.
            String postQuery = postParamsUri.build().getEncodedQuery();

            // Setup POST parameters
            OutputStream os = urlConnection.getOutputStream();
            // The body is written as UTF-8, and closing the writer and stream before reading
            // completes the request body.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postQuery);
            writer.flush();
            writer.close();
            os.close();

            // Get connection
            urlConnection.connect();
            // Only status 200 is read; any other status, including other 2xx codes, is thrown as
            // an error and the response stays null.
            if (urlConnection.getResponseCode() == 200) {
                DataInputStream stream = new DataInputStream(urlConnection.getInputStream());
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int bytesRead;
                // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
                while ((bytesRead = stream.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                byte[] responseDataBuffer = bos.toByteArray();
                bos.close();

                // The bytes are decoded with the platform default charset.
                responseData = new String(responseDataBuffer);
            } else {
                throw new Exception("ResponseCode is not 200");
            }
        } catch (Exception e) {
            // Every failure, from validation, network or a non-200 status, ends here; only the
            // message is logged and responseData is still null.
            Logger.debug(TAG, "doInBackground", e.getLocalizedMessage());
        } finally {
            if (urlConnection != null) {
                // Runs on every path, so the connection is released whether the request succeeded
                // or not.
                urlConnection.disconnect();
            }
        }

        return responseData;
    }

    @Override
    protected void onPostExecute(final String responseData) {
        // Runs on the main thread; the listener gets this task so it can tell which request
        // answered, and a null response means the request failed.
        if (syncTaskListener != null) {
            syncTaskListener.onReceiveResponse(SyncTask.this, responseData);
        }
    }
}
