/*
 * Implements IStorage on the "message_point" SharedPreferences, with each model kept as Gson JSON.
 * The key is the class name, "_", then customKeyFlag, so class a.B with the flag "t1" is stored
 * under "a.B_t1". The flag is state shared through the single INSTANCE, so it must be set for the
 * team before load, save, clear or exists is called.
 */
package com.ixtavan.ei.message.session

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.storage.BaseModel
import com.ixtavan.ei.library.storage.IStorage

/**
 * Keeps the message-point models per team: each model class is stored under its name plus the
 * team set by [setCustomKeyFlag] last.
 */
class PointPerencesStorage private constructor() : IStorage {

    private val gson = Gson()
    private var customKeyFlag: String = ""

    /**
     * Looked up from the application on each access instead of being cached.
     */
    private val prefs: SharedPreferences
        get() = AppConfig.application.getSharedPreferences("message_point", Context.MODE_PRIVATE)

    fun setCustomKeyFlag(flag: String) {
        customKeyFlag = flag
    }

    private fun key(c: Class<*>) = c.name + "_" + customKeyFlag

    /**
     * Fills an existing model in place. The stored copy is decoded, then every non-static field
     * declared from the model's class up to BaseModel is copied across. If nothing is stored, only
     * storage is set and the other fields keep their values.
     */
    override fun <T : BaseModel> load(model: T) {
        model.storage = this
        val loaded = prefs.getString(key(model.javaClass), null)?.let { gson.fromJson(it, model.javaClass) } ?: return
        var c: Class<*>? = model.javaClass
        // Stops before BaseModel, so BaseModel's own fields, including the storage just set, are
        // not overwritten.
        while (c != null && c != BaseModel::class.java) {
            for (f in c.declaredFields) {
                if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
                f.isAccessible = true
                f.set(model, f.get(loaded))
            }
            c = c.superclass
        }
    }

    override fun <T : BaseModel> load(c: Class<T>): T {
        // If nothing is stored, a new instance is built through the no-argument constructor, so
        // each model class needs one.
        val model = prefs.getString(key(c), null)?.let { gson.fromJson(it, c) } ?: c.newInstance()
        model.storage = this
        return model
    }

    override fun <T : BaseModel> save(model: T) {
        model.storage = this
        // apply writes to disk asynchronously; the in-memory prefs see the value at once.
        prefs.edit().putString(key(model.javaClass), gson.toJson(model)).apply()
    }

    /**
     * clear and exists use the current flag, so they act only on the team that is set at that
     * moment.
     */
    override fun <T : BaseModel> clear(clazz: Class<T>) {
        prefs.edit().remove(key(clazz)).apply()
    }

    override fun <T : BaseModel> exists(clazz: Class<T>): Boolean = prefs.contains(key(clazz))

    companion object {
        @JvmField
        val INSTANCE = PointPerencesStorage()
    }
}
