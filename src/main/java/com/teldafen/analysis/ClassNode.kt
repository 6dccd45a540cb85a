/*
 * Mutable record pairing a class name with a size; both default to empty or zero.
 */
package com.teldafen.analysis

class ClassNode {
    var className: String = ""
    var size: Long = 0
}
