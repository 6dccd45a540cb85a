/*
 * Three input scopes a condition can be limited to, coded 0 to 2.
 */
package com.teldafen.analysis_annotation

/**
 * PackageAnalysisTransform 处理的范围
 */
enum class ScopeType(val value: Int) {
    PROJECT(0),
    EXTERNAL_LIBRARIES(1),
    SUB_PROJECTS(2)
}
