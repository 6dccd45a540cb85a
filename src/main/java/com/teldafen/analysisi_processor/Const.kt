/*
 * Option keys naming the output directory and the module name.
 */
package com.teldafen.analysisi_processor

object Const {

    const val KEY_DOC_DIR = "AnalysisDocDir"
    const val KEY_MODULE_NAME = "AnalysisModuleName"
}
