package com.bralevo.middle.features.landingpage

/** The page the player lands on after login, as the host screen is asked to show it. */
interface LandingPageState
