/*
 * Runs one standalone ad placement from request to completion, built entirely in the constructor,
 * which wires a loader, a player controller, a refresh controller and an event dispatcher around
 * shared observable holders. requestAd starts an AsyncTask through adLoader. A loaded response
 * comes back through loadAndTrack and loadResponse into onTagLoaded, which updates cooldown
 * bookkeeping and builds the view presenter in showAd. Player state changes drive
 * onPlayerStateChanged, which hands the caller a view factory through onAdLoaded on the first
 * READY state. Errors and tag completion are posted through serialExecutor to handleError or
 * onTagComplete, which either reset and request the next tag in the same cycle or release
 * everything and notify a listener. release turns the serial queue inactive, after which requestAd
 * and trackPresentation return without doing anything.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zalnenor.android.FeedAd;
import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.android.StandaloneAd;
import com.zalnenor.android.StandaloneAdPlaybackListener;
import com.zalnenor.android.StandaloneAdRequestListener;
import com.zalnenor.android.core.FeedAdService;
import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public StandaloneAd implementation; cancel simply calls release, so cancelling and finishing a
 * placement tear down the same way.
 */
public class StandaloneHandler implements StandaloneAd {
    public final RequestContext requestContext;
    public final String placementId;
    public final StandaloneAdRequestListener requestListener;
    public final SerialQueue serialExecutor;
    public final PlayerController playerController;
    public AdViewPresenter presenter;
    public final AdStateTracker adStateTracker;
    /**
     * Filled by onTagLoaded with a LoadedResponse wrapper; read by viewability checks, view
     * visibility changes and the refresh controller through a supplier.
     */
    public final AtomicReference<TagResponse> lastResponse;
    /**
     * Holds a weak reference to the layout currently counted as the visible ad view;
     * onViewVisibilityChanged sets and clears it, and asset updates are applied only to the view
     * it holds.
     */
    public final WeakHolder viewRef;
    public final RefreshController refreshController;
    public final HandlerLifecycleListener lifecycleObserver;
    public final ObservableValue enabledFlag;
    public final ObservableValue playerStateHolder;
    public final ProgressHolder progressHolder;
    /**
     * Within this class it is only ever set to true, so onAdLoaded is delivered at most once per
     * handler.
     */
    public boolean readyNotified = false;
    /**
     * Supplied by the caller when it invokes the factory passed to onAdLoaded; while it is null,
     * errors go to requestListener instead.
     */
    public StandaloneAdPlaybackListener playbackListener;
    public final ObservableValue stateHolder;
    public final ViewStateHolder visibilityHolder;
    public final Mapper responseMapper;
    /**
     * Registered in the dispatcher's response listeners by showAd; release and resetAd remove it
     * only while a presenter exists.
     */
    public Callback assetListener;
    /**
     * Its cycleId is regenerated for every request that is not an autoload, so follow-up tags
     * requested after an error share the cycle id of the first request.
     */
    public final CycleState cycleState;
    /**
     * Recreated for each loaded tag and null before the first one, so playback positions reported
     * before any tag has loaded never count toward cooldowns.
     */
    public Throttle throttle;
    public final CooldownStore cooldownStore;
    public final AdViewPresenterFactory adViewFactory;
    public final AdLoader adLoader;
    public final RequestOptions requestOptions;
    public final EventDispatcher eventDispatcher;

