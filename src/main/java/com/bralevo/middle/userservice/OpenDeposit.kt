package com.bralevo.middle.userservice

/** After login, the deposit page is opened. */
object OpenDeposit : AfterLoginAction
