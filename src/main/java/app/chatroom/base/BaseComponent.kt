/*
 * Empty abstract class that declares no members, so subclasses inherit nothing from it.
 */
package app.chatroom.base

abstract class BaseComponent {

}
