/*
 * Holds two integer type constants, 1 and 2, in a singleton object.
 */
package com.dalrevio.mobile.epod.constance

object Type {

    const val E_POD = 1 // ePOD
    const val DRIVER_PRO = 2 // DriverPro

}
