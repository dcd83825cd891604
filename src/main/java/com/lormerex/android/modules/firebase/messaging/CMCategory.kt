/*
 * Lists notification categories as the lowercase snake_case strings found in a notification's
 * "category" extra. CMManager.handleRedirects compares that extra against these toString values to
 * choose a redirect. AssignedLesson and RequestPublish load a page in the app's WebView.
 * MarketplacePriceUpdated and MarketplaceAlternativeAsset open a URL in an external app.
 */
package com.lormerex.android.modules.firebase.messaging

enum class CMCategory {
    Normal {
        override fun toString(): String {
            return "normal"
        } },
    ImageOnly {
        override fun toString(): String {
            return "image_only"
        } },
    /**
     * Together with RequestPublish, this category makes RedirectUrl a nested object whose Primary
     * path is loaded in the WebView.
     */
    AssignedLesson {
        override fun toString(): String {
            return "assigned_lesson"
        } },
    CloudConversionDone {
        override fun toString(): String {
            return "cloud_conversion_done"
        } },
    MultiUserInvitation {
        override fun toString(): String {
            return "multi_user_invitation"
        } },
    /**
     * Together with MarketplaceAlternativeAsset, this category makes RedirectUrl a plain URL
     * string that is handed to an ACTION_VIEW intent.
     */
    MarketplacePriceUpdated {
        override fun toString(): String {
            return "marketplace_price_updated"
        } },
    MarketplaceAssetUploaded {
        override fun toString(): String {
            return "marketplace_asset_uploaded"
        } },
    MarketplaceAlternativeAsset {
        override fun toString(): String {
            return "marketplace_alternative_asset"
        } },
    MarketplaceFreeAsset {
        override fun toString(): String {
            return "marketplace_free_asset"
        } },
    MarketplaceGeneric {
        override fun toString(): String {
            return "marketplace_generic"
        } },
    RequestPublish {
        override fun toString(): String {
            return "request_publish"
        } }
}
