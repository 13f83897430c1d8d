/*
 * Holds one constant, ZPL, whose value is the string "1".
 */
package com.dalrevio.mobile.epod.helper

class Customer {

    companion object {
        const val ZPL   = "1"
    }
}
