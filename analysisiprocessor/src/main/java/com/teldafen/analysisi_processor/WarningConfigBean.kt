/*
 * Data record for a named warning, with a fileType code and its mutable file description entries.
 */
package com.teldafen.analysisi_processor

data class WarningConfigBean(
    val name :String,
    val description: String,
    val fileType: Int,  //0：文件名 1：包名
    val classDescription: MutableList<FileDescriptionBean>
)
