/*
 * Empty class with no state or behaviour of its own.
 */
package app.chatroom.base

class HelperComponent {

}
