// Stand-in for the Braze/Appboy UI SDK's resource class (not on Maven Central): only R.id.checkbox,
// which MyVideosAdapter looks up. In a merged app build a library's ids take the app's values, so
// it is the app's own id of that name.
package com.appboy.ui;

public final class R {
    public static final class id {
        public static final int checkbox = com.veltavo.desgo.R.id.checkbox;
    }
}
