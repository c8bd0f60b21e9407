/*
 * Holds application-wide fixed settings: the en-GB locale, support contacts, legal page links, and
 * identifiers for the country, company and delivery zone type.
 */
package com.selnenix.evnelia.util;

import java.util.Locale;

/**
 * Class storing the constants required throughout the application.
 *
 */
public class Constants {

    /**
     * This locale equals Locale.UK, so passing it to PostCodeSlugifyUtil selects the UK postcode
     * handling.
     */
    public static final Locale LOCALE = new Locale("en", "GB");
    public static final String CALL_SUPPORT = "02079460000";
    public static final String EMAIL_SUPPORT = "info@restaurant.example";

    public static final String APP_NAME = "SAMPLE TAKEAWAY";
    public static final String COMPANY_TYPE = "RESTAURANT";
    public static final String PRIVACY_POLICY = "http://www.restaurant.example/privacypolicy";
    public static final String TERMS_AND_CONDITIONS = "http://www.restaurant.example/termsandconditions";
    public static final String COUNTRY_CODE = "gb";
    public static final String DELIVERY_ZONE_TYPE = "ZIPCODE2";
    public static final int COUNTRY_ID= 1;
    public static final Boolean MENU_ACTIVE = true;
    public static final Boolean MENU_ARCHIVE = false;
    public static final int COMPANY_ID = 61;
    public static final boolean NO_BANNER_BOTTOM = true;

}
