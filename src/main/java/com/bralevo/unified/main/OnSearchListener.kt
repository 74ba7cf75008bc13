package com.bralevo.unified.main

/**
 * Told when a search is asked for, with the text typed so far (null when none).
 */
interface OnSearchListener {
    fun onSearch(searchText: String?)
}
