// Stand-in for the old support library's Fragment, which Glide 3.7 names in its API; the app uses none.
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment.
 */
public class Fragment {
}
