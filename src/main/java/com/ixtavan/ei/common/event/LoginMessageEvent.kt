/*
 * Carries a single read-only flag telling whether login succeeded.
 */
package com.ixtavan.ei.common.event

class LoginMessageEvent(val isSuccess: Boolean)
