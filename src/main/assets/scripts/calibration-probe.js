// Calibration probe: the page's viewport as the WebView lays it out (CSS pixels and pixel ratio).
// Returns an object.
(function () {
  return {
    width: window.innerWidth,
    height: window.innerHeight,
    devicePixelRatio: window.devicePixelRatio || 1,
    readyState: document.readyState
  };
})();
