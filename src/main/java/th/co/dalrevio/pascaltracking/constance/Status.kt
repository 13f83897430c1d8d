/*
 * Groups numeric status constants; SUCCESS is 1.
 */
package th.co.dalrevio.pascaltracking.constance

class Status {
    companion object {
        const val SUCCESS = 1
    }
}
