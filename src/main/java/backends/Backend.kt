/*
 * Marker interface for transport backends, kept by name in Scheduler's registry.
 */
package backends

interface Backend
