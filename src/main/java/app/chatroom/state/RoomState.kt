/*
 * Mutable room state holder; every field starts zero, false or empty, except title, which is null.
 */
package app.chatroom.state

class RoomState {
    var timestamp: Long = 0
    var title: String? = null;
    var enabled: Boolean = false;
    var label: String = ""
    var subtitle: String = ""
    var content: String = ""
    var extra: String = ""

}
