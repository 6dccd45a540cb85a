package com.teldafen.analysis_annotation

/**
 * 业务说明，写入 <AnalysisModuleName>.json
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class AnalysisBusiness(val title: String, val description: String)
