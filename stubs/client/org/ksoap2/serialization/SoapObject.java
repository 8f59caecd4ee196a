package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject, which is not served here: an element of a SOAP body with its
 * named properties, a request's parameters or a reply's child elements in order.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/**
	 * A child element: its text, or a SoapObject when it has elements of its own.
	 */
	public Object getProperty(int index) {
		// Child text comes back as a String here; ksoap2 returns a SoapPrimitive for it.
		return values.get(index);
	}
}
