package com.bralevo.unified.di

import com.bralevo.unified.splashscreen.SplashScreenActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/** The screens that ask the graph for their members. */
@Module
abstract class ScreensModule {

    @ContributesAndroidInjector
    abstract fun splashScreenActivity(): SplashScreenActivity
}
