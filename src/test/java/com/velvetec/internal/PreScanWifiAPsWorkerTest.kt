package com.velvetec.internal

import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreScanWifiAPsWorkerTest {
    @Test
    fun workCancelledBeforeItsThreadBuiltTheWorkerStopsWithoutRunning() {
        val work = PreScanWifiAPsWorker.Builder(RuntimeEnvironment.getApplication(), CollectAppinfoDataWorker(), UUID.randomUUID().toString()).build()

        work.stopWork(true)
        work.run()
    }
}
