/*
 * Read-only record pairing a name, description and integer file type with FileDescriptionBean
 * entries.
 */
package com.teldafen.analysisi_processor

data class WarningConfigBean(
    val name: String,
    val description: String,
    val fileType: Int,
    val data: List<FileDescriptionBean>
)
