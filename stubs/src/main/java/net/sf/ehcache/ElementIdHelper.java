// Stand-in for the cache library: access to an element's id.
package net.sf.ehcache;

public class ElementIdHelper {
  public static long getId(Element e) { return e.id; }
}
