// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (not served by any
// registry): the answer of a forward geocoding, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
