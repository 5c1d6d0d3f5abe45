// Stand-ins for the FeedAd SDK's VAST preprocessors (end card, clicks, interaction, player, latency, placement, collapse,
// start time). The stand-in's ads carry none of what they rewrite, so each hands the document on as it is.
package com.zalnenor.android.min;

interface VastPreprocessor {
    default String process(String vast) {
        return vast;
    }
}

final class EndCardPreprocessor implements VastPreprocessor {
}

final class ClickEnricher implements VastPreprocessor {
}

final class CollapseNormalizer implements VastPreprocessor {
}

final class StartTimeNormalizer implements VastPreprocessor {
}

final class ClickProcessor implements VastPreprocessor {
    final Getter host;

    ClickProcessor(Getter host) {
        this.host = host;
    }
}

final class InteractionEnricher implements VastPreprocessor {
    final Getter host;

    InteractionEnricher(Getter host) {
        this.host = host;
    }
}

final class PlayerEnricher implements VastPreprocessor {
    final Getter latency;

    PlayerEnricher(Getter latency) {
        this.latency = latency;
    }
}

final class LatencyEnricher implements VastPreprocessor {
    final Getter latency;

    LatencyEnricher(Getter latency) {
        this.latency = latency;
    }
}

final class PlacementEnricher implements VastPreprocessor {
    final PlacementContext placement;

    PlacementEnricher(PlacementContext placement) {
        this.placement = placement;
    }
}
