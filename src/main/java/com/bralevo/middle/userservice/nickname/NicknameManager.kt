package com.bralevo.middle.userservice.nickname

/** The player's nickname. */
interface NicknameManager
