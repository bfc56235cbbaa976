// Stand-in for the cache library: search criteria (between: inclusive, a null bound is open).
package net.sf.ehcache.search.expression;

import java.util.Arrays;
import java.util.List;

/**
 * A plain data tree here, while Ehcache's Criteria is an interface whose implementations test an
 * element, built through Attribute and Query methods.
 */
public final class Criteria {
  public enum Kind { EQUAL_TO, BETWEEN, AND, OR, NOT }

  private final Kind kind;
  private final String name;
  private final Object min;
  private final Object max;
  private final List<Criteria> parts;

  private Criteria(Kind kind, String name, Object min, Object max, Criteria... parts) {
    this.kind = kind;
    this.name = name;
    this.min = min;
    this.max = max;
    this.parts = Arrays.asList(parts);
  }

  public static Criteria equalTo(String name, Object value) { return new Criteria(Kind.EQUAL_TO, name, value, value); }
  public static Criteria between(String name, Object min, Object max) { return new Criteria(Kind.BETWEEN, name, min, max); }
  public static Criteria and(Criteria a, Criteria b) { return new Criteria(Kind.AND, null, null, null, a, b); }
  public static Criteria or(Criteria a, Criteria b) { return new Criteria(Kind.OR, null, null, null, a, b); }
  public static Criteria not(Criteria c) { return new Criteria(Kind.NOT, null, null, null, c); }

  public Kind getKind() { return kind; }
  public String getAttributeName() { return name; }
  public Object getValue() { return min; }
  public Object getMin() { return min; }
  public Object getMax() { return max; }
  public List<Criteria> getParts() { return parts; }
}
