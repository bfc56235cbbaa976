package example;

import com.symelia.search.Log2DistroBins;

import org.quarorio.license.util.CapabilitiesFactory;

/**
 * Starts one part of the program, chosen by the first argument, and prints what came back.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    final String part = args.length > 0 ? args[0] : "";
    switch (part) {
      case "histogram": histogram(); break;
      case "capabilities": capabilities(); break;
      default:
        System.out.println("usage: Example histogram|capabilities");
    }
  }

  static void histogram() {
    final Log2DistroBins fine = new Log2DistroBins(Log2DistroBins.COMMA_LONG_LABELS, 5);
    fine.record(3, 40, 100, 5000, 5000, 70000);
    System.out.println("power 5:  " + fine);
    System.out.println("ranges:   " + fine.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    System.out.println(fine.toMultiLineString(true));
    final Log2DistroBins coarse = new Log2DistroBins(Log2DistroBins.NANOS_LABELS, 10);
    coarse.record(500, 2_000_000, 3_000_000_000L);
    System.out.println("power 10: " + coarse.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    final Log2DistroBins sum = Log2DistroBins.sum(coarse, fine);
    System.out.println("sum:      " + sum.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    System.out.println("duration of 93784005ms: " + Log2DistroBins.unixDurationMS(93_784_005L));
  }

  static void capabilities() {
    System.out.println("BigMemory Max FX: " + CapabilitiesFactory.getCapabilitiesFor("BigMemory Max", "FX"));
    System.out.println("editions of BigMemory Max: " + CapabilitiesFactory.getAvailableEditionsForProduct("BigMemory Max"));
    System.out.println("editions of Quartz: " + CapabilitiesFactory.getAvailableEditionsForProduct("Quartz"));
  }
}
