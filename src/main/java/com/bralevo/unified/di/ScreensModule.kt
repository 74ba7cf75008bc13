package com.bralevo.unified.di

import com.bralevo.unified.MainActivity
import com.bralevo.unified.chat.ChatActivity
import com.bralevo.unified.dialogs.balancepopup.BalancePopupDialog
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.login.LoginActivity
import com.bralevo.unified.maintenance.MaintenanceActivity
import com.bralevo.unified.splashscreen.SplashScreenActivity
import com.bralevo.unified.submenu.SubmenuActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/** The screens that ask the graph for their members: the launcher, BaseActivity's screens, the balance pop-up. */
@Module
abstract class ScreensModule {

    @ContributesAndroidInjector
    abstract fun splashScreenActivity(): SplashScreenActivity

    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun loginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun externalPageActivity(): ExternalPageActivity

    @ContributesAndroidInjector
    abstract fun submenuActivity(): SubmenuActivity

    @ContributesAndroidInjector
    abstract fun maintenanceActivity(): MaintenanceActivity

    @ContributesAndroidInjector
    abstract fun chatActivity(): ChatActivity

    @ContributesAndroidInjector
    abstract fun balancePopupDialog(): BalancePopupDialog
}
