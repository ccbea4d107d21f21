/*
 * Holds a mutable active flag and a RequestProcessor named delegate.
 */
package pipeline

import capture.RequestProcessor

class Dispatcher(var active: Boolean, val delegate: RequestProcessor)
