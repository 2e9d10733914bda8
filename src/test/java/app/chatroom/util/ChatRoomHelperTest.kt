/*
 * Checks how ChatRoomHelper maps raw server numbers, which may be null or unknown, onto room
 * types, mic settings and resource icons, and how it shortens counts. Robolectric supplies the
 * resources, so room type text is read from real strings.
 */
package app.chatroom.util

import org.robolectric.RuntimeEnvironment
import app.alsavik.call.R
import com.alsavik.app.chatroom.MicPermission
import com.alsavik.app.chatroom.MicType
import com.alsavik.app.chatroom.RoomType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRoomHelperTest {
    @Test
    fun mappingsFallBackForUnknownValues() {
        assertEquals(RoomType.Music, ChatRoomHelper.toRoomType(2))
        // An unknown room type code falls back to Chat.
        assertEquals(RoomType.Chat, ChatRoomHelper.toRoomType(42))
        assertEquals("Love", ChatRoomHelper.toRoomType(3).getText(RuntimeEnvironment.getApplication()))
        assertEquals(MicPermission.Everyone, ChatRoomHelper.toMicPermission(7))
        // A missing mic type gives Number8.
        assertEquals(MicType.Number8, ChatRoomHelper.toMicType(null))
        // Any non-null price, whether 50 or 10, counts as a paid mic; null does not.
        assertEquals(listOf(true, true, false), listOf(50, 10, null).map { ChatRoomHelper.isPaidMic(it) })
    }

    @Test
    fun iconsByLevelRoleAndRoomType() {
        assertEquals(listOf(R.mipmap.ei, R.mipmap.eg, R.mipmap.eh), listOf(100, 50, null).map { ChatRoomHelper.getMicIcon(it) })
        assertEquals(listOf(R.drawable.vz, R.drawable.ws), listOf(1, null).map { ChatRoomHelper.getRoomTypeIcon(it) })
        // Levels 4 and 5 get different icons, so a boundary lies between them.
        assertEquals(listOf(R.mipmap.g, R.mipmap.h, R.mipmap.j), listOf(4, 5, 15).map { ChatRoomHelper.getLevelIcon(it) })
        assertEquals(listOf(R.mipmap.a4, R.mipmap.a9, R.mipmap.a8), listOf(4, 5, 60).map { ChatRoomHelper.getLevelBadge(it) })
        assertEquals(listOf(R.mipmap.dy, R.mipmap.e1), listOf(-1, 15).map { ChatRoomHelper.getRankIcon(it) })
        assertEquals(listOf(R.mipmap.role_owner, R.mipmap.role_manager, R.mipmap.role_member), listOf(100, 50, null).map { ChatRoomHelper.getRoleIcon(it) })
    }

    @Test
    fun formatCountShortensThousands() {
        // A null count prints as "0", and counts under 1000, negatives included, print unchanged.
        // 1000 drops the ".0" to give "1K". 999999 rounds to "1000K" rather than moving up a unit.
        assertEquals(listOf("0", "768", "-5", "1.1K", "1K", "1000K"), listOf(null, 768, -5, 1100, 1000, 999999).map { ChatRoomHelper.formatCount(it) })
    }
}
