// Stand-in for the Braze/Appboy UI SDK's in-app message display choices (not on Maven Central):
// the values the app returns.
package com.appboy.ui.inappmessage;

public enum InAppMessageOperation {
    DISPLAY_NOW,
    DISPLAY_LATER
}
