/*
 * Plain holder for three public string IDs, with no logic.
 */
package com.lorvevia.track.model;

public class SupplierIds {
	public String oaid;
	public String aaid;
	public String vaid;
}
