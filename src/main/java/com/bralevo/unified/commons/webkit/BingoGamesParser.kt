/*
 * Rewrites and parses local bingo game URLs and JSON path names. The game segment after the local
 * base URL drives convertUrlForBingoGames, which strips that segment's -sa suffix. addGameVersion
 * inserts a version segment after the host, and the pathName helpers take the third
 * slash-separated piece.
 */
package com.bralevo.unified.commons.webkit

import org.json.JSONObject

class BingoGamesParser {
    companion object {
        const val BASE_URL_BINGO_LOCALHOST_WITH_VERSION = "https://localhost:8080/{VERSION}/game/"
        const val BASE_URL_BINGO_LOCALHOST = "https://localhost:8080/game/"
        const val BASE_URL_BINGO_LOCALHOST_SIZE = BASE_URL_BINGO_LOCALHOST.length
        const val PATH_NAME = "pathName"
        const val PATH_DELIMITER = "/"
        const val SA_FOLDER_NAME = "-sa"
        const val VERSION_PLACEHOLDER = "{VERSION}"
        const val DEFAULT_DELIMITER_BINGO_EVENT = ";"

        // Returns the first path segment after the local bingo base URL
        fun getGameNameByUrl(url: String): String {
            val urlStartsFromIndex = url.indexOf(BASE_URL_BINGO_LOCALHOST)
            val urlWithCorrectStart =
                url.substring(urlStartsFromIndex + BASE_URL_BINGO_LOCALHOST_SIZE)
            return urlWithCorrectStart.split(PATH_DELIMITER)[0]
        }

        fun getBingoNameFromPathNameWithSA(pathApi: JSONObject?): String {
            if (pathApi != null) {
                val pathName = pathApi.getString(PATH_NAME)
                // A pathName like /games/name-sa/x splits into empty, games, name-sa and x, so
                // index 2 is name-sa, and removing the first -sa gives name.
                return pathName.split(PATH_DELIMITER)[2].replaceFirst(SA_FOLDER_NAME, "")
            }
            return ""
        }

        fun getBingoNameFromPathNameWithoutSA(pathApi: JSONObject?): String {
            if (pathApi != null) {
                val pathName = pathApi.getString(PATH_NAME)
                return pathName.split(PATH_DELIMITER)[2]
            }
            return ""
        }

        fun convertUrlForBingoGames(url: String): String {
            // For example, .../game/abc-sa/x gives gameName abc, and then the first abc-sa is
            // replaced by abc.
            val gameName = getGameNameByUrl(url).replace(SA_FOLDER_NAME, "")
            val gameNameWithSA = gameName + SA_FOLDER_NAME
            return url.replaceFirst(gameNameWithSA, gameName)
        }

        fun addGameVersion(url: String, versionNumber: String): String {
            // Rewriting is skipped when the version is empty or the versioned base URL is already
            // present, so repeated calls do not nest versions.
            return if (versionNumber.isNotEmpty() && !url.contains(BASE_URL_BINGO_LOCALHOST_WITH_VERSION.replace(VERSION_PLACEHOLDER, versionNumber))) {
                url.replace(BASE_URL_BINGO_LOCALHOST,
                    BASE_URL_BINGO_LOCALHOST_WITH_VERSION.replace(VERSION_PLACEHOLDER, versionNumber))
            } else {
                url
            }
        }
    }
}
