package com.bralevo.middle.userservice.login

/** PAS logged the player in with messages to show first; login resumes after them. */
class PasMessagesException(val messages: List<String>) : Exception(messages.joinToString("\n"))
