/*
 * Two mutable strings; ImagesPagerAdapter loads the second as an image address.
 */
package com.veldania.model;

public class Pair {
	public String first;
	public String second;

	public Pair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