    /**
     * Construction does the whole setup and, unless the placement id is invalid or a cooldown is
     * active, immediately issues the first ad request.
     */
    public StandaloneHandler(final Context context,
                             final String placementId,
                             final CooldownStore cooldownStore,
                             final StandaloneAdRequestListener requestListener,
                             final RequestContext requestContext,
                             final RequestOptions requestOptions,
                             final FeedAdSdkOptions sdkOptions) {
        // The collaborators built below keep the application Context rather than the caller's
        // Context, which may be an Activity.
        final Context applicationContext = context.getApplicationContext();
        this.requestContext = requestContext;
        this.placementId = placementId;
        this.cooldownStore = cooldownStore;
        this.requestListener = requestListener;
        this.requestOptions = requestOptions;
        this.adStateTracker = new AdStateTracker();
        final QueueRegistry queueRegistry = new QueueRegistry();
        SerialQueue serialQueue;
        // The queue id comes from the registry's counter, incremented while holding the registry's
        // lock.
        synchronized (queueRegistry) {
            final int queueId = queueRegistry.counter.incrementAndGet();
            serialQueue = new SerialQueue(queueRegistry, queueId);
        }
        this.serialExecutor = serialQueue;
        // The handler starts IDLE because requestAd proceeds only from the IDLE phase; any other
        // starting phase would block the first request.
        final HandlerState initialState = new HandlerState(HandlerPhase.IDLE, false);
        this.stateHolder = new ObservableValue(initialState);
        this.enabledFlag = new ObservableValue(Boolean.TRUE);
        this.visibilityHolder = new ViewStateHolder();
        this.lastResponse = new AtomicReference<>(null);
        this.viewRef = new WeakHolder(null);
        this.cycleState = new CycleState();
        this.adViewFactory = new AdViewPresenterFactory(applicationContext);
        final SdkState sharedState = SdkCore.getInstance().state;
        final LatencyCalculator latencyCalculator = LatencyCalculator.create(applicationContext, sharedState);
        final AdStateTracker adStateTracker = this.adStateTracker;
        // Maps a native tag response to a VastPipeline; the same mapper is shared by the fill
        // checker, showAd and the refresh controller.
        responseMapper = response -> buildVastPipeline(sharedState, latencyCalculator, (Tags$GetNativeTagResponse) response);
        final WeakHolder assetViewHolder = this.viewRef;
        final EventLogging eventLogging = SdkCore.getInstance().eventLogging;
        // The dispatcher receives buildAd as a callback, so it builds an AdDefinition from a cycle
        // id and a full response whenever it needs one.
        this.eventDispatcher = new EventDispatcher(
                eventLogging,
                sharedState,
                (cycleId, fullResponse) -> buildAd(sharedState, latencyCalculator, (String) cycleId, (FullTagResponse) fullResponse),
                () -> sdkOptions
        );
        final ViewStateHolder visibilityHolder = this.visibilityHolder;
        final FillDetector fillDetector = new FillDetector();
        final ViewCheckRequestBuilder viewCheckRequestBuilder = new ViewCheckRequestBuilder();
        final FillChecker fillChecker = new FillChecker(eventDispatcher, responseMapper, fillDetector, viewCheckRequestBuilder);
        final AdType adType = getAdType();
        adLoader = new AdLoader(
                applicationContext,
                adType,
                fillChecker,
                response -> latencyCalculator.record((Tags$GetNativeTagResponse) response),
                () -> this.requestOptions,
                eventDispatcher,
                () -> sdkOptions
        );
        final ObservableValue enabledFlag = this.enabledFlag;
        TagCompletion fastPathCompletion = new TagCompletion(responseMapper);
        VastAssetSource vastAssetSource = new VastAssetSource(fastPathCompletion);
        // Player callbacks for errors, tag completion and asset loads go to postError,
        // onTagComplete and onAssetLoaded, which all post their work through serialExecutor.
        PlayerController playerController = new PlayerController(
                applicationContext,
                assetViewHolder.map(view -> toViewState((StandaloneAdLayout) view)),
                CallbackAdapter.wrap(error -> postError((AdException) error)),
                value -> enabledFlag.set(value),
                adStateTracker,
                (completedPlacementId, moreAds) -> onTagComplete((String) completedPlacementId, (Boolean) moreAds),
                eventDispatcher,
                visibilityHolder,
                asset -> onAssetLoaded((AdAsset) asset),
                vastAssetSource
        );
        this.playerController = playerController;
        this.playerStateHolder = playerController.stateHolder;
        // This observer is the only path that reports READY to the request listener and registers
        // the handler as actively playing.
        this.playerStateHolder.observe(state -> onPlayerStateChanged((PlayerState) state));
        this.progressHolder = this.playerController.progressHolder;
        this.progressHolder.observe(position -> onPositionChanged((PlaybackProgress) position));
        // The refresh controller gets suppliers for the placement id, the last response and the
        // view, so each event reads whatever is current at that moment.
        this.refreshController = new RefreshController(
                this,
                () -> placementId,
                this.stateHolder,
                this.visibilityHolder,
                this.progressHolder,
                this.lastResponse::get,
                this.eventDispatcher,
                this.viewRef::get,
                this.playerController,
                responseMapper,
                requestContext);

        this.lifecycleObserver = new HandlerLifecycleListener(this);
        // With an invalid id the error is reported and dispatched, then the constructor returns
        // before registering the lifecycle observer or issuing any request.
        if (!FeedAd.validatePlacementId(placementId)) {
            final String errorMessage = "invalid placement id: " + placementId;
            final InvalidPlacementException exception = new InvalidPlacementException(errorMessage, placementId);
            requestListener.onError(new SdkError(exception));
            eventDispatcher.dispatch(
                    new ErrorEvent(ErrorReason.ErrorReasonInvalidArgument, exception, requestContext, placementId, null, null, null, 900, null, 0)
                    , null);
            if (SdkLog.enabled) {
                Log.e("FeedAd:".concat("StandaloneHandler"), errorMessage);
            }
            return;
        }
        // An active cooldown reports the error and returns without a request or lifecycle
        // registration; unlike the invalid-id case, no event is dispatched.
        if (cooldownStore.isCooldownActive(placementId)) {
            String cycleId = cycleState.cycleId;
            final CooldownException exception = new CooldownException(placementId, cycleId, "cooldown active", null, null);
            requestListener.onError(new SdkError(exception));
            SdkLog.w("StandaloneHandler", "requested an ad for placement '" + placementId + "' while a cooldown was still active.");
            return;
        }
        SdkCore.getInstance().lifecycleListeners.add(lifecycleObserver);
        // The first request carries no initial tag and is not an autoload, so requestAd generates
        // a fresh cycle id.
        requestAd(null, false);
    }

