/*
 * One class-matching config with its descriptions, serialized to class_math.json.
 */
package com.teldafen.analysisi_processor

data class ClassMathConfigBean(val name: String,
                               val description: String,
                               val data: MutableList<FileDescriptionBean>)
