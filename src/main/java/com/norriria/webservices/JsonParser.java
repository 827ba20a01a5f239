/*
 * Sends form-encoded POST requests to caller-given URLs and returns each response body as a
 * string, with one public method per request kind. Each method reads its URL from params[0] and
 * its form fields from later elements by position, and runs the request on a new
 * DefaultHttpClient. It then copies the HTTP_AUTHTOKEN response header into the shared tok field
 * and writes tok to the "token" preference, and only after that checks the status. Status 200 and
 * 403 return the body. Other codes are reported with the code and body, and they and any thrown
 * exception return a fixed fallback string.
 */
package com.norriria.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Keep one instance per Context; tok lives as long as the instance and is loaded from preferences
 * only at construction.
 */
public class JsonParser {

    /**
     * Only 200 is compared against this constant; 403 is tested as a bare literal in each method.
     */
    public static final int STATUS_OK = 200;
    /**
     * Customer name read once at construction and attached to every error report, so later changes
     * to the name are not seen by this instance.
     */
    private final String regUser;
    Context ctx;
    /**
     * This is the stored token at first, then the last token this instance has seen, and it is
     * kept across calls. A response without the header leaves the earlier value in place, and that
     * earlier value is then written again.
     */
    String tok;
    HelperFunctions helperFunctions;

