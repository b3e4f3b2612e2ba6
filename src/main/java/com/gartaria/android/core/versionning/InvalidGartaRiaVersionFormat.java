/*
 * Checked exception for a version string that cannot be parsed. The no-argument form is for empty
 * input.
 */
package com.gartaria.android.core.versionning;

public class InvalidGartaRiaVersionFormat extends Exception {

    public InvalidGartaRiaVersionFormat(String versionAndDateString) {
        super("Invalid gartaria version format: " + versionAndDateString);
    }

    public InvalidGartaRiaVersionFormat() {
        super("Invalid gartaria version. Empty string");
    }
}
