/*
 * Accumulates one function over values given to accept; nulls are dropped except for count. Values
 * 31, 42 and 57 give count 3, sum 130 as a Long, average about 43.3 and max 57; any name other
 * than count, sum or average returns the kept extreme.
 */
package com.symelia.search.aggregator;

public class Aggregator {
  private final String function;
  private int count;
  private double sum;
  private boolean integral = true;
  private Object extreme;

  public Aggregator(String function) {
    this.function = function;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void accept(Object value) {
    if (value == null && !function.equals("count")) {
      return;
    }
    count++;
    if (value instanceof Number) {
      integral &= !(value instanceof Double || value instanceof Float);
      sum += ((Number) value).doubleValue();
    }
    // Flipping the sign makes min keep smaller values; each value must be Comparable with the
    // current extreme.
    if (value != null && (extreme == null || ((Comparable) value).compareTo(extreme) * (function.equals("min") ? -1 : 1) > 0)) {
      extreme = value;
    }
  }

  /**
   * Sum is a Long over whole numbers, else a Double; average and min/max are null over no values.
   */
  public Object getResult() {
    switch (function) {
      case "count":
        return count;
      case "sum":
        return integral ? (Object) (long) sum : sum;
      case "average":
        return count == 0 ? null : sum / count;
      default:
        return extreme;
    }
  }
}
