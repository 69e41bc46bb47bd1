// Stand-in for the GY one-click login SDK (not served by any registry): what pre-login found.
// The stand-in has no carrier, so it names no carrier terms.
package com.g.gysdk;

public class GyPreloginResult {

    final String maskedNumber;
    final long validUntil;

    GyPreloginResult(String maskedNumber, long validUntil) {
        this.maskedNumber = maskedNumber;
        this.validUntil = validUntil;
    }

    public String getPrivacyName() {
        return "";
    }

    public String getPrivacyUrl() {
        return "";
    }
}
