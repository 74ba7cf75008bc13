package com.bralevo.middle.userservice

/** Nothing more is done after login. */
object None : AfterLoginAction