    /**
     * Hands the loaded response to onTagLoaded through serialExecutor instead of handling it
     * directly in the loader callback.
     */
    public final void loadResponse(TagResponse response, RequestContext requestContext) {
        serialExecutor.post(() -> onTagLoaded(response, requestContext));
    }

    @Override
    public final void cancel() {
        release();
    }

    /**
     * Counts one impression toward the placement's cooldown; nothing happens when there is no
     * stored state or the state is not in status 0. While counting, the state's time holds the
     * cooldown duration. For example, with time 60000, maxImpressions 3 and impressions 2, this
     * call reaches 3, so the stored time becomes now plus 60000 with status 1, turning the
     * duration into an absolute deadline.
     */
    public final void recordCooldownImpression() {
        SdkLog.d("StandaloneHandler", "cooldown impression");
        final CooldownStore cooldownStore = this.cooldownStore;
        final String placementId = this.placementId;
        NullSafe.checkNotNull(placementId);
        final CooldownState state = cooldownStore.storage.get(placementId);
        if (state != null && state.status == 0) {
            final int impressions = state.impressions + 1;
            long time;
            int status;
            if (impressions == state.maxImpressions) {
                // the last allowed impression starts the cooldown period
                time = System.currentTimeMillis() + state.time;
                status = 1;
            } else {
                time = state.time;
                status = 0;
            }
            cooldownStore.storage.put(placementId, new CooldownState(time, state.maxImpressions, impressions, status));
        }
    }

