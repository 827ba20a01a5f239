/*
 * Fetches transactions between two dates by POSTing fromDate, toDate, acNo and appKey to a
 * caller-given URL, with the stored token sent as an authtoken request header. The token is
 * reloaded from the "token" preference at the start of each call and replaced by the
 * HTTP_AUTHTOKEN response header. It is written back before the status is checked. Status 200
 * returns the body, and every other status and any caught exception return "error".
 */
package com.norriria.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ParserTranscnFromTo {

    public static final int STATUS_OK = 200;
    private final String regUser;
    Context ctx;
    /**
     * Null until the first call; each call reloads it from preferences.
     */
    String tok;
    HelperFunctions helperFunctions;

    public ParserTranscnFromTo(Context context) {
        this.ctx = context;
        helperFunctions = new HelperFunctions(ctx);
        regUser = helperFunctions.getCustomerName();
    }

    /**
     * params holds the URL, fromDate, toDate, acNo and appKey, and all five are indexed outside
     * any try. Unlike JsonParser, a 403 gets no special branch and returns "error".
     */
    public String getTrnscnFromTo(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        try {
            // If this read fails, tok keeps what the previous call left, which is null on the
            // first call.
            tok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("from shrd pref:==>", "error" + ex.getMessage());
        }
        // The value sent is whatever the preference held, possibly null.
        postrequest.setHeader(new BasicHeader("authtoken", tok));

        List<NameValuePair> listParams = new ArrayList<>(4);

        listParams.add(new BasicNameValuePair("fromDate", params[1]));
        listParams.add(new BasicNameValuePair("toDate", params[2]));
        listParams.add(new BasicNameValuePair("acNo", params[3]));  //Account_Number
        listParams.add(new BasicNameValuePair("appKey", params[4]));

        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listParams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
            // A response without HTTP_AUTHTOKEN throws here and is reported, and tok keeps the
            // value just sent.
            try {
                Header[] headers = response.getAllHeaders();
                for (Header h : headers) {
                    tok = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("from program:==>", "error" + ex.getMessage());
            }
            try {

                // apply() updates the in-memory preferences at once, so the next call's read sees
                // the new value even before the disk write ends.
                SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE); //store token value In sharedprefrence
                SharedPreferences.Editor editor = spreferencetok.edit();
                editor.putString("token", tok);
                editor.apply();
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("in token exeption", "" + ex.getMessage());
            }
            if (statuscode == STATUS_OK) {
                return EntityUtils.toString(response.getEntity());
            } else {
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
                // Logs the date range of the failed request next to the reported status.
                Log.d("error=>", params[1] + "  /  " + params[2]);
                return "error";
            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("error=>", "Request Problem");
            return "error";
        }
    }
}
