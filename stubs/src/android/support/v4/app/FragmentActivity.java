// Stand-in for the old support library's FragmentActivity, which Glide 3.7 checks for; the app's activities are AndroidX ones.
package android.support.v4.app;

/**
 * Lacks getSupportFragmentManager, which the support library class has.
 */
public class FragmentActivity extends android.app.Activity {
}
