package com.bralevo.unified.dialogs.fingerprint.login

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.fingerprint.DecryptResult
import com.bralevo.middle.fingerprint.Failed
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.fingerprint.FingerprintManager
import com.bralevo.middle.fingerprint.Success
import java.lang.reflect.Proxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The fingerprint prompt's rules: a miss keeps listening, a match logs in once and is kept
 * across pause and resume.
 */
@RunWith(RobolectricTestRunner::class)
class BaseFingerprintLoginDialogPresenterTest {
    private val events = mutableListOf<String>()
    private var decrypts = 0

    class Dialog : DialogFragment(), BaseFingerprintLoginDialogContract.View {
        val events = mutableListOf<String>()
        override fun setUserMessage(message: String) { events += "user $message" }
        override fun showTryAgainMessage() { events += "try again" }
        override fun showFingerprintDetected() { events += "detected" }
    }

    private val manager = object : FingerprintManager {
        override fun decrypt(fragmentActivity: FragmentActivity, userName: String, encryptedData: String): Flow<DecryptResult> {
            decrypts++
            return flowOf(Failed, Success("secret of $encryptedData"))
        }
        override fun encrypt(secretData: String) = secretData
        override fun isFingerprintBlocked() = false
        override fun isFingerprintSupportedAndEnrolled() = true
    }

    private val login = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FingerprintLogin::class.java)) { _, method, args ->
        when (method.name) {
            "fingerprintUserString" -> "player1"
            "encryptedPassword" -> "sealed"
            "setSaveAuthenticationTimestamp" -> events.add("save timestamp ${args[0]}").let { null }
            else -> null
        }
    } as FingerprintLogin

    @Test
    fun `a miss asks again, a match logs in and survives pause and resume`() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = Dialog()
        activity.supportFragmentManager.beginTransaction().add(dialog, "fingerprint").commitNow()
        val presenter = object : BaseFingerprintLoginDialogPresenter(
            manager, login, dialog, BaseFingerprintLoginDialogContract.Model(), MainScope()
        ) {
            override fun onFingerprintBlocked() { events += "blocked" }
            override fun onFingerprintSuccess(result: String) { events += "success $result" }
            override fun onFingerprintCancel() { events += "cancel" }
            override fun onFingerprintUnexpectedResult() { events += "unexpected" }
        }

        presenter.onResume()
        // the results come from a background thread
        val deadline = System.currentTimeMillis() + 10_000
        while ("detected" !in dialog.events && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        presenter.onPause()
        presenter.onResume()
        presenter.onClose()

        assertEquals(listOf("user player1", "try again", "detected", "user player1", "try again", "detected"), dialog.events)
        assertEquals(listOf("success secret of sealed", "save timestamp false"), events)
        assertEquals(1, decrypts)
    }
}
