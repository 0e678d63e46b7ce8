// Stand-in for android.support.v4.app.FragmentActivity (the old support library, whose resources clash
// with androidx's in one aapt run): Glide 3 names this type in Glide.with overloads and in its
// `instanceof FragmentActivity` checks; the app's activities are androidx ones, so the checks are false.
package android.support.v4.app;

/**
 * Empty: none of the support FragmentActivity's members exist, such as getSupportFragmentManager.
 */
public class FragmentActivity extends android.app.Activity {
}
