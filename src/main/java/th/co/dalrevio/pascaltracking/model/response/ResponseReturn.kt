/*
 * Open base holding a numeric return code and description, which default to 0 and an empty string.
 */
package th.co.dalrevio.pascaltracking.model.response

open class ResponseReturn {
    var return_code: Int = 0
    val return_description: String = ""
}
