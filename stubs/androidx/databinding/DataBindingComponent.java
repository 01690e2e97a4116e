/*
 * Stand-in for androidx.databinding:databinding-runtime, which Maven Central does not serve (only
 * databinding-common is there, without these classes). Only the members the app calls.
 */
package androidx.databinding;

/** Supplies binding adapters to the bindings; the app's layouts use none. */
public interface DataBindingComponent {
}
