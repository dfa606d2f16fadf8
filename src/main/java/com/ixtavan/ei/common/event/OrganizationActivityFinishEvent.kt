/*
 * A marker class with no fields, so only its type carries meaning.
 */
package com.ixtavan.ei.common.event

class OrganizationActivityFinishEvent
