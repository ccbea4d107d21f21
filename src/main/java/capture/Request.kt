/*
 * Request carries no data; RequestProcessor is a single-method handler for one.
 */
package capture

class Request

fun interface RequestProcessor {
    fun process(request: Request)
}
