package com.bralevo.unified.commons.model

/**
 * A change of the balance a running game plays with.
 */
class BalanceState
