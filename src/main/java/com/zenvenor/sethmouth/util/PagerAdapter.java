package com.zenvenor.sethmouth.util;

/**
 * Adapter for {@link ViewPager}. The support library adapter already has the View-based methods
 * (instantiateItem(View, int), destroyItem(View, int, Object), ...) that the pages override.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
