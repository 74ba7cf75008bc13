package com.bralevo.middle.chat

/** The licensee's chat (licensee_settings.chat). */
interface Chat
