package com.bralevo.middle.network

/**
 * A media item the lobby fetches from the address its configuration names, with the file it is
 * kept in.
 */
enum class RequestType(val fileName: String) {
    /** The video shown while the lobby starts: licensee settings' splash_video_url. */
    SPLASH_VIDEO("splash_video.mp4")
}
