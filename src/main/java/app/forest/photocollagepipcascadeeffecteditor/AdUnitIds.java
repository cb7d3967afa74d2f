/*
 * Holds the two interstitial unit ids as mutable public statics that the editors read when they
 * request an ad.
 */
package app.forest.photocollagepipcascadeeffecteditor;

/**
 * The interstitial ad units the editors ask the ad stand-in for. No unit of the real network is
 * named here: the stand-in never loads an ad.
 */
public class AdUnitIds {

    public static String middleAdUnitId = "";
    public static String fragmentAdUnitId = "";
}
