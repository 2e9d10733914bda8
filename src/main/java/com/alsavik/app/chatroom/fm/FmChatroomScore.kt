/*
 * Keeps the period in the fragment arguments, so it survives re-creation, and params rebuilds it
 * from there.
 */
package com.alsavik.app.chatroom.fm

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.alsavik.call.R
import com.alsavik.app.chatroom.entity.ChatroomScoreFmParams

/** One period's page (day, week or month) of the room score dialog. */
class FmChatroomScore : Fragment(R.layout.empty_no_list) {
    /**
     * Builds a new object on every read. requireArguments throws when no arguments were set, as
     * happens when the fragment is made without newInstance.
     */
    val params: ChatroomScoreFmParams
        get() = ChatroomScoreFmParams(requireArguments().getString(KEY_PERIOD))

    companion object {
        private const val KEY_PERIOD = "period"

        fun newInstance(params: ChatroomScoreFmParams) =
            FmChatroomScore().apply { arguments = bundleOf(KEY_PERIOD to params.period) }
    }
}
