/*
 * One condition string plus how, where and against which name to match it.
 */
package com.teldafen.analysis_annotation

annotation class FileDescription(
    val condition: String,
    val matchType: MatchType,
    val scopeType: ScopeType,
    val fileType: FileType
)
