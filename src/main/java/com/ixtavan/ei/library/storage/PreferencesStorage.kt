/*
 * Persists BaseModel objects as Gson JSON in a named SharedPreferences file, keyed by the model's
 * class name, with one entry per class. getInstance keeps one storage per file name, and each load
 * or save binds the model to this storage, which is where its later save() writes.
 */
package com.ixtavan.ei.library.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ixtavan.ei.library.config.AppConfig

/**
 * Keeps each model as JSON in a preferences file of its own name, one entry per model class.
 */
class PreferencesStorage private constructor(private val name: String) : IStorage {

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = AppConfig.application.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Fills the given object in place: the stored JSON is parsed into a fresh instance, then each
     * non-static field from the model's class up to, but not including, BaseModel is copied over.
     * With no entry, the object keeps its values and is only bound.
     */
    override fun <T : BaseModel> load(model: T) {
        val json = prefs.getString(model.javaClass.name, null)
        model.storage = this
        if (json != null) {
            val loaded = gson.fromJson(json, model.javaClass)
            var c: Class<*>? = model.javaClass
            while (c != null && c != BaseModel::class.java) {
                for (f in c.declaredFields) {
                    if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
                    f.isAccessible = true
                    f.set(model, f.get(loaded))
                }
                c = c.superclass
            }
        }
    }

    override fun <T : BaseModel> load(c: Class<T>): T {
        val json = prefs.getString(c.name, null)
        // With no entry, a new instance comes from the class's no-argument constructor.
        val model = json?.let { gson.fromJson(it, c) } ?: c.newInstance()
        model.storage = this
        return model
    }

    override fun <T : BaseModel> save(model: T) {
        model.storage = this
        prefs.edit().putString(model.javaClass.name, gson.toJson(model)).apply()
    }

    override fun <T : BaseModel> clear(clazz: Class<T>) {
        prefs.edit().remove(clazz.name).apply()
    }

    override fun <T : BaseModel> exists(clazz: Class<T>): Boolean = prefs.contains(clazz.name)

    companion object {
        private val storages = HashMap<String, PreferencesStorage>()

        @JvmField
        val INSTANCE: PreferencesStorage = getInstance("ei_models")

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): PreferencesStorage = storages.getOrPut(name) { PreferencesStorage(name) }
    }
}
