package com.bralevo.unified.commons

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Asks an SNTP server (RFC 4330) for the current time.
 */
class SntpClientWrapper {

    /**
     * The server's time in milliseconds since 1970, or null when the server does not answer in time. Blocks the
     * calling thread.
     */
    fun requestTime(host: String, timeoutMillis: Int = 3000): Long? = try {
        DatagramSocket().use { socket ->
            socket.soTimeout = timeoutMillis
            val request = ByteArray(PACKET_SIZE).apply { this[0] = CLIENT_MODE_VERSION_3 }
            socket.send(DatagramPacket(request, request.size, InetAddress.getByName(host), NTP_PORT))
            val response = DatagramPacket(ByteArray(PACKET_SIZE), PACKET_SIZE)
            socket.receive(response)
            val seconds = readUnsigned32(response.data, TRANSMIT_TIME_OFFSET)
            val fraction = readUnsigned32(response.data, TRANSMIT_TIME_OFFSET + 4)
            (seconds - SECONDS_FROM_1900_TO_1970) * 1000 + fraction * 1000 / (1L shl 32)
        }
    } catch (e: Exception) {
        null
    }

    private fun readUnsigned32(buffer: ByteArray, offset: Int): Long =
        (0 until 4).fold(0L) { value, i -> (value shl 8) or (buffer[offset + i].toLong() and 0xFF) }

    private companion object {
        const val PACKET_SIZE = 48
        const val NTP_PORT = 123
        const val CLIENT_MODE_VERSION_3: Byte = 0x1B
        const val TRANSMIT_TIME_OFFSET = 40
        const val SECONDS_FROM_1900_TO_1970 = 2208988800L
    }
}
