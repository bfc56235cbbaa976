package org.quarorio.license;

/**
 * Editions, smallest first, and the capabilities each product edition grants. A larger edition
 * holds at least what a smaller one of the same product holds.
 */
public interface LicenseConstants {
  String[] EDITIONS = { "DX", "EX", "FX" };

  String[] CAPABILITIES_QUARTZ_DX = { "Scheduler" };
  String[] CAPABILITIES_QUARTZ_EX = { "Scheduler", "Clustering" };
  String[] CAPABILITIES_QUARTZ_FX = { "Scheduler", "Clustering", "Off-heap" };
  String[] CAPABILITIES_SESSIONS_DX = { "Sessions" };
  String[] CAPABILITIES_SESSIONS_EX = { "Sessions", "Clustering" };
  String[] CAPABILITIES_SESSIONS_FX = { "Sessions", "Clustering", "Off-heap" };
  String[] CAPABILITIES_BIGMEMORYGO_DX = { "Off-heap", "Search", "Restartable store" };
  String[] CAPABILITIES_BIGMEMORYMAX_EX = { "Off-heap", "Search", "Clustering" };
  String[] CAPABILITIES_BIGMEMORYMAX_FX = { "Off-heap", "Search", "Clustering", "Restartable store" };
  String[] CAPABILITIES_ENTERPRISE_SUITE_EX = { "Off-heap", "Search", "Clustering", "Scheduler", "Sessions" };
  String[] CAPABILITIES_ENTERPRISE_SUITE_FX = { "Off-heap", "Search", "Clustering", "Scheduler", "Sessions", "Restartable store" };
  String[] CAPABILITIES_TERRACOTTA_EHCACHE_EX = { "Search", "Clustering" };
  String[] CAPABILITIES_TERRACOTTA_EHCACHE_FX = { "Search", "Clustering", "Off-heap", "Restartable store" };
}
