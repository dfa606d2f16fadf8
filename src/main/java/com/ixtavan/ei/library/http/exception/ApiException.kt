package com.ixtavan.ei.library.http.exception

/** A refusal from the backend: the envelope's code was not success. */
class ApiException(val code: Int, val msg: String?) : RuntimeException(msg)
