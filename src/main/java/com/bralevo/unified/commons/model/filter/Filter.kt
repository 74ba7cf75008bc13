/*
 * Holds an entity's access conditions as nine string lists plus an allowed user state. Gson fills
 * it from JSON, and it is passed between Android components as a Parcelable. The list fields are
 * stored as OrderedJSONObject values, and the get methods turn each one into a fresh ordered set
 * for callers. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * The constructor reads each list through one reused buffer, readStringList.
 */
package com.bralevo.unified.commons.model.filter

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bralevo.unified.commons.model.OrderedJSONObject

/**
 * Access conditions for an entity: allowed and blocked languages, countries, platforms and regulations,
 * required features and the allowed user state.
 */
class Filter() : Parcelable {

    /**
     * Gson reads either the plain key or its strings:-prefixed alternate into this field but
     * writes only the plain key, and each list field below works the same way.
     */
    @JvmField
    @SerializedName(alternate = ["strings:allowed_languages"], value = "allowed_languages")
    var allowedLanguages: OrderedJSONObject<String>? = null
    @JvmField
    @SerializedName(alternate = ["strings:blocked_languages"], value = "blocked_languages")
    var blockedLanguages: OrderedJSONObject<String>? = null

    @JvmField
    @SerializedName(alternate = ["strings:allowed_countries"], value = "allowed_countries")
    var allowedCountries: OrderedJSONObject<String>? = null
    @JvmField
    @SerializedName(alternate = ["strings:blocked_countries"], value = "blocked_countries")
    var blockedCountries: OrderedJSONObject<String>? = null

    @JvmField
    @SerializedName(alternate = ["strings:allowed_platforms"], value = "allowed_platforms")
    var allowedPlatforms: OrderedJSONObject<String>? = null
    @JvmField
    @SerializedName(alternate = ["strings:blocked_platforms"], value = "blocked_platforms")
    var blockedPlatforms: OrderedJSONObject<String>? = null

    @JvmField
    @SerializedName(alternate = ["strings:allowed_regulations"], value = "allowed_regulations")
    var allowedRegulations: OrderedJSONObject<String>? = null
    @JvmField
    @SerializedName(alternate = ["strings:blocked_regulations"], value = "blocked_regulations")
    var blockedRegulations: OrderedJSONObject<String>? = null

    @JvmField
    @SerializedName(alternate = ["strings:required_features"], value = "required_features")
    var requiredFeatures: OrderedJSONObject<String>? = null

    /**
     * Unlike the list fields, the alternate key here uses the prefix string: rather than strings:.
     */
    @JvmField
    @SerializedName(alternate = ["string:allowed_user_state"], value = "allowed_user_state")
    var allowedUserState: Visibility? = null

    /**
     * Returns allowed countries
     */
    fun getAllowedCountries(): Set<String>? {
        // A new LinkedHashSet is built on each call, so callers can change it without touching the
        // field. Order is kept and repeats drop out, so de, en, de gives de, en. A null field
        // gives null, not an empty set.
        return allowedCountries?.let { LinkedHashSet(allowedCountries!!.orderedContent) }
    }

    /**
     * Returns allowed languages
     */
    fun getAllowedLanguages(): Set<String>? {
        return allowedLanguages?.let { LinkedHashSet(allowedLanguages!!.orderedContent) }
    }

    /**
     * Returns allowed platforms
     */
    fun getAllowedPlatforms(): Set<String>? {
        return allowedPlatforms?.let { LinkedHashSet(allowedPlatforms!!.orderedContent) }
    }

    /**
     * Returns allowed regulations
     */
    fun getAllowedRegulations(): Set<String>? {
        return allowedRegulations?.let { LinkedHashSet(allowedRegulations!!.orderedContent) }
    }

    /**
     *
     * @return the allowed user state
     */
    fun getAllowedUserState(): Visibility? {
        // The value is returned as stored, unlike the set getters, which build a new set each
        // time.
        return allowedUserState
    }

    /**
     * Returns blocked countries
     */
    fun getBlockedCountries(): Set<String>? {
        return blockedCountries?.let { LinkedHashSet(blockedCountries!!.orderedContent) }
    }

