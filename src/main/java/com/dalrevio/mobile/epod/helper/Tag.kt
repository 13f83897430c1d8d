/*
 * Each value equals its constant's name, so a tag reads the same in code and at run time.
 */
package com.dalrevio.mobile.epod.helper

class Tag {
    companion object {
        const val HOME = "HOME"
        const val JOB = "JOB"
        const val BILL_LIST = "BILL_LIST"
        const val BILL_BOOKING = "BILL_BOOKING"
        const val SCAN_JOB = "SCAN_JOB"
        const val PASCAL_SCAN = "PASCAL_SCAN"
        const val SETTLEMENT = "SETTLEMENT"
    }
}
