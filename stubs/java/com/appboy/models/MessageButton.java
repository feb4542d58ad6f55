// Stand-in for the Braze/Appboy SDK's in-app message button type (not on Maven Central): the app
// only names it in a listener signature; holds nothing.
package com.appboy.models;

public class MessageButton {
}
