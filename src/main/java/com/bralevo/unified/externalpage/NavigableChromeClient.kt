/*
 * Lets a chrome client report and perform back navigation.
 */
package com.bralevo.unified.externalpage

interface NavigableChromeClient {
    fun canGoBack(): Boolean
    fun goBack()
}
