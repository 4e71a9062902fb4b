package com.welrivel.app.data

import java.io.IOException

/**
 * Thrown when a response body exceeds the size cap.
 */
class ResponseTooLargeException(
    message: String = "Response exceeded the 2 MiB cap.",
) : IOException(message)
