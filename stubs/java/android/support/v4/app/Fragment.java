// Stand-in for the old support library's Fragment (Google's repository only): Glide 3.8.0 names it
// in Glide.with overloads, so javac needs the class to pick an overload. The app uses androidx.
package android.support.v4.app;

public class Fragment {
}
