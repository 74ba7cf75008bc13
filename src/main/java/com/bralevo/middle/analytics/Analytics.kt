package com.bralevo.middle.analytics

import com.bralevo.unified.commons.analytics.SimpleAnalytics

/**
 * The analytics service of the middle layer. Holds for now only what the domain code uses: the
 * events of [SimpleAnalytics].
 */
interface Analytics : SimpleAnalytics
