package billing

import com.android.billingclient.api.ProductDetails

/** One Google Play product as the price rows show it. */
class ProductInfo(private val details: ProductDetails) {
    /** The product's one-time purchase offer, null when it has none. */
    fun priceOffer(): PriceOffer? = details.oneTimePurchaseOfferDetails?.let { PriceOffer(it) }

    class PriceOffer(private val offer: ProductDetails.OneTimePurchaseOfferDetails) {
        /** The price with its currency, as Google Play formats it for the user. */
        fun formattedPrice(): String = offer.formattedPrice
    }
}
