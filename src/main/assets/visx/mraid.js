// The web-ad SDK's MRAID script, served from the assets for "mraid.js" (CustomWebViewClient): the page's side of
// mraid_bridge (JavaScriptBridge) and the setters the SDK's ready sequence calls.
(function () {
  var bridge = window.mraid_bridge;
  var listeners = {};
  var env = {state: 'loading', viewable: false, placementType: 'inline', expandProperties: {}, features: {},
             density: 1, maxSize: null, exposure: 0, volume: null, orientation: null};
  function call(name, args) {
    return bridge && bridge[name] ? bridge[name].apply(bridge, args || []) : undefined;
  }
  function json(text) {
    try { return JSON.parse(text); } catch (e) { return text; }
  }

  var mraid = window.mraid = {
    getVersion: function () { return '3.0'; },
    getState: function () { return env.state; },
    isViewable: function () { return env.viewable; },
    getPlacementType: function () { return env.placementType; },
    supports: function (feature) { return env.features[feature] === true; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    fireEvent: function (event, data) {
      (listeners[event] || []).slice().forEach(function (l) { l(data); });
    },
    setState: function (state) { env.state = state; mraid.fireEvent('stateChange', state); },
    setDensity: function (density) { env.density = Number(density); },
    setDefaultStickyProperties: function (threshold, width, height, position, mode) {
      env.sticky = {threshold: threshold, width: width, height: height, position: position, mode: mode};
    },
    initPlacementDimensions: function (width, height, maxWidth, maxHeight) {
      env.size = {width: width, height: height};
      env.maxSize = {width: maxWidth, height: maxHeight};
    },
    initPlacementEffect: function (effect) { env.effect = effect; },
    setIsMediationAdView: function (value) { env.mediation = value; },
    setIsUniversalAd: function (value) { env.universal = value; },
    setCurrentAppOrientation: function (orientation, locked) { env.orientation = {orientation: orientation, locked: locked}; },
    setCanUseOnScrollEvent: function (value) { env.canUseOnScroll = value; },
    getAbsoluteScreenSize: function () { return json(call('getAbsoluteScreenSize', [JSON.stringify(env.absSize || {})])); },
    exposureChange: function (percentage, rect, occlusion) {
      env.exposure = percentage;
      mraid.fireEvent('exposureChange', {exposedPercentage: percentage, visibleRectangle: rect, occlusionRectangles: occlusion});
    },
    audioVolumeChange: function (volume) { env.volume = volume; mraid.fireEvent('audioVolumeChange', volume); },
    visxOnScroll: function (offsetX, offsetY, total, delta) {
      mraid.fireEvent('visxOnScroll', {offsetX: offsetX, offsetY: offsetY, total: total, delta: delta});
    },
    // what the creative calls
    close: function () { call('close'); },
    unload: function () { call('unload'); },
    expand: function () { call('expand'); },
    resize: function () { call('resize'); },
    open: function (url) { call('open', [url]); },
    openInBrowser: function (url) { call('openInBrowser', [url]); },
    openInAppView: function (url) { call('openInAppView', [url]); },
    playVideo: function (url) { call('playVideo', [url]); },
    storePicture: function (url) { call('storePicture', [url]); },
    useCustomClose: function () { call('useCustomClose'); },
    createCalendarEvent: function (event) {
      var e = event || {};
      call('createCalendarEvent', [JSON.stringify(e), e.description, e.location, e.status, e.summary, e.start, e.end,
        e.recurrence ? JSON.stringify(e.recurrence) : '', e.transparency, e.reminder]);
    },
    getMaxSize: function () { return json(call('getMaxSize')); },
    getScreenSize: function () { return json(call('getScreenSize')); },
    getCurrentPosition: function () { return json(call('getCurrentPosition')); },
    getDefaultPosition: function () { return env.defaultPosition; },
    getLocation: function () { return json(call('getLocation')); },
    getCurrentAppOrientation: function () { return json(call('getCurrentAppOrientation')); },
    getExpandProperties: function () { return env.expandProperties; },
    setExpandProperties: function (p) { env.expandProperties = p; call('setExpandProperties', [String(p.width), String(p.height), String(!!p.useCustomClose)]); },
    setResizeProperties: function (p) {
      call('setResizeProperties', [String(p.width), String(p.height), p.customClosePosition, String(p.offsetX), String(p.offsetY), String(!!p.allowOffscreen)]);
    },
    setOrientationProperties: function (p) { call('setOrientationProperties', [String(p.allowOrientationChange), p.forceOrientation]); },
    setCloseButtonPosition: function (position) { call('setCloseButtonPosition', [position]); },
    setExitApplicationAlertData: function (active, title, message, cancel, close) { call('setExitApplicationAlertData', [active, title, message, cancel, close]); },
    logMessage: function (message) { call('logMessage', [message]); },
    initAudioVolumeChangeEvent: function () { call('initAudioVolumeChange'); },
    resetAdPosition: function () { call('visxRefreshPlacement'); }
  };
  ['visxClearPlacement', 'visxClosePlacement', 'visxRefreshPlacement', 'visxEnableOnScrollEvent', 'visxOnAdViewable',
   'visxSetPlacementDimension', 'visxSetPlacementEffect', 'visxShowAdvertisementMessageAbove',
   'visxShowAdvertisementMessageBelow', 'visxShowBrandedTakeoverSticky', 'visxHideBrandedTakeoverSticky',
   'visxVideoFinished', 'visxVideoWasCanceled', 'visxVideoWasMuted', 'visxVideoWasUnmuted'].forEach(function (name) {
    mraid[name] = function () { return call(name, Array.prototype.slice.call(arguments)); };
  });

  window.non_mraid = {
    setAbsSize: function (width, height) { env.absSize = {width: Number(width), height: Number(height)}; },
    setDefaultPosition: function (position) { env.defaultPosition = json(position); },
    setViewable: function (viewable) { env.viewable = viewable; mraid.fireEvent('viewableChange', viewable); },
    stopDurationTimer: function () { env.durationTimerStopped = true; }
  };
  window.internal = {
    setPlacementType: function (type) { env.placementType = type; },
    setExpandProperties: function (width, height, useCustomClose) {
      env.expandProperties = {width: width, height: height, useCustomClose: useCustomClose};
    },
    setFeatureSupport: function (features) { env.features = features; }
  };
})();
