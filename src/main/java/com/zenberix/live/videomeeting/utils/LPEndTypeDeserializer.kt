/*
 * Converts UserRole to and from JSON as a bare integer, writing its type value and reading it back
 * through UserRole.from, so one registered object covers both directions.
 */
package com.zenberix.live.videomeeting.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenberix.live.videomeeting.model.UserRole
import java.lang.reflect.Type

class LPEndTypeDeserializer : JsonDeserializer<UserRole>, JsonSerializer<UserRole> {
    override fun serialize(state: UserRole, arg1: Type, arg2: JsonSerializationContext): JsonElement {
        return JsonPrimitive(state.type)
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): UserRole {
        // Any exception from asInt, such as for a non-numeric element, is not caught here and
        // reaches Gson's caller.
        return UserRole.from(json.asInt)
    }

}
