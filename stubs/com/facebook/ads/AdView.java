/* Stand-in for Facebook Audience Network (an ad service, not rebuilt here): the banner is a plain empty
 * view of its height, shown once loaded; no ad is fetched. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(size.height * density)));
        setVisibility(INVISIBLE);
    }

    public void loadAd() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
