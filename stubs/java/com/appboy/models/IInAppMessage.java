// Stand-in for the Braze/Appboy SDK's in-app message type (not on Maven Central): the app only
// names it in listener signatures.
package com.appboy.models;

public interface IInAppMessage {
}
