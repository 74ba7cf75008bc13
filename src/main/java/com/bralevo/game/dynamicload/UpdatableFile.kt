package com.bralevo.game.dynamicload

import java.io.File

/**
 * A file of a game package: where it is stored, its content when it is written rather than
 * fetched, and whether a newer copy on the server replaces it.
 */
class UpdatableFile(val file: File, val fileContent: String? = null, val updatable: Boolean = true)
