/*
 * Sends a single GET or POST request to one URL and wraps the status code, the body text or a
 * failure message in an HttpResponseResult. A caller builds it with the URL and a flag, adds
 * parameters and headers, then calls Execute; the flag picks either the Apache HttpClient path
 * (executeRequest) or the HttpURLConnection path (ExecuteNewNetworkMethod,
 * executeNewMethodRequest). Both paths share the parameter and header lists and the query text
 * from getUrlParameters, and read the body through convertStreamToString. I/O and protocol
 * failures are caught and reported through the result's error flag and message instead of being
 * thrown.
 */
package gr.mivilin.databasecommunication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Simple client http implementation
 */
public class RestClient {

    // URL connection and parameters
    private String url;
    /**
     * Name/value pairs kept in insertion order; they go in the URL query for GET and in the
     * request body for POST.
     */
    private ArrayList<NameValuePair> params;
    /**
     * Sent with every request; on the connection path setRequestProperty replaces an earlier
     * header of the same name, while the Apache path adds both.
     */
    private ArrayList<NameValuePair> headers;

    /**
     * When true, Execute hands off to ExecuteNewNetworkMethod and never creates an Apache client.
     */
    private boolean isNewNetworkMethodSelected;

    public RestClient(String url, boolean newNetworkMethodSelected) {
        this.url = url;
        this.isNewNetworkMethodSelected = newNetworkMethodSelected;
        // Nothing clears these lists, so reusing an instance resends every earlier parameter and
        // header.
        params = new ArrayList<>(1);
        headers = new ArrayList<>(1);
    }

