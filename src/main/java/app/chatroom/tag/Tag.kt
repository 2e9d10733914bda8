/*
 * Root marker interface of the tag hierarchy; it declares no members.
 */
package app.chatroom.tag

interface Tag {
}
