// Stand-in for the cache library.
package net.sf.ehcache.config;

import net.sf.ehcache.search.attribute.AttributeExtractor;

public record SearchAttribute(String name, AttributeExtractor extractor) {
  public String getName() { return name; }
  /**
   * Hands back the stored extractor, while Ehcache builds one from the attribute's settings.
   */
  public AttributeExtractor constructExtractor() { return extractor; }
}
