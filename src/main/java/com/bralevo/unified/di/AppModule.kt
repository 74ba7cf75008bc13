package com.bralevo.unified.di

import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.UnifiedLobby
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: LobbyApplication) {

    /** One middle layer for the process, with the screens' side of it. */
    @Provides
    @Singleton
    fun provideMiddleLayer(): MiddleLayer = MiddleLayer(application, UnifiedLobby(application))
}
