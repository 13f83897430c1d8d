/*
 * Builds each service address at compile time by appending an endpoint path to one shared base.
 */
package th.co.dalrevio.pascaltracking.api

class URL {
    companion object {
        const val END_POINT_API = "https://mobile.tracking.example/"

        /**
         * Private, so only the endpoint constants expose it.
         */
        private const val PASCAL_TRACKING_API = END_POINT_API + "demo/pascal_tracking/"

        const val GETBILL = PASCAL_TRACKING_API + "Bill/GetBill"
        const val TRUCKMANIFEST_GETBILL = PASCAL_TRACKING_API + "Truckmanifest/GetBill"
        const val TRACK_RECEIVE = PASCAL_TRACKING_API + "Track/Receive"
    }
}
