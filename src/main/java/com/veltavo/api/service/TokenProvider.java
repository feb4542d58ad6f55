/*
 * Supplies the signed-in user's access token, an anonymous token, and a subject of login-state
 * values.
 */
package com.veltavo.api.service;

import com.veltavo.models.interfaces.api.IAccessToken;

public interface TokenProvider {

    public boolean isLoggedIn();
    public IAccessToken getAccessToken();
    public io.reactivex.subjects.Subject<Boolean> observeLoggedIn();
    public IAccessToken getAnonymousToken();
}
