// Stand-in for the FeedAd SDK's in-feed ad view: a black frame with a skip button, which reports its visibility.
package com.zalnenor.android.min;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.function.BiConsumer;

public final class StandaloneAdLayout extends FrameLayout implements AssetView {
    private final Button btnSkip;
    private final BiConsumer<Object, Object> onUpdate;
    private final ViewStateHolder visibility;
    AdAsset asset;

    StandaloneAdLayout(Context context, BiConsumer<Object, Object> onUpdate, ViewStateHolder visibility, ProgressHolder progress,
                       ObservableValue playerState, ObservableValue handlerState, ObservableValue enabled, String placementId,
                       Callback onViewEvent) {
        super(context);
        this.onUpdate = onUpdate;
        this.visibility = visibility;
        setBackgroundColor(Color.BLACK);
        setContentDescription(placementId);
        btnSkip = new Button(context);
        btnSkip.setText("Skip");
        addView(btnSkip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public View getBtnSkip() {
        return btnSkip;
    }

    @Override
    public void setAsset(AdAsset asset) {
        this.asset = asset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        update();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update();
    }

    private void update() {
        if (visibility == null) return;
        visibility.set(new ViewState(isShown()));
        onUpdate.accept(this, isShown() ? 1f : 0f);
    }
}
