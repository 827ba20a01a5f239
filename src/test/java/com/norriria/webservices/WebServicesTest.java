package com.norriria.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.BankTest;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import bankstub.BankServer;

public class WebServicesTest extends BankTest {

    private String url(String path) {
        return context.getString(R.string.ip) + "/passbook/" + path + "/";
    }

    private String storedToken() {
        return context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
    }

    private static String status(String reply) throws JSONException {
        return new JSONObject(reply).getString("status");
    }

    @Test
    public void eachCallGetsTheBankAnswerAndKeepsTheToken() throws JSONException {
        String key = BankServer.APP_KEY;
        String macID = new HelperFunctions(context).getUUID();
        JsonParser parser = new JsonParser(context);
        assertEquals("false", status(parser.checkDevice(url("checkDevice"), macID, key, macID)));

        String pin = Base64.encodeToString(MPIN.getBytes(), Base64.DEFAULT);
        assertEquals("true", status(parser.getTransactionDetails(url("validate"), pin, macID, key, null)));
        String token = storedToken();
        assertTrue(token.length() > 10);
        assertEquals("true", status(parser.checkDevice(url("checkDevice"), macID, key, macID)));
        assertTrue(new JSONObject(parser.createKey(url("createKey"), key, macID)).getString("key").length() > 10);
        assertEquals("true", status(parser.ForgotPin(url("forgotPIN"), key, macID, "9846012345", "0401", null)));
        assertEquals("true", status(parser.ForgotPin(url("forgotPIN"), key, macID, "9846012345", "", "1988-07-21")));
        assertEquals("false", status(parser.ForgotPin(url("forgotPIN"), key, macID, "9846012345", "9999", "")));
        assertEquals(2, new JSONObject(parser.News(url("news"), key, macID)).getJSONArray("news").length());
        assertEquals("true", status(parser.changePin(url("changePIN"), macID, MPIN, "6060", key)));
        assertEquals(token, storedToken());

        String reply = new ParserTranscnFromTo(context).getTrnscnFromTo(url("transactions"), "2026-11-01", "2026-11-30", "100200300401", key);
        assertEquals(2, new JSONObject(reply).getJSONArray("transactions").length());
        assertEquals(token, storedToken());
    }

    @Test
    public void otherStatusesGiveTheFixedReplies() throws JSONException {
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "kept").commit();
        JsonParser parser = new JsonParser(context);
        assertEquals("false", status(parser.checkDevice(url("checkDevice"), "m", "no-such-key", "u")));
        assertEquals("kept", storedToken());
        String key = BankServer.APP_KEY;
        assertEquals("ok", parser.getTransactionDetails(url("nowhere"), "x", "m", key));
        assertEquals("no", parser.checkDevice(url("nowhere"), "m", key, "u"));
        assertEquals("no", parser.createKey(url("nowhere"), key, "u"));
        assertEquals("no", parser.ForgotPin(url("nowhere"), key, "m", "1", null, null));
        assertEquals("no", parser.changePin(url("nowhere"), "m", "1", "2", key));
        assertEquals("no", parser.News(url("nowhere"), key, "m"));

        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        assertEquals("error", new ParserTranscnFromTo(context).getTrnscnFromTo(url("transactions"), "2026-11-01", "2026-11-30", "100200300401", key));
        assertNotEquals(null, storedToken());
    }
}
