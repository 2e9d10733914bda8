/*
 * Turns raw integer codes from room and mic data into enum values, resource ids and short display
 * strings. The enum lookups scan values() in a straight line and return a fixed default when
 * nothing matches, so they never throw. The icon pickers either switch on exact codes or test
 * thresholds in rising order, so the order of the branches sets which band a value falls into.
 */
package app.chatroom.util

import app.alsavik.call.R

import com.alsavik.app.chatroom.MicPermission
import com.alsavik.app.chatroom.MicType
import com.alsavik.app.chatroom.RoomType
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity

import java.text.DecimalFormat

object ChatRoomHelper {
    /**
     * The first entry whose value equals level wins; an unknown level becomes Everyone instead of
     * an error.
     */
    fun toMicPermission(level: Int): MicPermission {
        val items = MicPermission.values();
        for (v in items) {
            if (v.value == level) {
                return v
            }
        }
        return MicPermission.Everyone
    }

    /**
     * An unmatched type falls back to Chat, the same default that getRoomTypeIcon uses.
     */
    fun toRoomType(type: Int): RoomType {
        val items = RoomType.values();
        for (v in items) {
            if (v.value == type) {
                return v
            }
        }
        return RoomType.Chat
    }

    /**
     * A missing mic counts as allowed. Otherwise only getAllowTake() returning exactly true allows
     * it, so a null flag counts as not allowed.
     */
    fun isMicAllowed(mic: ChatRoomMicQueueEntity?): Boolean {
        return if (mic == null) {
            true;
        } else {
            mic.getAllowTake() == true;
        }
    }

    fun isPaidMic(level: Int?): Boolean {
        // This is true for 50 (through isSecondMic) or 10. A null level is false, because
        // comparing null with == gives false.
        return isSecondMic(level) || level == 10;
    }

    fun isSecondMic(level: Int?): Boolean {
        return level == 50;
    }

    fun isTopMic(level: Int?): Boolean {
        return level == 100;
    }

    fun toMicType(level: Int?): MicType {
        val items = MicType.values();
        for (v in items) {
            // A null level can never match, so null and any unknown level both return Number8.
            if (level != null && v.value == level) {
                return v;
            }
        }
        return MicType.Number8
    }

    fun getMicIcon(level: Int?): Int {
        // The codes 100 and 50 get their own icons; every other value, null included, shares the
        // third.
        return when (level) {
            100 -> R.mipmap.ei
            50 -> R.mipmap.eg
            else -> R.mipmap.eh
        }
    }

    /**
     * The room role's badge, on the helper's level scale: 100 the owner, 50 a manager, any other
     * role (null included) a member.
     */
    fun getRoleIcon(role: Int?): Int {
        return when (role) {
            100 -> R.mipmap.role_owner
            50 -> R.mipmap.role_manager
            else -> R.mipmap.role_member
        }
    }

    fun getRoomTypeIcon(roomType: Int?): Int {

        return when (roomType) {
            // RoomType values serve as the branch constants. A null or unknown type gets the same
            // icon as Chat.
            RoomType.Chat.value -> R.drawable.ws;// 房间图标
            RoomType.Sing.value -> R.drawable.vz;// K歌
            RoomType.Music.value -> R.drawable.vd;// 音乐
            RoomType.Love.value -> R.drawable.wq;
            else -> R.drawable.ws;
        }
    }

    fun getLevelIcon(level: Int): Int {
        // Each test only runs after the lower ones fail, so each branch covers a band of five. For
        // example, 7 fails < 5 and passes < 10, giving h. A negative level gets g, and 15 or more
        // all get j.
        return if(level < 5){
            R.mipmap.g
        }else if (level < 10) {
            R.mipmap.h
        } else if (level < 15) {
            R.mipmap.i
        } else {
            R.mipmap.j
        }
    }

    fun getLevelBadge(userLevel: Int): Int {

        // These are bands of five up to 60. For example, 23 fails every test below < 25 and gets
        // ab. Any level of 60 or more gets a8.
        return if (userLevel < 5) {
            R.mipmap.a4;
        } else if (userLevel < 10) {
            R.mipmap.a9;
        } else if (userLevel < 15) {
            R.mipmap.a_;
        } else if (userLevel < 20) {
            R.mipmap.aa;
        } else if (userLevel < 25) {
            R.mipmap.ab;
        } else if (userLevel < 30) {
            R.mipmap.ac;
        } else if (userLevel < 35) {
            R.mipmap.ad;
        } else if (userLevel < 40) {
            R.mipmap.ae;
        } else if (userLevel < 45) {
            R.mipmap.af;
        } else if (userLevel < 50) {
            R.mipmap.a5;
        } else if (userLevel < 55) {
            R.mipmap.a6;
        } else if (userLevel < 60) {
            R.mipmap.a7;
        } else {
            R.mipmap.a8;
        }
    }

    /**
     * 768 保持为 768，1100 变成 1.1K
     */
    fun formatCount(count: Int?): String {

        if (count == null) {
            return "0";
        }

        val value = count.toDouble()
        // Counts under 1000 print unchanged, negative counts included.
        if (value < 1000) {
            return count.toString();
        }

        try {
            // "0.#" keeps at most one decimal and drops a zero fraction: 1100 gives 1.1K, 2000
            // gives 2K, and 1234 gives 1.2K.
            val format = DecimalFormat("0.#");
            return format.format(value / 1000) + "K";
        } catch (e: Exception) {
            return "0";
        }
    }

    fun getRankIcon(rank: Int): Int {
        // The same banding by fives applies: a rank of 12 fails < 10 and passes < 15, giving e0.
        return when {
            rank < 5 -> R.mipmap.dy
            rank < 10 -> R.mipmap.dz
            rank < 15 -> R.mipmap.e0
            else -> R.mipmap.e1
        }
    }


}
