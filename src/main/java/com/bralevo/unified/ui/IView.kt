package com.bralevo.unified.ui

/** The view side of a screen's contract: what its presenter drives. */
interface IView
