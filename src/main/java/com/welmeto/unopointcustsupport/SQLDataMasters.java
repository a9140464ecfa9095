/*
 * Carries one typeid/typevalue pair that SQLConCMDBMasters writes into a master table.
 */
package com.welmeto.unopointcustsupport;

/**
 * One row for SQLConCMDBMasters.addRecord.
 */
public class SQLDataMasters {
	final String typeid;
	final String typevalue;

	public SQLDataMasters(String typeid, String typevalue) {
		this.typeid = typeid;
		this.typevalue = typevalue;
	}
}
