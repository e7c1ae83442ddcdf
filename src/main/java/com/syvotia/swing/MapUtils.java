/*
 * Reads a string from a map and returns def when the map is null or the value is missing or not a
 * String.
 */
package com.syvotia.swing;

import java.util.Map;

class MapUtils
{
	private MapUtils()
	{
	}

	public static String getString(Map map, String key, String def)
	{
		if (map == null)
			return def;
		Object v = map.get(key);
		return (v instanceof String) ? (String) v : def;
	}
}
