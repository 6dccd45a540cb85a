/*
 * Mutable record of four strings; data-class equality and hashing compare all four fields.
 */
package com.teldafen.analysisi_processor

data class InfoBean(var title: String, var className: String, var moduleName: String, var description: String)
