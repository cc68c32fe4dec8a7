/*
 * Lists screen orientations, with UNDEFINED for the case where no orientation is set.
 */
package com.tornerel.ads.exchange.inner;

public enum OrientationType {
    UNDEFINED,
    PORTRAIT,
    LANDSCAPE
}