    /**
     * Runs when the skip button is clicked and sends event 512 to the refresh controller once
     * progress has reached the skip offset, otherwise event 0. For example, offset 5000 with
     * progress 6000 gives 512; offset -1, meaning no offset, always gives 0.
     */
    public final void updateViewability() {
        final TagResponse response = lastResponse == null ? null : lastResponse.get();
        // report a viewed ad once playback has reached the skip offset
        final int event = response != null
                && response.details.getSkipOffset() != -1L
                && ((PlaybackProgress) progressHolder.getOrDefault(new PlaybackProgress(0, 0))).current >= response.details.getSkipOffset()
                ? 512 : 0;
        refreshController.onEvent(event);
    }

    /**
     * Stops refresh first, then makes serialExecutor inactive so later requestAd and
     * trackPresentation calls return early, and then stops the player.
     */
    public final void release() {
        refreshController.stop();
        serialExecutor.active.set(false);
        NullSafe.ifNotNull(controller -> ((PlayerController) controller).stop(), playerController);
        final HandlerState currentState = (HandlerState) stateHolder.value.get();
        HandlerPhase phase = HandlerPhase.IDLE;
        boolean flag = false;
        if (currentState != null) {
            phase = currentState.phase;
            flag = currentState.flag;
        }
        // Stores a new state object that keeps the current phase and flag, or IDLE and false when
        // nothing is set, so observers of stateHolder are handed a fresh value.
        stateHolder.set(new HandlerState(phase, flag));
        SdkCore.getInstance().lifecycleListeners.remove(lifecycleObserver);
        final SdkCore core = SdkCore.getInstance();
        // Removing this handler from activeHandlers lets the next handler that starts playing
        // register itself in onPlayerStateChanged.
        core.activeHandlers.remove(this);
        final FeedAdService service = core.service;
        if (service != null && service.running) {
            service.onPlaybackStopped();
        }
        // Presenter teardown unregisters the asset listener before releasing the view tracker and
        // dropping the presenter.
        if (presenter != null) {
            if (assetListener != null) {
                eventDispatcher.responseListeners.remove(assetListener);
                assetListener = null;
            }
            presenter.viewTracker.release();
            presenter = null;
        }
    }

    /**
     * Clears the player and presenter like release, but keeps the serial queue active, the refresh
     * controller running and the lifecycle registration in place so a follow-up request can
     * proceed. requestAd still proceeds only if the phase held in stateHolder is IDLE.
     */
    public final void resetAd() {
        NullSafe.ifNotNull(controller -> ((PlayerController) controller).reset(), playerController);
        final HandlerState currentState = (HandlerState) stateHolder.value.get();
        HandlerPhase phase = HandlerPhase.IDLE;
        boolean flag;
        if (currentState != null) {
            phase = currentState.phase;
            flag = currentState.flag;
        } else {
            flag = false;
        }
        stateHolder.set(new HandlerState(phase, flag));
        if (presenter != null) {
            if (assetListener != null) {
                eventDispatcher.responseListeners.remove(assetListener);
                assetListener = null;
            }
            presenter.viewTracker.release();
            presenter = null;
        }
    }

