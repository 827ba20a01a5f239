package com.norriria.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class FingerAuth {

    /**
     * True when the device has fingerprint hardware and a fingerprint is enrolled.
     */
    public static boolean hasFingerprintSupport(Context context) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }
}
