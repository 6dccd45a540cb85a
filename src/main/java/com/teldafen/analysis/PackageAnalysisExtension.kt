/*
 * Gradle extension type whose isIncremental flag defaults to false.
 */
package com.teldafen.analysis

open class PackageAnalysisExtension(val isIncremental: Boolean = false)
