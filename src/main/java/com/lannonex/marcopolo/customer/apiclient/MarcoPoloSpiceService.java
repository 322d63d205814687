/*
 * Runs the app's SpiceRequests as a RoboSpice service without result caching.
 */
package com.lannonex.marcopolo.customer.apiclient;

import com.octo.android.robospice.UncachedSpiceService;

public class MarcoPoloSpiceService extends UncachedSpiceService {
}
