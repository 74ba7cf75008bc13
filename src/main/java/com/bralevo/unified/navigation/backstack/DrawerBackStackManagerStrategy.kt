/*
 * Drawer strategy that keeps no per-tab stacks and needs zero minimal back-stack entries.
 */
package com.bralevo.unified.navigation.backstack

class DrawerBackStackManagerStrategy : IBackStackManagerStrategy {
    override val minimalBackStackEntryCount: Int = 0

}