    /**
     * Runs through serialExecutor for each loaded tag: stores the response, sets up cooldown
     * tracking, starts a new throttle, dispatches the load event, notifies the refresh controller
     * and builds the presenter.
     */
    public final void onTagLoaded(final TagResponse response, final RequestContext requestContext) {
        SdkLog.d("StandaloneHandler", "vast request complete: " + response.getResponse().getTag().getId());
        lastResponse.set(new LoadedResponse(response));
        final CooldownStore cooldownStore = this.cooldownStore;
        final String placementId = this.placementId;
        NullSafe.checkNotNull(placementId);
        final Models$TagConfig config = response.getResponse().getTag().getConfig();
        final boolean cooldown = config.getCooldown();
        final int cooldownImpressions = config.getCooldownImpressions();
        final int cooldownDuration = config.getCooldownDuration();
        // Cooldown tracking applies only when the tag enables it with positive impression and
        // duration values; otherwise the stored state is left untouched.
        if (cooldown && cooldownImpressions > 0 && cooldownDuration > 0) {
            final CooldownState state = cooldownStore.storage.get(placementId);
            // keep a running impression count or an unexpired cooldown, otherwise start counting anew
            final boolean keepState = state != null
                    && (state.status == 0 || state.status == 1 && state.time > System.currentTimeMillis());
            // For example, with 3 impressions and a duration of 60000, a stored state with status
            // 1 whose deadline has already passed is replaced by CooldownState(60000, 3, 0, 0),
            // which restarts counting from zero.
            if (!keepState) {
                cooldownStore.storage.put(placementId, new CooldownState(cooldownDuration, cooldownImpressions, 0, 0));
            }
        }
        throttle = Throttle.create();
        eventDispatcher.dispatch(new TagLoadedEvent(this.placementId, cycleState.cycleId, response.getResponse(), requestContext), null);
        // Event 16 tells the refresh controller that a tag finished loading.
        refreshController.onEvent(16);
        showAd(response, requestContext);
    }

    /**
     * The layout itself serves as the AssetView, so the value held by viewRef can be handed to the
     * player controller unchanged.
     */
    public static AssetView toViewState(StandaloneAdLayout view) {
        return view;
    }

    public final void postError(final AdException exception) {
        serialExecutor.post(() -> handleError(exception));
    }

    /**
     * Positions at or below zero are ignored. An impression is recorded only when the throttle's
     * gate reads true, and the gate is checked while holding the throttle's lock.
     */
    public final void onPositionChanged(PlaybackProgress position) {
        if (position.current <= 0) return;
        final Throttle throttle = this.throttle;
        if (throttle == null) return;
        final Runnable runnable = this::recordCooldownImpression;
        synchronized (throttle) {
            if ((Boolean) throttle.gate.get()) {
                runnable.run();
            }
        }
    }

    /**
     * Builds the VAST pipeline for a response from the tag's request placeholders and nine
     * preprocessors applied in a fixed order. Host information and latency are passed as method
     * references, not as values.
     */
    public static VastPipeline buildVastPipeline(
            HostInfo host,
            LatencyCalculator latencyCalculator,
            Tags$GetNativeTagResponse response
    ) {
        final Getter hostInfo = host::snapshot;
        final Getter latency = latencyCalculator::getLatency;
        final Map<String, String> vastPlaceholders = response.getTag().getConfig().getVastRequestPlaceholdersMap();
        final EndCardPreprocessor endCardInformation = new EndCardPreprocessor();
        final ClickEnricher clickEnricher = new ClickEnricher();
        final ClickProcessor clickProcessor = new ClickProcessor(hostInfo);
        final InteractionEnricher interactionEnricher = new InteractionEnricher(hostInfo);
        final PlayerEnricher playerEnricher = new PlayerEnricher(latency);
        final LatencyEnricher latencyEnricher = new LatencyEnricher(latency);
        final PlacementContext placementMap = response.getTrackingConfig().getPlacementContext();
        final PlacementEnricher placementEnricher = new PlacementEnricher(placementMap);
        final CollapseNormalizer collapseNormalizer = new CollapseNormalizer();
        final StartTimeNormalizer startTimeNormalizer = new StartTimeNormalizer();
        final VastPreprocessor[] preprocessors = {
                endCardInformation,
                clickEnricher,
                clickProcessor,
                interactionEnricher,
                playerEnricher,
                latencyEnricher,
                placementEnricher,
                collapseNormalizer,
                startTimeNormalizer
        };
        return new VastPipeline(
                vastPlaceholders,
                preprocessors);
    }

