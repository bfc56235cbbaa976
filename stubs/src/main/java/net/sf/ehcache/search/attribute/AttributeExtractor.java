// Stand-in for the cache library: reads one search attribute off an element.
package net.sf.ehcache.search.attribute;

import java.io.Serializable;

import net.sf.ehcache.Element;

public interface AttributeExtractor extends Serializable {
  Object attributeFor(Element element, String attributeName);
}
