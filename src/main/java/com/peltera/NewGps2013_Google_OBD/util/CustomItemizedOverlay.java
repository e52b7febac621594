package com.peltera.NewGps2013_Google_OBD.util;

/**
 * Marker overlay of the older map screens; the tracking screen only declares fields of this type.
 */
public class CustomItemizedOverlay {
}
