// Stand-in for the cache library: its unchecked search error.
package net.sf.ehcache.search;

public class SearchException extends RuntimeException {
  public SearchException(String message) { super(message); }
}