    public JsonParser(Context context) {
        this.ctx = context;
        helperFunctions = new HelperFunctions(ctx);
        regUser = helperFunctions.getCustomerName();
        // Loads the saved token, or null when none is stored; the methods overwrite it from
        // response headers but never send it with their own requests.
        tok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Posts PIN, macID and appKey from params[1..3], plus an optional ServerKey from params[4], to
     * params[0]. At least four elements are needed, and the indexing happens before the try block,
     * so a shorter array throws to the caller. Returns the body for 200 or 403, and "ok" both for
     * other statuses and for any caught exception, where the other methods here return "no".
     */
    public String getTransactionDetails(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(params[0]);
        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicNameValuePair("PIN", params[1]));
        listParams.add(new BasicNameValuePair("macID", params[2]));
        listParams.add(new BasicNameValuePair("appKey", params[3]));

        Log.e("TAG1", "url:" + params[0]);

        // ServerKey is left out when there is no fifth element or it is null, empty or blank.
        if (params.length > 4 && (!(TextUtils.isEmpty(params[4])) && TextUtils.getTrimmedLength(params[4]) != 0)) {

            listParams.add(new BasicNameValuePair("ServerKey", params[4]));
        }

        try {
            // UrlEncodedFormEntity without a charset argument encodes with ISO-8859-1.
            postRequest.setEntity(new UrlEncodedFormEntity(listParams));
            Log.e("asdasd", "getTransactionDetails: " );
            // Runs synchronously on the calling thread; on Android this cannot be the main thread.
            HttpResponse response = httpclient.execute(postRequest);
            Log.e("asdasd", "after");
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
            try {
                Header[] headers = response.getAllHeaders();
                // Each pass reads the same first HTTP_AUTHTOKEN header, so many headers give the
                // same value as one pass, and with no headers the body never runs and tok is
                // unchanged. A missing header makes getFirstHeader return null and getValue throw,
                // which the catch below reports.
                for (Header h : headers) {
                    tok = response.getFirstHeader("HTTP_AUTHTOKEN").getValue();
                }
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("from program:==>", "error" + ex.getMessage());
            }
            try {

                // Runs for every response whatever its status, so even a 500 reply persists tok.
                // apply() writes asynchronously, and a null tok passed to putString removes the
                // key instead of storing a value.
                SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE); //store token value In sharedprefrence
                SharedPreferences.Editor editor = spreferencetok.edit();
                editor.putString("token", tok);
                editor.apply();
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("in token exeption", "" + ex.getMessage());
            }
            // A 403 returns its body exactly as 200 does, so callers must inspect the body to tell
            // them apart.
            if (statuscode == STATUS_OK) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else if (statuscode == 403) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else {
                // The body is read only for the report. Example: status 500 with body X reports
                // "Response code: 500 , X" and returns "ok".
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
                return "ok";
            }

        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("from program:==>", "error" + ex.getMessage());
            return "ok";
        }
    }

    /**
     * Posts macID, appKey and UUID from params[1..3] to params[0], so at least four elements are
     * needed. Returns the body for 200 or 403. Otherwise it falls through to "no", both after a
     * reported bad status and after a caught exception.
     */
    public String checkDevice(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        List<NameValuePair> listParams = new ArrayList<>(3);

        listParams.add(new BasicNameValuePair("macID", params[1]));
        listParams.add(new BasicNameValuePair("appKey", params[2]));
        listParams.add(new BasicNameValuePair("UUID", params[3]));

        Log.e("TAG", "url:" + params[0]);

        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listParams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
            // Same header handling as in getTransactionDetails: a missing HTTP_AUTHTOKEN header
            // throws and is reported, and tok is left unchanged.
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

                SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spreferencetok.edit();
                editor.putString("token", tok);
                editor.apply();
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("in token exeption", "" + ex.getMessage());
            }

            // Only the 200 and 403 branches return; the other branch reports the status and drops
            // to the shared return below.
            if (statuscode == STATUS_OK) {
                return EntityUtils.toString(response.getEntity());
            } else if (statuscode == 403) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else {
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
            }

        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("error in ", "" + ex.getMessage());
        }
        // Reached after a status other than 200 or 403, or after a caught exception.
        return "no";
    }

    /**
     * Posts appKey and mUUID from params[1..2] to params[0], so at least three elements are
     * needed. Logs the status code, then handles the token, status and "no" fallback as
     * checkDevice does.
     */
    public String createKey(String... params) {
        Log.d("in create json", "");
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        List<NameValuePair> listParams = new ArrayList<>(2);
        listParams.add(new BasicNameValuePair("appKey", params[1]));
        listParams.add(new BasicNameValuePair("mUUID", params[2]));
        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listParams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
            Log.d("status from json", "" + statuscode);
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
            } else if (statuscode == 403) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else {
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("error in ", "" + ex.getMessage());
        }

        return "no";
    }

    /**
     * Posts appKey, macID and mobileNo from params[1..3]. It adds acPart and dob from params[4]
     * and params[5] only when each is non-null and non-empty. The array needs six elements even
     * when both optional values are absent; pass null or "" to leave one out. Example:
     * params[4]="" and params[5]="x" sends four fields, with dob last.
     */
    public String ForgotPin(String... params)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        List<NameValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicNameValuePair("appKey", params[1]));
        listParams.add(new BasicNameValuePair("macID", params[2]));
        listParams.add(new BasicNameValuePair("mobileNo", params[3]));
        // Only null and empty are excluded here, so a blank value such as " " is still sent,
        // unlike the ServerKey check in getTransactionDetails.
        if (params[4] != null && !params[4].isEmpty())
            listParams.add(new BasicNameValuePair("acPart", params[4]));
        if (params[5] != null && !params[5].isEmpty())
            listParams.add(new BasicNameValuePair("dob", params[5]));

        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listParams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
            // Header errors are reported but do not stop the request's result from being returned.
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
            } else if (statuscode == 403) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else {
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
            }

        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("error in ", "" + ex.getMessage());
        }

        return "no";
    }

    /**
     * Posts macID, oldPIN, newPIN and appKey from params[1..4] to params[0], so at least five
     * elements are needed. Returns the body for 200 or 403, otherwise "no".
     */
    public String changePin(String... params) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        List<NameValuePair> listparams = new ArrayList<>(4);
        listparams.add(new BasicNameValuePair("macID", params[1]));
        listparams.add(new BasicNameValuePair("oldPIN", params[2]));
        listparams.add(new BasicNameValuePair("newPIN", params[3]));
        listparams.add(new BasicNameValuePair("appKey", params[4]));
        try {

            postrequest.setEntity(new UrlEncodedFormEntity(listparams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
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
                SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE); //store token value In sharedprefrence
                SharedPreferences.Editor editor = spreferencetok.edit();
                editor.putString("token", tok);
                editor.apply();
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("in token exeption", "" + ex.getMessage());
            }
            // Any status other than 200 or 403 is reported together with the body text, and then
            // ends at "no".
            if (statuscode == STATUS_OK) {
                String responsedata = EntityUtils.toString(response.getEntity());
                return responsedata;
            } else if (statuscode == 403) {
                String responsedata = EntityUtils.toString(response.getEntity());
                return responsedata;
            } else {
                String responsedata = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responsedata);
            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("in jsonparser 112==>", "" + ex.getMessage());
        }

        return "no";
    }

    /**
     * Posts appKey and macID from params[1..2] to params[0], so at least three elements are
     * needed. Token, status and fallback handling are the same as in checkDevice.
     */
    public String News(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost postrequest = new HttpPost(params[0]);
        List<NameValuePair> listparams = new ArrayList<>(2);
        listparams.add(new BasicNameValuePair("appKey", params[1]));
        listparams.add(new BasicNameValuePair("macID", params[2]));
        try {
            postrequest.setEntity(new UrlEncodedFormEntity(listparams));
            HttpResponse response = httpclient.execute(postrequest);
            StatusLine statusline = response.getStatusLine();
            int statuscode = statusline.getStatusCode();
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

                SharedPreferences spreferencetok = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spreferencetok.edit();
                editor.putString("token", tok);
                editor.apply();
            } catch (Exception ex) {
                ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
                Log.d("in token exeption", "" + ex.getMessage());
            }
            // A 403 is passed back like 200; any other status is reported with its body and ends
            // at "no".
            if (statuscode == STATUS_OK) {
                return EntityUtils.toString(response.getEntity());
            } else if (statuscode == 403) {
                String responseData = EntityUtils.toString(response.getEntity());
                return responseData;
            } else {
                String responseData = EntityUtils.toString(response.getEntity());
                Exception e = new Exception("Status Not OK");
                ErrorReporting.reportError(e, this.getClass().getName(), regUser, "Response code: " + statuscode + " , " + responseData);
            }
        } catch (Exception ex) {
            ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
            Log.d("Ex download news==>", "" + ex.getMessage());
        }

        // Shared fallback for a reported bad status and for a caught exception.
        return "no";
    }

}
