/*
 * Each call builds a new DefaultHttpClient and posts the form with the token read from the "token"
 * preferences. Once a reply arrives, the token is written back before the status is checked. The
 * customer name read at construction labels every error report.
 */
package com.norriria.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Form-encoded POST for the screens. Sends the stored token as authtoken and stores the
 * HTTP_AUTHTOKEN of the reply in its place, as ParserTranscnFromTo does.
 */
public class APIRequests {

    Context ctx;
    private final String regUser;

    public APIRequests(Context context) {
        this.ctx = context;
        // Read once, so a name stored after this object is made does not reach its reports.
        regUser = new HelperFunctions(ctx).getCustomerName();
    }

    /**
     * Returns the body for 200 and 403, and "error" for any other status or a failed request.
     */
    public String postRequest(String url, List<NameValuePair> listParams) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(url);
        SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
        // With no token stored yet, tok is null here.
        String tok = spreferencetok.getString("token", null);
        postrequest.setHeader(new BasicHeader("authtoken", tok));
        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listParams));
            HttpResponse response = httpclient.execute(postrequest);
            int statuscode = response.getStatusLine().getStatusCode();
            Header header = response.getFirstHeader("HTTP_AUTHTOKEN");
            if (header != null) {
                tok = header.getValue();
            }
            // The token is written back even when the reply has no header, which stores the same
            // value that was sent. Because this happens before the status check, a 403 or 500
            // reply also passes through here.
            spreferencetok.edit().putString("token", tok).apply();
            String responseData = EntityUtils.toString(response.getEntity());
            // A 403 body goes back to the caller like a 200 one. Any other status is logged with
            // its code and body and then falls through to "error".
            if (statuscode == 200 || statuscode == 403) {
                return responseData;
            }
            ErrorReporting.reportError(new Exception("Status Not OK"), this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
        } catch (Exception ex) {
            // A failure to encode, connect or read the body ends here and also returns "error".
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("from program:==>", "error" + ex.getMessage());
        }
        return "error";
    }
}
