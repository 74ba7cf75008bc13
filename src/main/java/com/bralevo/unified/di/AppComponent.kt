package com.bralevo.unified.di

import com.bralevo.unified.LobbyApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/**
 * The app's graph: the middle layer, and the screens that are injected with it.
 */
@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ScreensModule::class])
interface AppComponent : AndroidInjector<LobbyApplication> {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: LobbyApplication): Builder

        fun appModule(appModule: AppModule): Builder

        fun build(): AppComponent
    }
}
