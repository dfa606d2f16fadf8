package com.ixtavan.ei.library.http.exception

import java.io.IOException

/** The request was not sent because the device is offline. */
class NoNetworkException(message: String?) : IOException(message)
