// Stand-in for the old support library's FragmentActivity (Google's repository only): Glide 3.8.0
// names it in Glide.with overloads and checks contexts against it, so the class must exist at
// compile and run time. The app uses androidx; no context is ever one of these.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
