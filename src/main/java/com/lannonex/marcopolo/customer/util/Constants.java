/*
 * Holds base URLs and query-string templates for the shop, CMS, CRM, teaser files and store
 * search; the fields are public, static and not final, so any code can reassign them at runtime.
 */
package com.lannonex.marcopolo.customer.util;

public class Constants {
	public static String CMS_URL = "https://cms.example/";
	public static String CRM_URL = "https://crm.example:8080";
	public static String TEASER_FILES_URL = "https://teasers.example/files/";

	public static String SHOP_URL = "https://shop.example/";
	public static String EXCLUSIVE_URL = SHOP_URL + "formembers/";
	public static String MY_ACCOUNT_URL = SHOP_URL + "on/demandware.store/Sites-DE-Site/de/Account-Show";
	public static String OPEN_ISSUES_URL = SHOP_URL + "orders/";
	public static String REGISTRATION_URL = SHOP_URL + "register/";
	public static String USER_LOGIN_URL = SHOP_URL + "on/demandware.store/Sites-DE-Site/de/Account-AppLogin/";
	public static String PRODUCT_DETAILS_URL = SHOP_URL + "product";
	/**
	 * Formatted with a product id and appended, so PRODUCT_DETAILS_URL +
	 * String.format(PRODUCT_DETAILS_TEMPLATE_URL, "123") ends in "/product/123.html".
	 */
	public static String PRODUCT_DETAILS_TEMPLATE_URL = "/%s.html"; // after PRODUCT_DETAILS_URL
	public static String FORGET_PASS_URL = SHOP_URL + "on/demandware.store/Sites-DE-Site/de/Account-PasswordReset";

	//Find those stores section
	public static String STORES_URL =  "http://staging-store.example/s/DE/dw/shop/v14_6/stores?client_id=YOUR_CLIENT_ID";
	// the store templates follow STORES_URL, which the CMS may replace
	public static String STORES_TEMPLATE_URL =
			"&count=100&start=0&country_code=DE&postal_code=52062";

	/**
	 * Starts with & because it is appended after the query that STORES_URL already opens; takes
	 * latitude then longitude as doubles printed with four decimals, so 50.5 becomes 50.5000.
	 */
	public static String STORES_NEAR_LOCATION_TEMPLATE_URL =
					"&count=100&start=0&country_code=DE&postal_code=52062&max_distance=50&latitude=%.4f&longitude=%.4f";

	/**
	 * Takes one %s for the postal code; for example, "10115" yields
	 * postal_code=10115&max_distance=50.
	 */
	public static String STORES_WITH_ZIP_CODE_TEMPLATE_URL =
					"&count=100&start=0&country_code=DE&postal_code=%s" +
					"&max_distance=50";

	public static String IMPRINT_URL = "https://staging-store.example/s/DE/formembers/formembers-imprint.html";
}