    //Reads the whole stream line by line and closes it
    private static String convertStreamToString(InputStream is) {
        String line;
        // No charset is given, so the platform default decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so the callers' catch blocks turn it into an error result; the
            // finally block still closes the stream first.
            throw new IllegalStateException(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream, so the caller's own close afterwards is a second
                // close.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Only the value is URL-encoded later; the name is used as given.
     */
    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void AddHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public HttpResponseResult Execute(RequestMethod method) {
        HttpResponseResult responseResult = new HttpResponseResult();
        if(isNewNetworkMethodSelected){
            responseResult = ExecuteNewNetworkMethod(method);
            return responseResult;
        }
        switch (method) {
            case GET:
                HttpGet httpGet;
                try {
                    httpGet = new HttpGet(url + getUrlParameters());
                } catch (UnsupportedEncodingException ex) {
                    responseResult.setErrorOccured(true);
                    responseResult.setErrorMessage(ex.getMessage());
                    ex.printStackTrace();
                    return responseResult;
                }

                // add headers
                for (NameValuePair h : headers) {
                    httpGet.addHeader(h.getName(), h.getValue());
                }
                responseResult = executeRequest(httpGet, url);
                break;
            case POST:
                HttpPost httpPost = new HttpPost(url);

                // add headers
                for (NameValuePair h : headers) {
                    httpPost.addHeader(h.getName(), h.getValue());
                }
                // With no parameters the POST goes out without a body.
                if (!params.isEmpty()) {
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        responseResult.setErrorOccured(true);
                        responseResult.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
                //Execute Method
                responseResult = executeRequest(httpPost, url);
                break;
        }
        return responseResult;
    }

    //Executes the request through HttpURLConnection instead of the Apache client
    public HttpResponseResult ExecuteNewNetworkMethod(RequestMethod method) {
        HttpResponseResult responseResult = new HttpResponseResult();
        String urlParameters;
        switch (method) {
            case GET:
                try {
                    urlParameters = getUrlParameters();
                } catch (UnsupportedEncodingException ex) {
                    responseResult.setErrorOccured(true);
                    responseResult.setErrorMessage(ex.getMessage());
                    ex.printStackTrace();
                    return responseResult;
                }
                // The HttpGet only supplies the method name; the connection is opened on the URL
                // string passed next to it.
                HttpGet httpGET = new HttpGet(url + urlParameters);
                responseResult = executeNewMethodRequest(httpGET, url + urlParameters, urlParameters);
                break;
            case POST:
                try {
                    urlParameters = getUrlParameters();
                } catch (UnsupportedEncodingException ex) {
                    responseResult.setErrorOccured(true);
                    responseResult.setErrorMessage(ex.getMessage());
                    ex.printStackTrace();
                    return responseResult;
                }
                // Parameters travel in the body here, so "?a=1&b=2" is sent as "a=1&b=2".
                HttpPost httpPOST = new HttpPost(url);
                // strip the leading "?" for the request body
                responseResult = executeNewMethodRequest(httpPOST, url,
                        urlParameters.isEmpty() ? urlParameters : urlParameters.substring(1));
                break;
        }
        return responseResult;
    }

    //Sends the request over HttpURLConnection
    private HttpResponseResult executeNewMethodRequest(HttpUriRequest request, String url, String urlParameters) {
        HttpResponseResult httpResponseResult = new HttpResponseResult();
        String method = request.getMethod();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            for (NameValuePair header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }

            if (method.equals("POST")) {
                // getOutputStream opens the connection, so the connect() below is then ignored.
                connection.setDoOutput(true);
                OutputStreamWriter writeurl = new OutputStreamWriter(connection.getOutputStream());
                writeurl.write(urlParameters);
                writeurl.flush();
                writeurl.close();
            }
            connection.connect();
            // HttpURLConnection throws here for statuses of 400 and above, so such a result has
            // the error flag and message but no status code.
            InputStream in = connection.getInputStream();
            httpResponseResult.setHttpStatusCode(connection.getResponseCode());
            httpResponseResult.setResult(convertStreamToString(in));
            in.close();
        } catch (IOException | IllegalStateException ioe) {
            // Disconnect happens only on failure; the success path just closes the input stream.
            if (connection != null)
                connection.disconnect();
            httpResponseResult.setErrorOccured(true);
            httpResponseResult.setErrorMessage(ioe.getMessage());
            ioe.printStackTrace();
        } catch (OutOfMemoryError oome) {
            if (connection != null)
                connection.disconnect();
            httpResponseResult.setErrorOccured(true);
            httpResponseResult.setErrorMessage(oome.getMessage());
            oome.printStackTrace();
        }
        return httpResponseResult;
    }

    /**
     * Builds "?name=value&..." from params, or "" when there are none; a=1 and b="x y" give
     * "?a=1&b=x+y".
     */
    private String getUrlParameters()
            throws UnsupportedEncodingException {
        StringBuilder combinedParams = new StringBuilder();
        if (!params.isEmpty()) {
            combinedParams.append("?");
            for (NameValuePair p : params) {
                StringBuilder paramString = new StringBuilder();
                paramString.append(p.getName());
                paramString.append("=");
                paramString.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                // A length above one means a pair already follows "?", so later pairs need "&".
                if (combinedParams.length() > 1) {
                    combinedParams.append("&").append(paramString.toString());
                } else {
                    combinedParams.append(paramString.toString());
                }
            }
        }
        return combinedParams.toString();
    }

    //Helping method to execute request
    private HttpResponseResult executeRequest(HttpUriRequest request, String url) {
        // A fresh client per request, shut down on each exit path below.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponseResult resultWrapper = new HttpResponseResult();


        try {
            HttpResponse execute = httpClient.execute(request);

            resultWrapper.setHttpStatusCode(execute.getStatusLine().getStatusCode());
            // The reason phrase, such as "OK", is stored even on success, with the error flag left
            // false.
            resultWrapper.setErrorMessage(execute.getStatusLine().getReasonPhrase());

            HttpEntity entity = execute.getEntity();
            // A response without an entity leaves the result text unset.
            if (entity != null) {
                InputStream instream = entity.getContent();
                resultWrapper.setResult(convertStreamToString(instream));
                instream.close();
            }
            httpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            httpClient.getConnectionManager().shutdown();
            resultWrapper.setErrorOccured(true);
            resultWrapper.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            httpClient.getConnectionManager().shutdown();
            resultWrapper.setErrorOccured(true);
            resultWrapper.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            httpClient.getConnectionManager().shutdown();
            resultWrapper.setErrorOccured(true);
            resultWrapper.setErrorMessage(e.getMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError oome) {
            httpClient.getConnectionManager().shutdown();
            resultWrapper.setErrorOccured(true);
            resultWrapper.setErrorMessage(oome.getMessage());
            oome.printStackTrace();
        }
        return resultWrapper;
    }
}
