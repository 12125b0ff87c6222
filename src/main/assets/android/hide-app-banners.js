// Runs at document start in every frame: hides "open in the app" / "install the app" banners.
(function () {
  if (window.__hideAppBanners) return;
  window.__hideAppBanners = true;
  var css = [
    'meta[name="apple-itunes-app"]',
    '[class*="smart-banner"]', '[id*="smart-banner"]', '[class*="smartbanner"]', '[id*="smartbanner"]',
    '[class*="app-banner"]', '[id*="app-banner"]', '[class*="appBanner"]', '[data-widget="appBanner"]'
  ].join(',') + '{display:none !important;}';
  function inject() {
    var root = document.head || document.documentElement;
    if (!root) return false;
    var style = document.createElement('style');
    style.textContent = css;
    root.appendChild(style);
    return true;
  }
  if (!inject()) document.addEventListener('DOMContentLoaded', inject, { once: true });
})();
