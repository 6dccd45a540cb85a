package com.teldafen.analysis_annotation

/**
 * 自定义的规则，写入 warning_math.json
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class AnalysisWarningConfigs(val value: Array<FileConfig>)
