/*
 * Scan state of one box: its barcode and whether scanned.
 */
package th.co.dalrevio.pascaltracking.model

data class ScanQR(var barcode: String = "", var isScan: Boolean = false)
