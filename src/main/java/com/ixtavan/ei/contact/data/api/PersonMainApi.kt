/*
 * Declares an empty class with no members or behavior.
 */
package com.ixtavan.ei.contact.data.api

class PersonMainApi
