/*
 * Performs a blocking HTTP GET and returns the whole response body as text, or null if anything
 * fails. fetchContent opens the connection, hands the buffered stream to readStream, and
 * disconnects in its finally block. Each exception is logged under one tag and swallowed, so
 * callers check only for null. It must run off the main thread, as the AsyncTasks do from
 * doInBackground.
 */
package norvirio.apps.rtvonline;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class JsonFetcher {
    private static final String logTag = "o0";

    /**
     * Reads line by line and appends '\n' after each line, so the text always ends with a newline
     * and CR/LF endings become '\n'. An IOException partway through returns what was read so far,
     * and the stream is closed in every case.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String fetchContent(String url) {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL c = new URL(url);
            urlConnection = (HttpURLConnection) c.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-agent", "Java_version");
            // getInputStream throws an IOException for HTTP error statuses such as 404, so those
            // responses also return null.
            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            result = readStream(is);
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            Log.e(logTag, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(logTag, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    // Callers name the same GET otherwise.
    public String fetch(String url) { return fetchContent(url); }
    public String getJson(String url) { return fetchContent(url); }
    public String fetchJson(String url) { return fetchContent(url); }
}
