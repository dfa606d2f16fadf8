/*
 * Base for a manager of one persisted BaseModel type. The model is loaded from the IStorage on
 * first access to model and then kept for the manager's lifetime. Both context and application
 * read AppConfig.application.
 */
package com.ixtavan.ei.library.storage

import android.app.Application
import android.content.Context
import com.ixtavan.ei.library.config.AppConfig

abstract class BaseModelManager<T : BaseModel> @JvmOverloads constructor(private val modelClass: Class<T>, private val cacher: IStorage = PreferencesStorage.INSTANCE) {

    val context: Context
        get() = AppConfig.application

    protected val application: Application
        get() = AppConfig.application

    protected val model: T by lazy { storage.load(modelClass) }

    fun initialize() {

    }

    val storage : IStorage
        get() = cacher

}