    /**
     * Builds a pipeline from the full response, runs it on that response's VAST for the given
     * cycle, and pairs the result with the response's webview values.
     */
    public static AdDefinition buildAd(
            HostInfo host,
            LatencyCalculator latencyCalculator,
            String cycleId,
            FullTagResponse fullResponse
    ) {
        final Map webviewValues = fullResponse.getWebviewValues();
        final VastPipeline pipeline = VastPipeline.create(fullResponse, host::snapshot, latencyCalculator::getLatency);
        return AdDefinition.create(pipeline.build(cycleId, fullResponse.getVast()), webviewValues);
    }

    /**
     * Called from the constructor before adLoader exists, so an override runs before the fields of
     * any subclass have been assigned.
     */
    public AdType getAdType() {
        return AdType.AdTypeStandalone;
    }

    /**
     * Requests an ad only while serialExecutor is active and the phase is IDLE. An autoload keeps
     * the current cycle id, and any other request replaces it.
     */
    public final void requestAd(final TagRequest initialTag, boolean isAutoload) {
        if (!serialExecutor.isActive()) return;
        // request an ad only when idle
        if (stateHolder.value.get() == null || ((HandlerState) stateHolder.value.get()).phase != HandlerPhase.IDLE) {
            return;
        }
        if (!isAutoload) {
            cycleState.cycleId = UUID.randomUUID().toString();
        }
        final String cycleId = cycleState.cycleId;
        final RequestContext requestContext = this.requestContext;
        final String placementId = this.placementId;

        RequestInfo contextInfo = new RequestInfo(
                cycleId,
                requestContext,
                placementId,
                null,
                null,
                null);
        SdkLog.i("StandaloneHandler", "requesting standalone ad: " + this.placementId + " with cycle id: " + cycleState.cycleId);
        final RequestRegistry requestRegistry = RequestRegistry.getInstance();
        // The request info is registered under the cycle id before loading starts.
        synchronized (requestRegistry) {
            requestRegistry.contexts.put(cycleId, contextInfo);
        }
        final AsyncTask asyncTask = adLoader.load(
                response -> loadAndTrack((TagResponse) response),
                CallbackAdapter.wrap(error -> postError((AdException) error)));
        final StandaloneRequest params = new StandaloneRequest(this.placementId, isAutoload, cycleState.cycleId, this.requestContext, initialTag);
        // The thread pool executor lets this load run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StandaloneRequest[]{params});
    }

    /**
     * Returns 1.0 only while the view state reports itself active, and 0.0 otherwise, including
     * when no view state has been set yet.
     */
    public final Float getVolume() {
        return ((Boolean) NullSafe.mapOrDefault(
                (ViewState) visibilityHolder.value.get(),
                state -> ((ViewState) state).isActive(),
                Boolean.FALSE)).booleanValue() ? 1.0F : 0.0F;
    }

