/*
 * Empty class with no fields, methods or constructors declared.
 */
package app.chatroom.base

class UtilComponent {

}
