/*
 * Version reply carrying the version string, empty by default.
 */
package com.dalrevio.mobile.epod.api.resposnse

class VersionResponse : ReturnResponse() {
    var version=""
}
