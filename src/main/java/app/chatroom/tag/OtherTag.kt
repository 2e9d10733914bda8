/*
 * Marker interface that extends Tag directly and adds no members.
 */
package app.chatroom.tag

interface OtherTag : Tag {
}
