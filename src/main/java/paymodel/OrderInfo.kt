/*
 * An order known only by its id, as handed to the history callback.
 */
package paymodel

data class OrderInfo(val id: String)
