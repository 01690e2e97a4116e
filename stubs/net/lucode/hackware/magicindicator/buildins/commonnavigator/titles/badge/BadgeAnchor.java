/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), a ViewPager tab indicator that
 * Maven Central does not serve. Only the members the app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/** Which edge of the title's text a badge is placed against. */
public enum BadgeAnchor {
    CONTENT_TOP,
    CONTENT_RIGHT
}
