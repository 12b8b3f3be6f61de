// Stand-in for AndroidX Activity 1.2's ActivityResultLauncher: PictureSelector names it in one overload the app
// never calls; the AndroidX Activity that links here (1.0.0) predates it.
package androidx.activity.result;

/**
 * Declares no launch or unregister, unlike AndroidX's class.
 */
public abstract class ActivityResultLauncher<I> {
}
