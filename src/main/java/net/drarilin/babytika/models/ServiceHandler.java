/*
 * Wraps HttpURLConnection to send one request and read the whole reply as text. The two-argument
 * makeWebServiceCall passes null parameters to the three-argument one. That method sets 15-second
 * timeouts, writes a form body built by getPostDataString for POST, checks for status 200 and
 * joins the lines of the body. Every failure is logged and turned into a null return, and the
 * connection is always disconnected in the finally block.
 */
package net.drarilin.babytika.models;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes one blocking call to the web API, so it must run off the UI thread: a GET, or a POST
 * with the pairs sent form-encoded in UTF-8.
 */
public class ServiceHandler {
    /**
     * Only POST is tested for; any other value, GET included, sends a GET request.
     */
    public final static int GET = 1;
    public final static int POST = 2;

    public ServiceHandler() {

    }

    /**
     * Calls the url with no parameters.
     */
    public String makeWebServiceCall(String url, int requestmethod) {
        return this.makeWebServiceCall(url, requestmethod, null);
    }

    /**
     * Returns the response body, or null when the call fails or the server does not answer 200.
     */
    public String makeWebServiceCall(String urladdress, int requestmethod, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urladdress);
            conn = (HttpURLConnection) url.openConnection();
            // Both values are in milliseconds; reaching either one throws an IOException subclass,
            // which ends as a null result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);

            if (requestmethod == POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is turned into bytes before anything is sent, so its exact length is
                // known for fixed-length streaming, which sends a Content-Length header. With null
                // parameters the body is empty and its length is 0.
                byte[] body = getPostDataString(params).getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }

            // getResponseCode sends the request if it has not gone out yet. Any status other than
            // 200, including other 2xx codes, gives null.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("ServiceHandler", "HTTP " + responseCode + " from " + urladdress);
                return null;
            }

            StringBuilder response = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back; a non-empty body
                // therefore always ends with '\n', and CRLF endings come back as '\n'.
                response.append(line).append('\n');
            }
            br.close();
            return response.toString();
        } catch (IOException e) {
            Log.e("ServiceHandler", "Call failed: " + urladdress, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the pairs as key=value&key=value, each part URL-encoded. A null value is sent empty.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // No parameters give an empty body.
        if (params == null) {
            return "";
        }
        boolean first = true;
        // HashMap iteration order is unspecified, so the pairs may appear in the body in a
        // different order from the one they were put in.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder writes a space as '+', which form decoding reads back as a space; for
            // example the key "a b" with the value "x&y" becomes a+b=x%26y.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value, "UTF-8"));
        }
        return result.toString();
    }
}
