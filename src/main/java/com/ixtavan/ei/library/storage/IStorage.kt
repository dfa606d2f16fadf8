/*
 * Contract for storing BaseModel instances; clear, exists and one load overload identify a model
 * only by its class.
 */
package com.ixtavan.ei.library.storage

interface IStorage {

    fun <T : BaseModel> load(model: T)

    fun <T : BaseModel> load(c: Class<T>): T

    fun <T : BaseModel> save(model: T)

    fun  <T : BaseModel> clear(clazz: Class<T>)

    fun  <T : BaseModel> exists(clazz: Class<T>): Boolean
}
