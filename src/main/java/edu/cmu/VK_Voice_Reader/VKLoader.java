/*
 * Sends VK API account.registerDevice and account.unregisterDevice requests as HTTP GETs on an
 * AsyncTask background thread. loadRequest returns the response body, or an empty string when the
 * status is not 200 or the request throws. The body is only logged: onPostExecute does nothing
 * with it, so callers of register and unregister get no result back.
 */
package edu.cmu.VK_Voice_Reader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Performs VK API calls.
 */
public class VKLoader {

    public static final String TAG = "myLogs";

    public static final String URL = "url";
    public static final String DURATION = "duration";
    public static final String DURATION_INT = "time_int";
    public static final String SONG = "song";
    public static final String BAND = "band";

    public ArrayList<Map<String, Object>> data;

    JSONObject json;
    public JSONArray array;

    private ArrayList observers = new ArrayList();

    /**
     * Creates URL to send register device request
     *
     * @param token     vk user access token
     * @param newToken  device token
     */
    public void register(String token, String newToken) {
        // The device token and access token are appended to the query string as given, with no
        // encoding.
        String url = "https://api.vk.com/method/account.registerDevice?token=" + newToken + "&access_token=" + token;
        Log.d(TAG, "account.registerDevice");

        // Returns at once; the request and its logging happen later on the background thread.
        new AsyncRead().execute(url);
    }

    /**
     * Creates URL to send unregister device request
     *
     * @param token     vk user access token
     * @param newToken  device token
     */
    public void unregister(String token, String newToken) {
        String url = "https://api.vk.com/method/account.unregisterDevice?token=" + newToken + "&access_token=" + token;
        Log.d(TAG, "account.unregisterDevice");

        new AsyncRead().execute(url);
    }

    /**
     * Creates a new worker to perform http requests.
     */
    public class AsyncRead extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is requested.
            return loadRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }

    /**
     * Performs the http request.
     *
     * @param http url
     *
     * @return response
     */
    private String loadRequest(String http) {
        InputStream inputstream = null;
        String data = "";
        HttpURLConnection con = null;
        try {
            java.net.URL url = new URL(http);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            int responseCode = con.getResponseCode();
            // Only HTTP 200 reads a body; any other code logs "error" and returns "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputstream = con.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int b;

                // Reads one byte at a time until read returns -1 at end of stream.
                while((b = inputstream.read())!=-1) {
                    bos.write(b);
                }
                byte[] rsp = bos.toByteArray();
                bos.close();
                // The String constructor decodes the bytes with the platform default charset.
                data = new String(rsp);

            } else {
                Log.d(TAG, "error");
            }

        } catch (MalformedURLException e) {
            // data is set only after the whole body has been read, so an exception during reading
            // still returns "".
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects on both the success and failure
            // paths.
            try {
                if (inputstream!=null) inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
        Log.d(TAG, data);
        return data;
    }


}
