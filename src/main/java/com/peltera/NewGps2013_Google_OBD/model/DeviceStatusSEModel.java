/*
 * Filled from the devices array of a device list reply, keeping only id, status and position.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * Status and position of one device, as used to refresh the cached device rows.
 */
public class DeviceStatusSEModel {

	public int id;
	public int status;
	public String lat;
	public String lng;
}
