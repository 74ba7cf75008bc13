package com.bralevo.unified.commons.model

/**
 * Read from the licensee settings; nothing in the app reads its fields yet.
 */
class CountryCodesConfig
