package com.tellalio.android.argus.premium;

/**
 * What a store product buys: its product id ends in the period, ".1m" for a month, ".1y" for a
 * year.
 */
public final class PremiumReceiptUploader {

    private PremiumReceiptUploader() {
    }

    /**
     * The days of premium that the product buys; 0 for an unknown product.
     */
    public static long getDuration(String productId) {
        java.util.regex.Matcher period = java.util.regex.Pattern.compile("\\.(\\d+)([my])$").matcher(productId);
        if (!period.find()) {
            return 0;
        }
        return Long.parseLong(period.group(1)) * ("m".equals(period.group(2)) ? 30 : 365);
    }
}
