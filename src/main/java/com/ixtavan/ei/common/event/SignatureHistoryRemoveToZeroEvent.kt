/*
 * An empty class with an explicit no-argument constructor and no fields.
 */
package com.ixtavan.ei.common.event

class SignatureHistoryRemoveToZeroEvent()
