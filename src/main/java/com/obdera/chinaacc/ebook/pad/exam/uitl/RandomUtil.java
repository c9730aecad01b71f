package com.obdera.chinaacc.ebook.pad.exam.uitl;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 给请求参数加上随机数，避免取到缓存
 */
public class RandomUtil {

	private static final Random random = new Random();

	public static Map<String, String> putRandom(Map<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put("random", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
		return map;
	}
}
