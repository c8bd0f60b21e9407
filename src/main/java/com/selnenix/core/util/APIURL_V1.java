/*
 * Gathers the absolute endpoint URLs for version 1 of the order service REST API as interface
 * constants, which are implicitly public, static and final. Every value begins with the same base
 * URL, and each resource URL appends one path segment to it, so moving to another host means
 * editing every line here.
 */
package com.selnenix.core.util;

/**
 * Class storing The API V1 URLS on High.
 *
 */
public interface APIURL_V1 {

    /**
     * Base path with no resource segment; it holds the same string as REST_WS_URL below, so the
     * two are interchangeable.
     */
    final static String APIV1_WS_URL_NEW = "https://api.orderservice.example/api/v1";
    /**
     * The three *_NEW resource URLs share the REST_* base, and APIV1_BRANCH_WS_URL_NEW is
     * character for character equal to REST_BRANCH_WS_URL.
     */
    final static String APIV1_CITY_WS_URL_NEW = "https://api.orderservice.example/api/v1/cities";
    final static String APIV1_AREA_WS_URL_NEW = "https://api.orderservice.example/api/v1/areas";
    final static String APIV1_BRANCH_WS_URL_NEW = "https://api.orderservice.example/api/v1/branches";
    /**
     * Payment paths use singular segments (paypal, stripe, and stripeuser further down), unlike
     * most resources here, so these URLs cannot be built by pluralising a resource name.
     */
    final static String REST_PAYPALPAYMENT_WS_URL = "https://api.orderservice.example/api/v1/paypal";
    final static String REST_STRIPE_WS_URL = "https://api.orderservice.example/api/v1/stripe";
    final static String REST_WS_URL = "https://api.orderservice.example/api/v1";
    final static String REST_COMPANY_WS_URL = "https://api.orderservice.example/api/v1/companies";
    final static String REST_BRANCH_WS_URL = "https://api.orderservice.example/api/v1/branches";
    final static String REST_CUSTOMER_WS_URL = "https://api.orderservice.example/api/v1/customers";
    final static String REST_REVIEW_WS_URL = "https://api.orderservice.example/api/v1/reviews";
    final static String REST_CATAGORY_WS_URL = "https://api.orderservice.example/api/v1/categories";
    final static String REST_APP_WS_URL = "https://api.orderservice.example/api/v1/apps";
    final static String REST_CUSTOMERORDER_WS_URL = "https://api.orderservice.example/api/v1/customerorders";
    final static String REST_MENU_WS_URL = "https://api.orderservice.example/api/v1/menus";
    final static String REST_DELIVERYZONE_WS_URL = "https://api.orderservice.example/api/v1/deliveryzones";
    final static String REST_ONESIGNALCREDENTIALS_WS_URL = "https://api.orderservice.example/api/v1/onesignalcredentials";
    final static String REST_IDEMPOTENCYKEY_WS_URL = "https://api.orderservice.example/api/v1/idempotencykeys";
    final static String REST_DAYOPENINGTIME_WS_URL = "https://api.orderservice.example/api/v1/dayopeningtimes";
    final static String REST_ALLERGY_WS_URL = "https://api.orderservice.example/api/v1/allergies";
    /**
     * The constant name says order rule but the path segment is orderdiscountrules; the
     * transaction URL after it follows the same pattern.
     */
    final static String REST_ORDERRULE_WS_URL = "https://api.orderservice.example/api/v1/orderdiscountrules";
    final static String REST_ORDERRULETRANSACTION_WS_URL = "https://api.orderservice.example/api/v1/orderdiscountruletransactions";
    final static String REST_PROMOCODERULETRANSACTION_WS_URL = "https://api.orderservice.example/api/v1/promocodediscountruletransactions";
    final static String REST_PRODUCT_WS_URL = "https://api.orderservice.example/api/v1/products";
    final static String REST_ADDRESS_WS_URL = "https://api.orderservice.example/api/v1/addresses";
    final static String REST_STRIPEUSER_WS_URL = "https://api.orderservice.example/api/v1/stripeuser";

}
