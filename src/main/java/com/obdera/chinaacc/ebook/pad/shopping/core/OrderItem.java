/*
 * Item backed by a HashMap that stores only the keys "code" and "map"; set ignores any other key,
 * and get returns null for it.
 */
package com.obdera.chinaacc.ebook.pad.shopping.core;

import java.util.HashMap;
import java.util.Map;

public class OrderItem extends Item {
	private Map<String, Object> map;
	
	public OrderItem() {
		map = new HashMap<String, Object>();
	}

	@Override
	public void set(Object key, Object value) {
		if ("code".equals(key))
			map.put("code", value);
		if ("map".equals(key))
			map.put("map", value);
	}

	@Override
	public Object get(Object key) {
		if ("code".equals(key))
			return map.get("code");
		if ("map".equals(key))
			return map.get("map");
		return null;
	}

}
