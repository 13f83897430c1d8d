/*
 * Holds the job table name, which two JobData queries write out literally instead.
 */
package com.dalrevio.mobile.epod.database.job

object Table {
    const val JOB = "job"
}
