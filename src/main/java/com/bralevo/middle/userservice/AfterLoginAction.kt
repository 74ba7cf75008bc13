package com.bralevo.middle.userservice

/** What the app does once the login it asked for has succeeded. */
interface AfterLoginAction
