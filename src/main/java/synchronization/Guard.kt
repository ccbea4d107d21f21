/*
 * Marker interface with no members; SerialQueue implements it.
 */
package synchronization

interface Guard
