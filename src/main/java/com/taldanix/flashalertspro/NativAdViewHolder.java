/*
 * RecyclerView holder for a native ad row: it finds the UnifiedNativeAdView in the item layout,
 * hides it, and registers each asset view with it, so code that binds an ad can reach the view
 * through getAdView.
 */
package com.taldanix.flashalertspro;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativAdViewHolder
        extends RecyclerView.ViewHolder {

    private UnifiedNativeAdView adView;

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    public NativAdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.ad_viewno);
        adView.setVisibility(View.GONE);


        // Asset views are looked up inside adView, so their ids must lie within its layout.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }
}
