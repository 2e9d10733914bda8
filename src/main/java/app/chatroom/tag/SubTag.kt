/*
 * Marker interface that extends Tag and adds no members.
 */
package app.chatroom.tag

interface SubTag : Tag {
}
