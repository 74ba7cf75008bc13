package com.bralevo.unified.commons.game

interface IGameLoadingScreenView