    /**
     * Returns blocked languages
     */
    fun getBlockedLanguages(): Set<String>? {
        return blockedLanguages?.let { LinkedHashSet(blockedLanguages!!.orderedContent) }
    }

    /**
     * Returns blocked platforms
     */
    fun getBlockedPlatforms(): Set<String>? {
        return blockedPlatforms?.let { LinkedHashSet(blockedPlatforms!!.orderedContent) }
    }

    /**
     * Returns blocked regulations
     */
    fun getBlockedRegulations(): Set<String>? {
        return blockedRegulations?.let { LinkedHashSet(blockedRegulations!!.orderedContent) }
    }

    /**
     * Returns required Features
     */
    fun getRequiredFeatures(): Set<String>? {
        return requiredFeatures?.let { LinkedHashSet(requiredFeatures!!.orderedContent) }
    }

    @JvmField
    val stringListForRead: MutableList<String> = ArrayList()

    /**
     * Returns the buffer itself, so its contents are replaced by the next call and each result
     * must be used before the next list is read.
     */
    fun readStringList(`in`: Parcel): List<String> {
        stringListForRead.clear()
        `in`.readStringList(stringListForRead)
        return stringListForRead
    }

    /**
     * Builds a new Filter by passing each list field through the OrderedJSONObject constructor,
     * while allowedUserState is assigned as is, so both instances hold the same value.
     */
    fun copy(): Filter {
        val newInstance = Filter()
        newInstance.allowedLanguages = OrderedJSONObject(allowedLanguages)
        newInstance.blockedLanguages = OrderedJSONObject(blockedLanguages)
        newInstance.allowedCountries = OrderedJSONObject(allowedCountries)
        newInstance.blockedCountries = OrderedJSONObject(blockedCountries)
        newInstance.allowedPlatforms = OrderedJSONObject(allowedPlatforms)
        newInstance.blockedPlatforms = OrderedJSONObject(blockedPlatforms)
        newInstance.allowedRegulations = OrderedJSONObject(allowedRegulations)
        newInstance.blockedRegulations = OrderedJSONObject(blockedRegulations)
        newInstance.requiredFeatures = OrderedJSONObject(requiredFeatures)
        newInstance.allowedUserState = allowedUserState
        return newInstance
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Writes nine string lists and then the user state, with a null field written as a null list.
     * The Parcel constructor reads in exactly this order, so adding, removing or moving a field
     * must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeStringList(allowedLanguages?.orderedContent)
        writeStringList(blockedLanguages?.orderedContent)

        writeStringList(allowedCountries?.orderedContent)
        writeStringList(blockedCountries?.orderedContent)

        writeStringList(allowedPlatforms?.orderedContent)
        writeStringList(blockedPlatforms?.orderedContent)

        writeStringList(allowedRegulations?.orderedContent)
        writeStringList(blockedRegulations?.orderedContent)

        writeStringList(requiredFeatures?.orderedContent)

        // writeSerializable only accepts a Serializable, so Visibility must be one.
        writeSerializable(allowedUserState)
    }

    /**
     * Each list field is wrapped in a new OrderedJSONObject built from the shared buffer, so all
     * nine are non-null after reading, even if they were null when written.
     */
    constructor(`in`: Parcel) : this() {
        allowedLanguages = OrderedJSONObject(readStringList(`in`))
        blockedLanguages = OrderedJSONObject(readStringList(`in`))

        allowedCountries = OrderedJSONObject(readStringList(`in`))
        blockedCountries = OrderedJSONObject(readStringList(`in`))

        allowedPlatforms = OrderedJSONObject(readStringList(`in`))
        blockedPlatforms = OrderedJSONObject(readStringList(`in`))

        allowedRegulations = OrderedJSONObject(readStringList(`in`))
        blockedRegulations = OrderedJSONObject(readStringList(`in`))

        requiredFeatures = OrderedJSONObject(readStringList(`in`))

        // The nullable cast lets a null user state through, matching a null written by
        // writeToParcel.
        allowedUserState = `in`.readSerializable() as Visibility?
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = object : Parcelable.Creator<Filter> {
            override fun createFromParcel(`in`: Parcel): Filter? {
                return Filter(`in`)
            }

            override fun newArray(size: Int): Array<Filter?> {
                return arrayOfNulls(size)
            }
        }
    }

}
