// Stand-in for android.support.v4.app.Fragment (the old support library, whose resources clash with
// androidx's in one aapt run): Glide 3's RequestManagerRetriever and Glide.with overloads name this type,
// so javac and the verifier need it; the app itself uses androidx, so no instance is ever made.
package android.support.v4.app;

/**
 * Empty: none of the support Fragment's members exist here.
 */
public class Fragment {
}
