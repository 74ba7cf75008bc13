package com.bralevo.gameplatform.overlay.view.game

interface IHelpSearchField
