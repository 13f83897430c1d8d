/*
 * Builds two image directory paths under external storage and moves files into the second one.
 */
package com.dalrevio.mobile.epod.helper

import android.os.Environment
import java.io.File
import java.io.IOException

class FileUtils {

    companion object {
        val IMAGE_DIRECTORY = "${Environment.getExternalStorageDirectory()}/Android/data/com.dalrevio.mobile.epod/Image/"
        /**
         * Declared var, so it can be reassigned at run time, and moveFile reads its current value
         * on each call.
         */
        var IMAGE_MOVE_DIRECTORY = "${Environment.getExternalStorageDirectory()}/IEL/Image/"

        // Copies the file into IMAGE_MOVE_DIRECTORY, deletes the original and returns the new path
        @Throws(IOException::class)
        fun moveFile(fileName: String): String {
            val directory = File(IMAGE_MOVE_DIRECTORY)
            val destPath = IMAGE_MOVE_DIRECTORY + File(fileName).name
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // copyTo does not overwrite: if a file with the same name already exists there it
            // throws, and the original is neither deleted nor its new path returned.
            File(fileName).copyTo(File(destPath))
            File(fileName).delete()
            return destPath
        }
    }
}
