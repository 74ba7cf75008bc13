/*
 * Holds mutable loading and error flags plus an optional error message, made Parcelable so the
 * state survives parcel round-trips.
 */
package com.bralevo.unified.login.nativelogin

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Defaults describe an idle state with no error until fields are set.
 */
@Parcelize
internal data class LoginViewModel(
    internal var isLoading: Boolean = false,
    internal var error: String? = null,
    internal var isUserNameError: Boolean = false,
    internal var isPasswordError: Boolean = false,
    internal var isServerError: Boolean = false
): Parcelable
