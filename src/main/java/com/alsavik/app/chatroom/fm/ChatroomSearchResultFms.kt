package com.alsavik.app.chatroom.fm

import androidx.fragment.app.Fragment
import app.alsavik.call.R

/** The search's user results; nothing here gives it a query, so it shows the empty list. */
class ChatroomSearchResultUserFm : Fragment(R.layout.empty_no_list)

/** The search's room results; nothing here gives it a query, so it shows the empty list. */
class ChatroomSearchResultRoomFm : Fragment(R.layout.empty_no_list)
