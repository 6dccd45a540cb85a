/*
 * One file description with enum values stored as ints; without arguments it gives an empty
 * condition and -1 values.
 */
package com.teldafen.analysisi_processor

 data class FileDescriptionBean(val condition: String = "",
                                        val matchType: Int = -1,
                                        val scopeType: Int = -1,
                                        val fileType: Int = -1)
