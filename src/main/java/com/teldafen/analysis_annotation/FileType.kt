/*
 * Kinds of name a condition is tested against; value is its numeric code.
 */
package com.teldafen.analysis_annotation

enum class FileType(val value: Int) {
    FILE_NAME(0),
    PACKAGE_NAME(1)
}
