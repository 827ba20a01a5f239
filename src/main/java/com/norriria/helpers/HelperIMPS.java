package com.norriria.helpers;

import android.content.Context;

public class HelperIMPS {

    Context ctx;

    public HelperIMPS(Context context) {
        this.ctx = context;
    }

    /**
     * The device id, the same as HelperFunctions.getUUID().
     */
    public String getMacID() {
        return new HelperFunctions(ctx).getUUID();
    }
}
