/*
 * Declares an empty class with no fields or methods.
 */
package sk.alvinex.dvideo2.ui.fragment;

public class NavigationDrawerFragment {
}
