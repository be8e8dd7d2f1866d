// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a factory that gives
// the banner a new Holder for each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    /** Returns a new {@link Holder} (typed Object so callers may declare it either way). */
    Object createHolder();
}
