/*
 * Open, empty class that subclasses may extend, though it adds nothing.
 */
package app.chatroom.misc

open class Placeholder {
}
