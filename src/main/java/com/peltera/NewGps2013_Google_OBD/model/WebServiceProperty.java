/*
 * Pairs a web method parameter name with its value. The value may be any object, such as an int, a
 * boolean or a string.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * One parameter of a web method call: its element name and the value written as text.
 */
public class WebServiceProperty {

	public String name;
	public Object value;

	public WebServiceProperty(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
