package com.welmeto.unopointcustsupport;

/**
 * One master row as a spinner shows it: the text is typevalue, typeid goes along with it.
 */
public class MyData {
	private final String typeid;
	private final String typevalue;

	public MyData(String typeid, String typevalue) {
		this.typeid = typeid;
		this.typevalue = typevalue;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTypevalue() {
		return typevalue;
	}

	/**
	 * Spinner adapters show toString, so typevalue is the visible text and typeid never appears.
	 */
	@Override
	public String toString() {
		return typevalue;
	}
}
