package com.peltera.NewGps2013_Google_OBD.logic;

/**
 * Local store of tracking points; the tracking screen creates one but calls nothing on it.
 */
public class TrackingSQLiteDAL
{
}
