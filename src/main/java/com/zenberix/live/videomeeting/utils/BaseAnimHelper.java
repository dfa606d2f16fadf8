/*
 * Empty package-private abstract class that LPAnimHelper extends; it adds no members.
 */
package com.zenberix.live.videomeeting.utils;

abstract class BaseAnimHelper {
}
