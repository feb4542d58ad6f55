// Stand-in for the Braze/Appboy UI SDK's in-app message closer type (not on Maven Central): the
// app only names it in listener signatures; holds nothing.
package com.appboy.ui.inappmessage;

public class InAppMessageCloser {
}
