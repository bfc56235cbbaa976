// Stand-in for the cache library: a search attribute, its name and extractor.
package net.sf.ehcache.config;

import net.sf.ehcache.search.attribute.AttributeExtractor;

public class SearchAttribute {
  private final String name;
  private final AttributeExtractor extractor;

  public SearchAttribute(String name, AttributeExtractor extractor) {
    this.name = name;
    this.extractor = extractor;
  }

  public String getName() { return name; }
  public AttributeExtractor constructExtractor() { return extractor; }
}
