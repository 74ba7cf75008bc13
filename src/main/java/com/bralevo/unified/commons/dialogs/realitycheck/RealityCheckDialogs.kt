package com.bralevo.unified.commons.dialogs.realitycheck

interface RealityCheckDialogs
