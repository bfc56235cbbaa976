// Stand-in for the cache library.
package net.sf.ehcache;

public class ElementIdHelper {
  public static long getId(Element e) { return e.id; }
}
