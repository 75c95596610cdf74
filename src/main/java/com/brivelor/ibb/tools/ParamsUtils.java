/*
 * Builds a URL-encoded form body from a map of parameters.
 */
package com.brivelor.ibb.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamsUtils {

	/** Map -> "k=v&k2=v2"（UTF-8 编码，跳过 null 值） */
	public static String toPostStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the map's iteration order; a map iterating a=1 then b="x y" gives
			// "a=1&b=x+y".
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				// The separator goes only between written pairs, so skipped null values leave no
				// stray '&'.
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this catch should not run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
