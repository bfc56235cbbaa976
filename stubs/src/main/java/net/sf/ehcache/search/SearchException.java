// Stand-in for the cache library.
package net.sf.ehcache.search;

public class SearchException extends RuntimeException {
  public SearchException(String message) { super(message); }
}
