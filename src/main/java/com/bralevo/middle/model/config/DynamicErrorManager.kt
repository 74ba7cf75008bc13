package com.bralevo.middle.model.config

class DynamicErrorManager {
    enum class Bet365ErrorCodes
}
