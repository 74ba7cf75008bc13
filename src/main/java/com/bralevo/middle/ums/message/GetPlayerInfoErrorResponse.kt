package com.bralevo.middle.ums.message

class GetPlayerInfoErrorResponse(
    val errorCode: Int = 0,
    val message: String? = null
) {
    override fun toString(): String = "$errorCode $message"
}
