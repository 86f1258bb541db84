// Stand-in of ImmersionBar's BarHide (com.gyf.barlibrary, not served by Maven Central): which bars to hide.
package com.gyf.barlibrary;

/**
 * ImmersionBar's own BarHide also has status-only, navigation-only and show values.
 */
public enum BarHide {
    FLAG_HIDE_BAR
}
