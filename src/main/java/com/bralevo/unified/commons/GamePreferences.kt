package com.bralevo.unified.commons

interface GamePreferences
