/*
 * A Robolectric shadow of Geocoder that reports a geocoder present and answers every reverse
 * lookup with one Address in the city held in its shared companion fields, so a test sets city
 * (and street) before the app asks.
 */
package com.lx.bluecollar

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's geocoder: every location is in the city the test puts there. */
@Implements(Geocoder::class)
class ShadowCityGeocoder {
    companion object {
        var city: String? = null
        var street: String = ""

        @JvmStatic
        @Implementation
        protected fun isPresent() = true
    }

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val address = Address(Locale.CHINA)
        // The elvis return means a null city yields an empty list, a lookup that finds no
        // locality.
        address.locality = city ?: return emptyList()
        address.setAddressLine(0, city + street)
        address.latitude = latitude
        address.longitude = longitude
        return listOf(address)
    }
}
