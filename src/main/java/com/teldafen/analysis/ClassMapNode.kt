/*
 * Mutable holder grouping ClassNode entries under a model name, with a size and scopes.
 */
package com.teldafen.analysis

import java.util.ArrayList

class ClassMapNode {
    var modelName: String = ""
    var classNodeList: MutableList<ClassNode> = ArrayList()
    var size: Long = 0
    var scopes: String = ""
}
