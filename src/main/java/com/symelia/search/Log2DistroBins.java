/*
 * Counts recorded long values into bins whose upper bounds grow by powers of two, and keeps a
 * running total alongside the per-bin counts. The constructor fixes the lowest power, so bin 0
 * holds everything below two to that power and the last bin collects every larger value. record,
 * sum, duplicate and sloppyReset all work on the same array of AtomicLong-backed counters. The
 * string methods read snapshots from binCounts and count and turn bin bounds into text through the
 * chosen label maker. The static unixDuration helpers format a single duration.
 */
package com.symelia.search;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Log2DistroBins {

	static final long ONE_SECOND = 1_000_000_000;
	static final long SECONDS = 60;
	static final long MINUTES = 60;
	static final long HOURS = 24;

	public static interface RangeLabelMaker {
		String label(long val);
	}

	public static final RangeLabelMaker COMMA_LONG_LABELS = new RangeLabelMaker() {
		@Override
		public String label(long val) {
			return String.format("%,d", val);
		}
	};

	/**
	 * Picks the largest unit the value reaches: 999 gives 999ns, 2^20 - 1 = 1,048,575 gives 1ms,
	 * and from about one day up, including Long.MAX_VALUE, it gives infinity.
	 */
	public static RangeLabelMaker NANOS_LABELS = new RangeLabelMaker() {
		@Override
		public String label(long ns) {
			if (ns < TimeUnit.MILLISECONDS.toNanos(1) - 1) return ns + "ns";
			if (ns < TimeUnit.SECONDS.toNanos(1) - 1) return TimeUnit.NANOSECONDS.toMillis(ns) + "ms";
			if (ns < TimeUnit.MINUTES.toNanos(1) - 1) return TimeUnit.NANOSECONDS.toSeconds(ns) + "sec";
			if (ns < TimeUnit.HOURS.toNanos(1) - 1) return TimeUnit.NANOSECONDS.toMinutes(ns) + "min";
			if (ns < TimeUnit.DAYS.toNanos(1) - 1) return TimeUnit.NANOSECONDS.toHours(ns) + "hours";
			return "infinity";
		}
	};

	private final Counter[] bins;
	private final Counter counter;
	private final int binCount;
	private final int smallestResolutionPower;
	private RangeLabelMaker labelMaker = COMMA_LONG_LABELS;

	/**
	 * Selects the toString layout: whether each count carries its bin bound, and whether empty
	 * bins are listed.
	 */
	public static enum ToString {
		NO_RANGES_AND_ZEROS(false, true),
		RANGES_AND_ZEROS(true, true),
		RANGES_NO_ZEROS(true, false);

		private final boolean includeRanges;
		private final boolean includeZeros;

		private ToString(boolean includeRanges, boolean includeZeros) {
			this.includeRanges = includeRanges;
			this.includeZeros = includeZeros;
		}

		public boolean includeRanges() {
			return includeRanges;
		}

		public boolean includeZeros() {
			return includeZeros;
		}
	}

	public Log2DistroBins(RangeLabelMaker labelMaker, int smallestResolutionPower) {
		this.labelMaker = labelMaker;
		// The power is clamped to 1..63, and binCount is then 63 minus it, so power 10 gives 53
		// bins and power 63 still gets one.
		this.smallestResolutionPower = Math.min(Math.max(1, smallestResolutionPower), Long.SIZE - 1);
		this.binCount = Math.max(1, Long.SIZE - (1 + this.smallestResolutionPower));
		bins = new Counter[binCount];
		counter = atomicBased();
		for (int i = 0; i < bins.length; i++) {
			bins[i] = atomicBased();
		}
	}

	static Counter atomicBased() {
		return new Counter() {
			AtomicLong base = new AtomicLong();

			@Override
			public void reset() {
				base.set(0);
			}

			@Override
			public long longValue() {
				return base.get();
			}

			@Override
			public void add(long val) {
				base.addAndGet(val);
			}

			@Override
			public void increment() {
				base.incrementAndGet();
			}
		};
	}

	public RangeLabelMaker getLabelMaker() {
		return labelMaker;
	}

	/**
	 * Builds a new instance at the finer of the two powers, using the first argument's label
	 * maker. Each source bin is added into the destination bin for the same power of two, since
	 * bin j at power p reaches up to 2^(j+p) - 1.
	 */
	public static Log2DistroBins sum(Log2DistroBins one, Log2DistroBins two) {
		// Unify
		final int smallest = Math.min(one.smallestResolutionPower, two.smallestResolutionPower);

		final Log2DistroBins ret = new Log2DistroBins(one.getLabelMaker(), smallest);

		for (int i = 0; i < Long.SIZE; i++) {
			if (i < ret.smallestResolutionPower || i >= ret.smallestResolutionPower + ret.binCount) {
				continue;
			}
			final int destIndex = i - ret.smallestResolutionPower;
			final int sourceIndex1 = i - one.smallestResolutionPower;
			final int sourceIndex2 = i - two.smallestResolutionPower;
			// A source holds bins only from its own power up; below that it has nothing to add.
			if (sourceIndex1 >= 0 && sourceIndex1 < one.binCount) {
				ret.bins[destIndex].add(one.bins[sourceIndex1].longValue());
			}
			if (sourceIndex2 >= 0 && sourceIndex2 < two.binCount) {
				ret.bins[destIndex].add(two.bins[sourceIndex2].longValue());
			}
		}
		// Totals are summed from the sources' counters, not recomputed from the bins.
		ret.counter.add(one.counter.longValue());
		ret.counter.add(two.counter.longValue());
		return ret;
	}

	/**
	 * Each value bumps its bin and the total as two separate atomic steps, so a concurrent reader
	 * may briefly see them disagree.
	 */
	public void record(long... values) {
		for (final long v : values) {
			final int ix = binIndexFor(v);
			bins[ix].increment();
			counter.increment();
		}
	}

	private int binIndexFor(long val) {
		// Gives floor(log2 val) for positive values, -1 for 0 and 63 for negatives. With power 10,
		// 1000 gives 9 - 10 + 1 = 0, 1024 gives bin 1 and 4095 gives bin 2; anything past the last
		// bin is clamped into it.
		int index = 63 - Long.numberOfLeadingZeros(val);
		index = index - smallestResolutionPower + 1;
		if (index <= 0) {
			return 0;
		}
		return Math.min(bins.length - 1, index);
	}

	public int getSmallestResolutionPower() {
		return smallestResolutionPower;
	}

	@Override
	public String toString() {
		return toString(ToString.NO_RANGES_AND_ZEROS);
	}

	public String toString(ToString formatting) {
		return toString(formatting, binCounts(), count());
	}

	/**
	 * Without ranges, the header shows the first bin's upper bound after the @. With ranges, each
	 * count carries its bound, and the last bin is written as above the previous bin's maximum
	 * because its own bound is Long.MAX_VALUE.
	 */
	public String toString(ToString formatting, long[] binCounts, long count) {
		final StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(count);
		if (!formatting.includeRanges()) {
			sb.append(" @ ");
			sb.append(labelMaker.label(maxForBin(0)));
		}
		sb.append(") [");
		boolean first = true;
		long maxNS;
		for (int i = 0; i < binCounts.length; i++) {
			if (!formatting.includeZeros() && binCounts[i] <= 0) {
				continue;
			}
			if (!first) {
				sb.append(", ");
			} else {
				first = false;
			}
			if (formatting.includeRanges()) {
				sb.append(binCounts[i]);
				if (i == binCounts.length - 1) {
					maxNS = maxForBin(i - 1);
					sb.append(" >");
					sb.append(labelMaker.label(maxNS));
				} else {
					maxNS = maxForBin(i);
					sb.append(" <=");
					sb.append(labelMaker.label(maxNS));
				}
			} else {
				sb.append(binCounts[i]);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public long maxForBin(int index) {
		if (index < 0 || index >= bins.length) {
			throw new IllegalArgumentException();
		}
		// The last bin is open-ended.
		if (index >= bins.length - 1) {
			return Long.MAX_VALUE;
		}
		// E.g. power 10, index 2 gives (1 << 12) - 1 = 4095.
		return (1L << (index + smallestResolutionPower)) - 1;
	}

	public long[] binCounts() {
		long[] ret = new long[bins.length];
		for (int i = 0; i < bins.length; i++) {
			ret[i] = bins[i].longValue();
		}
		return ret;
	}

	public long count() {
		return counter.longValue();
	}

	public int getBinCount() {
		return binCount;
	}

	/**
	 * Each counter is reset on its own, so records running concurrently can leave count()
	 * different from the sum of the bins.
	 */
	public void sloppyReset() {
		counter.reset();
		for (int i = 0; i < bins.length; i++) {
			bins[i].reset();
		}
	}

	/**
	 * The lower bound is one past the previous bin's upper bound, with bin 0 starting at 0.
	 */
	public long minForBin(int index) {
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		if (index == 0) {
			return 0;
		}
		return maxForBin(index - 1) + 1;
	}

	/**
	 * Copies a snapshot of each counter, read one at a time.
	 */
	public Log2DistroBins duplicate() {
		final Log2DistroBins cp = new Log2DistroBins(labelMaker, smallestResolutionPower);
		for (int i = 0; i < bins.length; i++) {
			cp.bins[i].add(bins[i].longValue());
		}
		cp.counter.add(counter.longValue());
		return cp;
	}

	/**
	 * Percentages use the sum of the bins rather than count() and are truncated, so 1 of 3 shows
	 * 33%.
	 */
	public String toMultiLineString(boolean compressed) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		pw.println("(" + count() + ")");
		final long[] binCounts = binCounts();
		long maxNS;
		long sum = 0;
		int firstNonZero = binCounts.length;
		int lastNonZero = -1;
		for (int i = 0; i < binCounts.length; i++) {
			sum += binCounts[i];
			if (binCounts[i] > 0) {
				if (i < firstNonZero) {
					firstNonZero = i;
				}
				if (i > lastNonZero) {
					lastNonZero = i;
				}
			}
		}
		// Compressed output shows only the first through the last non-zero bin. If every bin is
		// zero, firstNonZero stays above lastNonZero and only the total line is printed.
		if (compressed) {
			if (firstNonZero <= lastNonZero) {
				// inclusive semantics
				lastNonZero++;
			}
		} else {
			firstNonZero = 0;
			lastNonZero = binCounts.length;
		}
		long perc;
		for (int i = firstNonZero; i < lastNonZero; i++) {
			maxNS = maxForBin(i);
			perc = 0;
			if (sum > 0) {
				perc = (100 * binCounts[i]) / sum;
			}
			// The last bin prints its bound of Long.MAX_VALUE through the label maker, for example
			// as infinity with NANOS_LABELS.
			pw.print("   (" + perc + "%) " + binCounts[i] + " <= " + labelMaker.label(maxNS));
			if (i + 1 < lastNonZero) {
				pw.println();
			}
		}
		pw.flush();
		return sw.toString();
	}
	
	public static String unixDurationMS(long durationMS) {
		return unixDurationNS(durationMS * 1_000_000L);
	}

	private static final TimeUnit[] UNIX_TIME_UNITS_IN_ORDER = new TimeUnit[] { TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS, TimeUnit.MILLISECONDS };
	private static final String[] UNIX_TIME_UNITS_LABELS = new String[] { "d", "h", "m", "s", "ms" };
	
	/**
	 * Peels off whole days, hours, minutes, seconds and milliseconds in turn and drops
	 * sub-millisecond remainders. Leading zero units are skipped, but every unit after the first
	 * non-zero one is printed. For example, 3,661,000 ms gives 1h1m1s0ms, and anything under 1 ms
	 * gives an empty string.
	 */
	public static String unixDurationNS(long durationNS) {
		long duration = durationNS;
		final StringBuilder sb = new StringBuilder();
		TimeUnit u;
		long t;
		boolean dirty = false;
		for(int i = 0; i < UNIX_TIME_UNITS_IN_ORDER.length;i++) {
			u = UNIX_TIME_UNITS_IN_ORDER[i];
			t = u.convert(duration, TimeUnit.NANOSECONDS);
			duration -= TimeUnit.NANOSECONDS.convert(t, u);
			if(t > 0 || dirty) {
				dirty = true;
				sb.append(t).append(UNIX_TIME_UNITS_LABELS[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Counter abstraction for the bins and the total; atomicBased supplies an AtomicLong-backed
	 * implementation.
	 */
	static interface Counter {
		void reset();

		long longValue();

		void add(long val);

		void increment();
	}
}
