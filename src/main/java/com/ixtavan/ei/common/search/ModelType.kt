/*
 * Interface for objects that report an integer model type code.
 */
package com.ixtavan.ei.common.search

interface ModelType {
    fun getModelType(): Int
}
