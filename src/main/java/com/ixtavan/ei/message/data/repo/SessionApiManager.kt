/*
 * Declares SessionApiManager, a class with no fields, methods or constructor parameters.
 */
package com.ixtavan.ei.message.data.repo

class SessionApiManager {
}
