package com.veltavo.discoverygo.controls.requests;

import com.android.volley.VolleyError;

/**
 * Raised by AuthRetryPolicy when the backend has invalidated the session and the token could not
 * be renewed; it reaches the request's error listener like any other Volley error.
 */
public class SessionInvalidatedException extends VolleyError {
}