    /**
     * Produces an event only on a change: appeared when the view is the ad view and none was held,
     * disappeared when it is not the ad view and one was held, and 0 in every other case. The
     * presenter's view tracker is attached on every call.
     */
    public final void onViewVisibilityChanged(StandaloneAdLayout view) {
        final TagResponse lastResponse = this.lastResponse.get();
        int event;
        if (AdStateTracker.isAdView(view, lastResponse)) {
            if (viewRef.get() == null) {
                viewRef.ref.set(new WeakReference<>(view));
                event = AdStateTracker.onViewAppeared((HandlerState) stateHolder.value.get(), lastResponse, playerController.getPosition());
                SdkLog.d("StandaloneHandler", "ad view appeared");
            } else {
                event = 0;
            }
        } else if (viewRef.get() != null) {
            viewRef.ref.set(null);
            event = AdStateTracker.onViewDisappeared((HandlerState) stateHolder.value.get(), visibilityHolder, lastResponse);
            SdkLog.d("StandaloneHandler", "ad view disappeared");
        } else {
            event = 0;
        }
        final AdViewPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.viewTracker.attach(view);
        }
        refreshController.onEvent(event);
    }

    public final void loadAndTrack(TagResponse response) {
        loadResponse(response, requestContext);
    }

    /**
     * The first READY state hands the caller a factory that records its playback listener and
     * builds the view, then returns so that call does not go on to the PLAYING check.
     */
    public final void onPlayerStateChanged(PlayerState newPlayerState) {
        if (newPlayerState == PlayerState.READY && !readyNotified) {
            requestListener.onAdLoaded((context, listener) -> {
                playbackListener = listener;
                return createAdView(context);
            });
            readyNotified = true;
            return;
        }
        // Only the first handler to start playing registers itself and notifies the running
        // service; if another handler is already active, nothing happens here.
        if (newPlayerState == PlayerState.PLAYING
                && SdkCore.getInstance().activeHandlers.isEmpty()) {
            final SdkCore core = SdkCore.getInstance();
            core.activeHandlers.add(this);
            final FeedAdService service = core.service;
            if (service != null && service.running) {
                service.controller.onPlaybackStarted();
            }
        }
    }

    /**
     * The view shares the handler's observable holders and routes visibility updates to
     * onViewUpdate, view events to the player controller and skip clicks to onSkipClicked.
     */
    public final StandaloneAdLayout createAdView(
            Context context
    ) {
        final PlayerController playerController = this.playerController;
        StandaloneAdLayout adView = new StandaloneAdLayout(
                context,
                (view, volume) -> onViewUpdate((StandaloneAdLayout) view, (Float) volume),
                visibilityHolder,
                progressHolder,
                playerStateHolder,
                stateHolder,
                enabledFlag,
                placementId,
                viewEvent -> playerController.handleViewEvent((ViewEvent) viewEvent)
        );
        adView.getBtnSkip().setOnClickListener(this::onSkipClicked);
        return adView;
    }

    /**
     * The volume argument is ignored; only the view is passed on, through serialExecutor, to
     * onViewVisibilityChanged.
     */
    public final void onViewUpdate(StandaloneAdLayout view, float volume) {
        serialExecutor.post(() -> onViewVisibilityChanged(view));
    }

    /**
     * The presenter maps the response through responseMapper, reads its volume from getVolume and
     * reports presentation results to trackPresentation; it also receives every full response
     * through the listener registered here.
     */
    public final void showAd(TagResponse response, RequestContext requestContext) {
        // create a new view presenter
        final AdViewPresenter presenter = adViewFactory.create(
                () -> placementId,
                cycleState.cycleId,
                response,
                this::getVolume,
                (VastPipeline) responseMapper.map(response.getResponse()),
                presentation -> trackPresentation(response, requestContext, (PresentationResult) presentation),
                eventDispatcher);
        this.presenter = presenter;
        this.assetListener = fullResponse -> presenter.onFullResponse((FullTagResponse) fullResponse);
        eventDispatcher.responseListeners.add(assetListener);
    }

    /**
     * Posted through serialExecutor, so teardown happens there. An active cooldown is only logged,
     * and the placement is released before the playback listener, if one was set, learns that it
     * completed.
     */
    public final void onTagComplete(final String placementId, final boolean moreAds) {
        serialExecutor.post(() -> {
            if (cooldownStore.isCooldownActive(placementId)) {
                SdkLog.d("StandaloneHandler", "tag completion triggered cooldown");
            }
            SdkLog.d("StandaloneHandler", "placement complete -> shutting down");
            release();
            final StandaloneAdPlaybackListener playbackListener = this.playbackListener;
            if (playbackListener != null) {
                playbackListener.onPlacementComplete();
            }
        });
    }

    public static void setAssetOnView(AdAsset asset, StandaloneAdLayout view) {
        view.setAsset(asset);
    }

    /**
     * The asset is applied to the view held in viewRef at the time the posted work runs; if no
     * view is held by then, nothing is updated.
     */
    public final void onAssetLoaded(final AdAsset asset) {
        serialExecutor.post(() -> {
            StandaloneAdLayout view = (StandaloneAdLayout) viewRef.get();
            NullSafe.ifNotNull(result -> StandaloneHandler.setAssetOnView(asset, (StandaloneAdLayout) result), view);
        });
    }

    /**
     * Viewability is evaluated later through serialExecutor rather than inside the click handler.
     */
    public final void onSkipClicked(View view) {
        serialExecutor.post(this::updateViewability);
    }

    /**
     * Does nothing once serialExecutor is inactive. When the tag requires verification, any
     * verification status other than 1 posts a VerificationException, which goes on to
     * handleError.
     */
    public final void trackPresentation(
            final TagResponse response,
            final RequestContext requestContext,
            final PresentationResult presentation
    ) {
        if (!serialExecutor.isActive()) return;
        if (lastResponse == null) return;

        eventDispatcher.dispatch(new PresentationEvent(
                placementId,
                cycleState.cycleId,
                response.getResponse(),
                requestContext,
                presentation.type,
                presentation.verificationStatus)
                , null);
        if (response.getResponse().getTag().getVerificationRequired()
                && presentation.verificationStatus != 1) {
            postError(new VerificationException(presentation, placementId, cycleState.cycleId, response.getResponse()));
        }
    }

    /**
     * Handles errors in two stages. A PlacementException for this placement is handled first and
     * returns before any error event is dispatched: the handler resets and, depending on whether
     * the next tag allows autoreload, either requests again as an autoload or completes the
     * placement.
     */
    public final void handleError(final AdException exception) {
        if (exception instanceof PlacementException) {
            String mismatchingPlacementId = exception.placementId;
            if (mismatchingPlacementId != null && mismatchingPlacementId.equals(this.placementId)) {
                Tags$GetNativeTagResponse nextTag = exception.nextTag;
                if (nextTag != null && nextTag.getTag().getConfig().getAutoreload()) {
                    resetAd();
                    requestAd(null, true);
                    return;
                } else {
                    resetAd();
                    onTagComplete(this.placementId, false);
                    return;
                }
            }
        }
        final PlayerController playerController = this.playerController;
        AdAsset asset = playerController == null ? null : playerController.asset;
        // When no progress is stored yet, the error is reported at position 0.
        final PlaybackProgress progress = (PlaybackProgress) progressHolder.getOrDefault(new PlaybackProgress(0, 0));
        eventDispatcher.dispatch(new ErrorEvent(exception,
                this.requestContext,
                asset,
                progress.current)
                , null);
        exception.getMessage();
        Log.getStackTraceString(exception);
        final Tags$GetNativeTagResponse nextTagToLoad = exception.nextTag;
        // The next tag is requested only if it exists, belongs to this placement, allows
        // autoreload and no cooldown is active; that request is an autoload, so it keeps the
        // current cycle id.
        if (nextTagToLoad != null
                && this.placementId.equals(exception.placementId)
                && nextTagToLoad.getTag().getConfig().getAutoreload()
                && !cooldownStore.isCooldownActive(this.placementId)) {
            final TagRequest nextTag = new TagRequest(nextTagToLoad.getTag(), false, false);
            SdkLog.d("StandaloneHandler", "requesting next tag because: " + exception.getMessage());
            resetAd();
            requestAd(nextTag, true);
        } else {
            // Otherwise the placement ends: it is released, and the error goes to the playback
            // listener once the view has been created, or to the request listener before that.
            SdkLog.w("StandaloneHandler", "placement completed due to error: " + exception.getMessage());
            release();
            final StandaloneAdPlaybackListener playbackListener = this.playbackListener;
            if (playbackListener != null) {
                playbackListener.onError(new SdkError(exception));
            } else {
                requestListener.onError(new SdkError(exception));
            }
        }
    }

}
