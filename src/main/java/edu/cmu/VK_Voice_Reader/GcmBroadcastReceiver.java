/*
 * Receives a push broadcast carrying a user id ("uid") and message text ("text"), and builds a VK
 * API users.get request URL from the id. The URL is fetched on a background AsyncTask, but only
 * when the device has a connected network. The JSON reply is parsed on the main thread in
 * onPostExecute. The first user's last and first names are joined and passed with the text to
 * Service1 through startService. The message and parsed values are kept in receiver fields, so
 * onPostExecute reads state that onReceive set before starting the task.
 */
package edu.cmu.VK_Voice_Reader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver  extends WakefulBroadcastReceiver {

    /**
     * The request URL is zapros + uid + end; for example, uid "42" gives
     * ...users.get?user_id=42&v=5.21.
     */
    String zapros = "https://api.vk.com/method/users.get?user_id=";
    String end = "&v=5.21";
    Context cont;
    JSONObject jsonObject;
    JSONArray jsonArrayUsers;
    JSONObject jsonUser;
    String last;
    String first;
    String imya;
    String soob;



    public void onReceive(Context context, Intent intent) {
        // The application context is kept in cont so that onPostExecute can still start the
        // service after onReceive has returned.
        cont = context.getApplicationContext();
        Log.d("myLogs", "WIN!!!!!!!!!!!!!!!!!!!!!!");
        intent.getAction();

        String uid = intent.getStringExtra("uid");
        String message = intent.getStringExtra("text");
        // soob is stored before the download starts because onPostExecute reads it from this field
        // rather than receiving it as a parameter.
        soob = message;

        // If the "uid" extra is absent, string concatenation puts the text "null" into the URL.
        String otprav = zapros + uid + end;
        loadSender(otprav, context);


    }

    public void startserv(String name, String message, Context cont) {
        Intent inten = new Intent(cont.getApplicationContext(), Service1.class);
        inten.putExtra("name", name);
        inten.putExtra("message", message);
        cont.startService(inten);
    }


    public void loadSender(String bestUrl, Context context) {
        Context contex = context.getApplicationContext();
        ConnectivityManager myConnMgr = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = myConnMgr.getActiveNetworkInfo();
        // With no active or connected network, no task is started and only a toast is shown, so
        // Service1 is never started for this broadcast.
        if (networkinfo != null && networkinfo.isConnected()) new DownLoadPageTask().execute(bestUrl);
        else
            Toast.makeText(contex, "No internet", Toast.LENGTH_SHORT).show();
    }

    private class DownLoadPageTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            String page = "";
            try {
                // Only the first URL is used. On IOException the result becomes "error", which
                // cannot be parsed as a JSONObject in onPostExecute.
                page = downloadOneUrl(urls[0]);
            } catch (IOException e) {
                page = "error";
                e.printStackTrace();
            }
            return page;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                // A parse failure is only logged, and the null check below decides whether
                // processing continues.
                e.printStackTrace();
            }

            if (jsonObject != null) {
                try {
                    // A reply without a "response" array, or with an empty one, ends processing
                    // here and no service is started.
                    jsonArrayUsers = jsonObject.getJSONArray("response");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    jsonUser = jsonArrayUsers.getJSONObject(0);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }

                try {
                    // A missing name field is only logged, and the null check before startserv
                    // then blocks the service start.
                    last = jsonUser.getString("last_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    first = jsonUser.getString("first_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (soob != null && last != null && first != null) {

                    // For example, last "Smith" and first "Anna" give imya "Smith Anna".
                    imya = last + " " + first;
                    startserv(imya, soob, cont);
                }
            }
        }


        /**
         * Sends the request and, on HTTP 200, reads the body byte by byte into a buffer and
         * decodes it with the platform default charset. Any other status returns the status
         * message and code, such as "Not Found Error Code : 404". If an exception is caught, the
         * method returns an empty string.
         */
        private String downloadOneUrl(String myurl) throws IOException {//download one url
            InputStream is = null;
            String strAll = "";

            try {
                URL url = new URL(myurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                byte[] toWrite = myurl.getBytes();

                OutputStream os = conn.getOutputStream();

                os.write(toWrite);

                os.flush();
                os.close();
                int response = conn.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {

                    is = conn.getInputStream();
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int b;
                    while ((b = is.read()) != -1) bo.write(b);
                    byte[] bytes = bo.toByteArray();
                    bo.close();
                    strAll = new String(bytes);
                } else
                    strAll = conn.getResponseMessage() + " Error Code : " + response;

                conn.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed in finally, so it is released even if reading throws.
                if (is != null) is.close();
            }

            return strAll;
        }
    }
}
