/*
 * Supplies an index owner's name, reader-refresh timer, and schema checking and lookup for
 * attribute properties.
 */
package com.symelia.search;

import java.util.List;
import java.util.Map;
import java.util.Timer;

interface IndexOwner {
	String getName();

	Timer getReaderRefreshTimer();

	void checkSchema(List<NVPair> attributes, boolean createIfMissing) throws IndexException;

	Map<String, LuceneIndexManager.AttributeProperties> getSchema();
}
