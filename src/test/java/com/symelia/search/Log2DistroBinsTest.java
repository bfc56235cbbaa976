/*
 * Checks log2 histogram bins: recording and counting, range and multi-line renderings, duplicating
 * and resetting, summing bins of different resolution powers, and formatting durations.
 */
package com.symelia.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class Log2DistroBinsTest {

  @Test
  public void recordsCountsAndFormsBins() {
    final Log2DistroBins bins = new Log2DistroBins(Log2DistroBins.COMMA_LONG_LABELS, 10);
    // With power 10, 5 falls in <=1,023, 1024 in <=2,047, both 3000s in <=4,095, and -1 in the top
    // bin.
    bins.record(5, 1024, 3000, 3000, -1);
    assertEquals(5, bins.count());
    assertEquals("(5) [1 <=1,023, 1 <=2,047, 2 <=4,095, 1 >2,305,843,009,213,693,951]",
        bins.toString(Log2DistroBins.ToString.RANGES_NO_ZEROS));
    final String[] lines = bins.toMultiLineString(true).split(System.lineSeparator());
    assertArrayEquals(new String[] { "(5)", "   (20%) 1 <= 1,023", "   (20%) 1 <= 2,047", "   (40%) 2 <= 4,095" },
        Arrays.copyOf(lines, 4));
    final Log2DistroBins copy = bins.duplicate();
    bins.sloppyReset();
    assertEquals(0, bins.count());
    // The duplicate keeps its count of 5 after the original is reset.
    assertEquals(5, copy.count());
  }

  @Test
  public void sumsDifferentPowersEitherOrder() {
    final Log2DistroBins coarse = new Log2DistroBins(Log2DistroBins.COMMA_LONG_LABELS, 10);
    coarse.record(100, 5000);
    final Log2DistroBins fine = new Log2DistroBins(Log2DistroBins.COMMA_LONG_LABELS, 5);
    fine.record(3, 5000);
    for (Log2DistroBins sum : new Log2DistroBins[] { Log2DistroBins.sum(coarse, fine), Log2DistroBins.sum(fine, coarse) }) {
      assertEquals(5, sum.getSmallestResolutionPower());
      assertEquals(4, sum.count());
      final long[] expected = new long[sum.getBinCount()];
      expected[0] = 1;
      expected[5] = 1;
      // The sum uses power 5, whose bin 0 is <=31: 3 goes there, 5000 twice into bin 8 (<=8,191),
      // and the coarse 100, kept only as <=1,023, into bin 5.
      expected[8] = 2;
      assertArrayEquals(expected, sum.binCounts());
    }
  }

  @Test
  public void formsDurations() {
    // 86,400,000 + 7,200,000 + 180,000 + 4,000 + 5 ms. The next line keeps zero fields after
    // hours, and anything under 1 ms gives an empty string.
    assertEquals("1d2h3m4s5ms", Log2DistroBins.unixDurationMS(93_784_005L));
    assertEquals("1h0m0s5ms", Log2DistroBins.unixDurationNS(3_600_005_000_000L));
    assertEquals("", Log2DistroBins.unixDurationNS(999_999L));
  }
}
