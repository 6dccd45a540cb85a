package com.teldafen.analysis_annotation

/**
 * 自定义的类匹配规则，写入 class_math.json
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class AnalysisClassConfigs(val value: Array<FileConfig>)
