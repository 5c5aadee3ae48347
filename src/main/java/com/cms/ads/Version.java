/*
 * Parses at construction and compares numerically, part by part.
 */
package com.cms.ads;

/**
 * A dotted version such as "8.1.0". Each part counts by its leading digits (none counts 0), and
 * missing parts count 0.
 */
public class Version {

    private final int[] parts;

    public Version(String version) {
        String[] texts = version.split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Drops everything from the first non-digit: "2beta" gives 2 and "rc1" gives 0. A
            // digit run too large for an int makes parseInt throw.
            String digits = texts[i].trim().replaceAll("\\D.*", "");
            parts[i] = digits.length() > 0 ? Integer.parseInt(digits) : 0;
        }
    }

    public int compareVersions(Version other) {
        // The first difference from the left decides: 8.10 against 8.9 gives 1, since 10 beats 9.
        // The result is always -1, 0 or 1.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
