package com.bralevo.unified.commons.dialogs

/**
 * What the middle layer hands its message managers for holding work back; its callers use no
 * member of it yet.
 */
interface Suspendable
