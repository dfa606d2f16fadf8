package com.ixtavan.ei.library.storage

/**
 * A model kept whole in an [IStorage]: setters call [save] to write it back.
 */
abstract class BaseModel {

    /** The storage this model was loaded from (not itself stored). */
    @Transient
    internal var storage: IStorage? = null

    fun save() {
        (storage ?: PreferencesStorage.INSTANCE).save(this)
    }

    /** Clears the model's data; called by the storage's clear. */
    open fun onClean() {
    }
}
