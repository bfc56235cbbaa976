package example;

import com.symelia.search.Log2DistroBins;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.NonstopConfiguration;
import net.sf.ehcache.config.TerracottaClientConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;

import org.quarorio.license.util.CapabilitiesFactory;
import org.quarorio.modules.ehcache.EnterpriseToolkitInstanceFactory;
import org.quarorio.toolkit.ToolkitFeatureType;
import org.quarorio.toolkit.collections.ToolkitMap;
import org.quarorio.toolkit.feature.NonStopFeature;

/**
 * Starts one part of the program, chosen by the first argument, and prints what came back.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    final String part = args.length > 0 ? args[0] : "";
    switch (part) {
      case "histogram": histogram(); break;
      case "capabilities": capabilities(); break;
      case "toolkit": toolkit(); break;
      default:
        System.out.println("usage: Example histogram|capabilities|toolkit");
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

  static void toolkit() {
    final EnterpriseToolkitInstanceFactory factory = new EnterpriseToolkitInstanceFactory(
        new TerracottaClientConfiguration().url("localhost:9510"), Example.class.getClassLoader());
    final CacheConfiguration people = new CacheConfiguration("people").terracotta(new TerracottaConfiguration()
        .nonstop(new NonstopConfiguration().timeoutMillis(5000).searchTimeoutMillis(20000)));
    System.out.println("cache map at " + factory.getToolkit().getUrl() + ": " + factory.getOrCreateToolkitCache("cm", people).getName());
    final ToolkitMap<?, ?> extractors = factory.getOrCreateExtractorsMap("cm", "people");
    System.out.println("extractors: " + extractors.getName() + ", same again: " + (extractors == factory.getOrCreateExtractorsMap("cm", "people")));
    System.out.println("schema: " + factory.getOrCreateAttributeMap("cm", "people").getName());
    System.out.println("other cache: " + factory.getOrCreateExtractorsMap("cm", "pets").getName());
    System.out.println("timeouts: " + ((NonStopFeature) factory.getToolkit().getFeature(ToolkitFeatureType.NONSTOP))
        .getNonStopConfigurationRegistry().getTimeouts());
    System.out.println("destroy people: " + factory.destroy("cm", "people") + ", extractors destroyed: " + extractors.isDestroyed());
    System.out.println("destroy unknown: " + factory.destroy("cm", "unknown"));
  }
}
