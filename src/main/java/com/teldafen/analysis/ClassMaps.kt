/*
 * Container whose list of ClassMapNode groups is fixed by reference but mutable in content.
 */
package com.teldafen.analysis

import java.util.ArrayList

class ClassMaps {
    val classMapNodes: MutableList<ClassMapNode> = ArrayList()
}
