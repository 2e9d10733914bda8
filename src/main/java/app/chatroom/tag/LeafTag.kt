/*
 * Marker interface that narrows SubTag further and adds no members.
 */
package app.chatroom.tag

interface LeafTag : SubTag {
}
