package com.ixriro.scanner911.data.json.scanner.popularity.value;

import java.util.LinkedHashMap;

/**
 * Popularity (0 to 5) by station id, in the order of the downloaded list.
 */
public class PopularityMap extends LinkedHashMap<Long, Integer> {
}
