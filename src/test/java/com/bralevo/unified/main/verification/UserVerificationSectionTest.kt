package com.bralevo.unified.main.verification

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.features.userverification.UserVerificationHelper
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserVerificationSectionTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theBannersRowHiddenWhileNothingRestrictsTakesItsSizeAgainWhenBoundShown() {
        // no business phase comes, so only the test moves the restriction
        val helper = UserVerificationHelper(
            MutableSharedFlow(), MutableStateFlow(UserState()), MutableSharedFlow(),
            Repository(object : RepositoryDataSource {
                override var sdkConfig: LicenseeSdkConfig? = null
                override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
            }),
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommonDialogs::class.java)) { _, _, _ -> null } as CommonDialogs
        )
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        val adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        adapter.addSection(UserVerificationSection(context, owner.lifecycle, helper, Style()) {})
        val row = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        val size = row.itemView.layoutParams.width to row.itemView.layoutParams.height

        adapter.bindViewHolder(row, 0)
        assertEquals(View.GONE, row.itemView.visibility)
        assertEquals(0 to 0, row.itemView.layoutParams.width to row.itemView.layoutParams.height)

        helper.showBottomUserVerificationMutableFlow.value = true
        adapter.bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.itemView.visibility)
        assertEquals(size, row.itemView.layoutParams.width to row.itemView.layoutParams.height)
    }
}
