package com.bradelix.revtwolibcore;

/**
 * Customizations the host app sets for the library.
 */
public class CustomizationManager {

    private static String language;

    /**
     * The language the host chose, or null to follow the device.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        CustomizationManager.language = language;
    }
}
