package com.bralevo.middle.windowsession

interface BonusNotification
