package com.example.d308vacationplanner.util;

public final class SecurityUtils {

    private SecurityUtils() {}

    public static String sanitizeText(String value, int maxLen) {
        if (value == null) return "";

        String cleaned = value.trim();

        // Remove control characters except newline and tab
        cleaned = cleaned.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "");

        // Collapse excessive whitespace
        cleaned = cleaned.replaceAll("\\s{2,}", " ");

        // Limit input length
        if (maxLen > 0 && cleaned.length() > maxLen) {
            cleaned = cleaned.substring(0, maxLen);
        }

        return cleaned;
    }
}
