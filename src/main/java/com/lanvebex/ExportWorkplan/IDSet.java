/*
 * Keeps an ordered list of name/value attribute pairs, appended by addAttribute and read back by
 * index.
 */
package com.lanvebex.ExportWorkplan;

import java.util.Vector;

public class IDSet {
	private class Attribute {
		String name  = null;
		String value = null;
		Attribute (String Name , String Value) {
			name  = Name;
			value = Value;
		}
	}
	public Vector attributes 	= new Vector();

	public void addAttribute(String Name , String Value) {
		attributes.add(new Attribute(Name,Value));
	}
	/**
	 * Index i follows insertion order; an index out of range makes Vector.get throw.
	 */
	public String getAttributeName(int i) {
		return ((Attribute)attributes.get(i)).name;
	}
	public String getAttributeValue(int i) {
		return ((Attribute)attributes.get(i)).value;
	}
}
