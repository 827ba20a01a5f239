package com.norriria.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norriria.registration.Reg_mPinActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.UUID;

public class HelperFunctions {

    /**
     * A session idle for longer than this is ended at the next touch.
     */
    public static final long SESSION_TIMEOUT = 5 * 60 * 1000;
    Context ctx;

    public HelperFunctions(Context context) {
        this.ctx = context;
    }

    /**
     * The device id: a random UUID made on first use and kept in the "device" preferences.
     */
    public String getUUID() {
        SharedPreferences pref = ctx.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The customer name stored by DatabaseHelper.update_db at login, or null before.
     */
    public String getCustomerName() {
        return ctx.getSharedPreferences("customer", Context.MODE_PRIVATE).getString("name", null);
    }

    /**
     * Returns 1 when the session has been idle for over five minutes, and opens the mPIN login
     * with a new task. Otherwise the touch time is stored and 0 returned.
     */
    public int LogOut() {
        SharedPreferences pref = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - pref.getLong("lastTouch", now) > SESSION_TIMEOUT) {
            Intent intent = new Intent(ctx, Reg_mPinActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
            return 1;
        }
        pref.edit().putLong("lastTouch", now).apply();
        return 0;
    }

    /**
     * One "label: value" line for each extra of the intent at keys that is not empty.
     */
    public String details(Intent intent, String[] keys, int[] labels) {
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String value = intent.getStringExtra(keys[i]);
            if (value != null && !value.isEmpty()) {
                details.append(ctx.getString(labels[i])).append(": ").append(value).append('\n');
            }
        }
        return details.toString();
    }

    /**
     * The text to show for a reply that carries no message of its own: APIRequests' "error"
     * means the server could not be reached or failed.
     */
    public String respMessage(String code) {
        if ("error".equals(code)) {
            return ctx.getString(R.string.server_error);
        }
        return ctx.getString(R.string.some_error_happened) + " (" + code + ")";
    }
}
