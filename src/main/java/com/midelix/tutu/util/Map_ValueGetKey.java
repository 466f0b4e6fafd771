/*
 * Wraps a String-to-Integer map so that lookups can go from a value back to its key.
 */
package com.midelix.tutu.util;

import java.util.Map;

/**
 * Reverse lookup in a map: the key stored for a value.
 */
public class Map_ValueGetKey {

	private Map<String, Integer> map;

	public Map_ValueGetKey(Map<String, Integer> map) {
		this.map = map;
	}

	/** The first key whose value equals value, or null. */
	public Object getKey(Object value) {
		// This is a linear scan in the map's own iteration order. When several keys share a value,
		// which one is returned depends on that map type.
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}
}
