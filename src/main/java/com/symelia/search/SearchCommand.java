/*
 * Lists the operations a search index can be told to apply.
 */
package com.symelia.search;

public enum SearchCommand {
  PUT, REMOVE, CLEAR, REMOVE_IF_VALUE_EQUAL, PUT_IF_ABSENT, REPLACE
}
