package com.symelia.search;

/**
 * Fixed file names, each starting with a double underscore prefix.
 */
public interface SearchConsts {
	public static final String TERRACOTTA_CACHE_NAME_FILE = "__terracotta_cache_name.txt"; // A text file with the cache name
	public static final String TERRACOTTA_SCHEMA_FILE = "__terracotta_schema.properties";
	public static final String TERRACOTTA_HASH_FILE = "__terracotta_adjusted_cache_name"; // The hash of the cache name

}
