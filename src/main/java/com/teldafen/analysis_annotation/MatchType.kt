/*
 * Comparison modes for a condition string, each with a numeric code from 0 to 2.
 */
package com.teldafen.analysis_annotation

enum class MatchType(val value: Int) {
    EQUALS(0),
    CONTAINS(1),
    REGEX(2)
}
