// Stand-in for the Braze/Appboy SDK's push payload type (not on Maven Central): the app only names
// it in a method signature; holds nothing.
package com.appboy.models.push;

public class BrazeNotificationPayload {
}
