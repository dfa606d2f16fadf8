/*
 * Declares SessionDraftEvent, a class that holds no data and defines no behavior.
 */
package com.ixtavan.ei.message.session

class SessionDraftEvent {
}
