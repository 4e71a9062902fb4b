/*
 * Holds a fixed notice that the escrow section is only a demonstration.
 */
package com.welrivel.app.data

object EscrowCopy {
    const val NOT_LIVE =
        "Escrow is not live — that section is a demonstration of how it would work."
}
