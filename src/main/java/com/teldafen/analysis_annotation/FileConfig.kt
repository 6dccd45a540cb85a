package com.teldafen.analysis_annotation

/**
 * 一条规则，fileType 只在 AnalysisWarningConfigs 中读取
 */
annotation class FileConfig(
    val name: String,
    val description: String,
    val fileType: FileType = FileType.FILE_NAME,
    val value: Array<FileDescription>
)
