/*
 * Builds or reuses the WebView for one tab id and returns it to the caller that supplies the
 * Context. Views are kept in manager.webViews by tab id, at most three at a time. To make room,
 * the first entry's state is saved to a bundle and that view is destroyed; the bundle is restored
 * when its tab is built again. A new view gets its settings, bridges, document-start scripts and
 * clients once. Every call, for new and reused views alike, sets layout params, the scroll-policy
 * tag and the listeners.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.my.tracker.obfuscated.h4_2
import com.vffin.browsershell.R
import listeners.TabAttachListener
import androidx.compose.runtime.MutableState
import java.util.WeakHashMap

/**
 * Can be invoked again for the same id and then hands back the existing view instead of a second
 * one.
 */
class WebViewCreator(
    private val manager: TabManager,
    private val id: String,
    private val initialUrl: String,
    private val owner: Any,
    private val recycled: Boolean,
    private val onNavigate: MutableState<Any?>,
    private val onScroll: MutableState<Any?>,
    private val chromePolicy: ScrollState,
    private val timeoutTask: SheetDragListener,
    private val layoutListener: View.OnLayoutChangeListener,
) : (Context) -> WebView {

    private companion object {
        // Layout listener most recently added to each view, so a reuse can replace it.
        private val layoutListeners = WeakHashMap<WebView, View.OnLayoutChangeListener>()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun invoke(context: Context): WebView {
        // Stored in the holder on both paths, replacing any factory from an earlier call.
        val factory = VisibilityCondition(onNavigate, onScroll, 0)
        val tabId = id
        val pendingReloads = manager.pendingReloads
        val activeJobs = manager.activeJobs
        // Track active loads regardless of pool state.
        val navigator = activeJobs.getOrPut(id) {
            TabNavigator(id, manager.context, manager)
        }
        val pendingNav = navigator.pendingReport
        val handler = navigator.handler
        val timeoutRunnable = navigator.timeoutRunnable

        // Reuse existing webView or create a new one.
        val existing = manager.webViews[id]
        val webViewObj: WebView
        if (existing != null) {
            webViewObj = existing.webView
            existing.owner = owner
            existing.recycled = recycled
            existing.factory = factory

            // Swapping the wrapper's base context moves the existing view onto the new host
            // context without recreating it; new views are built on a MutableContextWrapper for
            // this reason.
            existing.context.baseContext = context
            // Remove from old parent before moving to new hierarchy.
            (webViewObj.parent as? ViewGroup)?.removeView(webViewObj)

            // Restart the loading indicator timeout while the page is still loading.
            if (webViewObj.progress < 100) {
                // An existing start time is kept. Removing before posting leaves a single timeout
                // pending, firing 500 ms later.
                val now = SystemClock.elapsedRealtime()
                if (pendingNav.value == null) pendingNav.value = now
                handler.removeCallbacks(timeoutRunnable)
                handler.postDelayed(timeoutRunnable, 500L)
            }
        } else {
            // Save and destroy the oldest WebView if at capacity.
            while (manager.webViews.size >= 3) {
                val oldest = manager.webViews.entries.first()
                val oldId = oldest.key
                val bundle = Bundle()
                oldest.value.webView.saveState(bundle)
                pendingReloads[oldId] = bundle
                manager.destroyTab(oldest.key)
            }

            val mopId = MutableContextWrapper(context)
            webViewObj = WebView(mopId)
            webViewObj.addOnAttachStateChangeListener(
                TabAttachListener(
                    1,
                    manager,
                    tabId
                )
            )
            manager.webViews[id] = WebViewHolder(
                context = mopId,
                webView = webViewObj,
                owner = owner,
                recycled = recycled,
                factory = factory,
            )

            webViewObj.visibility = View.INVISIBLE
            webViewObj.settings.javaScriptEnabled = true
            navigator.manager.observer.onPageStarted(webViewObj, navigator.tabId)
            navigator.manager.observer.onPageClosed(webViewObj)
            webViewObj.settings.domStorageEnabled = true
            webViewObj.settings.setGeolocationEnabled(true)
            webViewObj.settings.useWideViewPort = true
            webViewObj.settings.loadWithOverviewMode = true
            webViewObj.settings.allowFileAccess = false
            webViewObj.settings.allowContentAccess = false
            // Block mixed HTTP subresources in every tab.
            webViewObj.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // The script below cancels _blank links and replaces window.open before such requests
            // can open a window.
            webViewObj.settings.setSupportMultipleWindows(true)
            // Handles window.open calls dropped inside sub-frames.
            val reportDropped = navigator::reportDroppedWindowOpen
            val openInCurrentTab = OpenInCurrentTab(
                navigator,
            )
            // Both features are needed, because the script added below posts through the listener
            // registered here.
            val hasRequiredAndroidApis = WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER") &&
                WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
            if (hasRequiredAndroidApis) {
                // Replace any earlier listener before registering it again.
                WebViewCompat.removeWebMessageListener(webViewObj, "NativeWindowLink")
                WebViewCompat.addWebMessageListener(
                    webViewObj, "NativeWindowLink", setOf("*"),
                    WindowLinkListener(
                        openInCurrentTab,
                        reportDropped,
                    ),
                )
                // The tag holds the script handle, so the link script is added once per view. In
                // the top frame it cancels clicks on _blank links and posts their absolute URL;
                // window.open posts its URL and returns null. In sub-frames, _blank and _top link
                // clicks are cancelled without posting. window.open there posts only the target
                // name, _blank if none, when a URL is given. _self, _parent and _top window.open
                // calls still navigate.
                if (webViewObj.getTag(R.id.native_window_script) == null) {
                    webViewObj.setTag(
                        R.id.native_window_script,
                        WebViewCompat.addDocumentStartJavaScript(
                            webViewObj,
                            """(function(){
  function send(url){try { NativeWindowLink.postMessage(JSON.stringify({url:new URL(url,document.baseURI).href})); } catch(e){} }
  document.addEventListener('click',function(e){
    var a=e.target.closest && e.target.closest('a[href]');
    if(a && (a.target.toLowerCase()==='_blank' || (window!==window.top && a.target.toLowerCase()==='_top'))){
      e.preventDefault(); if(window===window.top) send(a.href);
    }
  },true);
  var nativeOpen=window.open;
  // _self/_parent/_top navigate an existing frame (Ozon ID moves its login iframe this way): not a popup.
  window.open=function(url,target){
    var t=String(target||'').toLowerCase();
    if(t==='_self'||t==='_parent'||t==='_top') return nativeOpen.apply(window,arguments);
    if(window===window.top){ if(url) send(url); }
    else if(url){ try { NativeWindowLink.postMessage(JSON.stringify({dropped:t||'_blank'})); } catch(e){} }
    return null;
  };
})();""",
                            setOf("*"),
                        ),
                    )
                }
            }
            // Document-start script that hides app-install banners.
            if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT") &&
                webViewObj.getTag(R.id.app_banner_script) == null
            ) {
                // Read from the app assets once per view, guarded by its own tag.
                val banner = webViewObj.context.assets.open("android/hide-app-banners.js")
                    .bufferedReader().use { it.readText() }
                webViewObj.setTag(R.id.app_banner_script, WebViewCompat.addDocumentStartJavaScript(webViewObj, banner, setOf("*")))
            }
            // Purchase-flow state: the top frame reports only a coarse page mode.
            val onPage = PageInteractionUpdate(navigator, webViewObj)
            if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER") &&
                WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
            ) {
                WebViewCompat.addWebMessageListener(
                    webViewObj, "NativePageInteraction", setOf("*"),
                    h4_2(17, onPage),
                )
                // Runs only in the top frame on a fixed list of marketplace hosts, subdomains
                // included. Posts CHALLENGE if a captcha or challenge element is visible, else
                // AUTHENTICATION if a password, one-time-code or phone field is, else NORMAL, and
                // only when the mode changes. Mutations are batched into one scan 150 ms later.
                // While hidden the observer is off; becoming visible rescans at once. An element
                // counts as visible only if its computed style shows it and one of its boxes has
                // nonzero size.
                WebViewCompat.addDocumentStartJavaScript(
                    webViewObj,
                    """(function(){
  if(window!==window.top)return;
  var host=location.hostname.toLowerCase();
  if(!/(^|\.)(ozon\.ru|wb\.ru|wildberries\.ru|aliexpress\.ru|aliexpress\.com|market\.yandex\.ru)${'$'}/.test(host))return;
  var last='',scheduled=false,timer=null;
  function visible(selector){return Array.prototype.some.call(document.querySelectorAll(selector),function(el){
    var style=getComputedStyle(el);
    return style.visibility==='visible'&&style.display!=='none'&&Array.prototype.some.call(el.getClientRects(),function(rect){
      return rect.width>0&&rect.height>0;
    });
  });}
  function scan(){
    scheduled=false;timer=null;
    var challenge=visible('iframe[src*="captcha"],iframe[src*="challenge"],[id*="captcha"],[data-testid*="captcha"],.AdvancedCaptcha,.CheckboxCaptcha,.nc-container,#baxia-dialog-content');
    var auth=visible('input[type="password"],input[autocomplete="one-time-code"],input[type="tel"],input[autocomplete="tel"]');
    var mode=challenge?'CHALLENGE':auth?'AUTHENTICATION':'NORMAL';
    if(mode!==last){last=mode;NativePageInteraction.postMessage(mode);}
  }
  function schedule(){if(!document.hidden&&!scheduled){scheduled=true;timer=setTimeout(scan,150);}}
  function start(){
    var observer=new MutationObserver(schedule);
    function visibility(){
      observer.disconnect();
      if(timer!==null){clearTimeout(timer);timer=null;}
      scheduled=false;
      if(document.hidden)return;
      scan();
      observer.observe(document.documentElement,{childList:true,subtree:true,attributes:true,attributeFilter:['class','style','hidden','aria-hidden','open']});
    }
    document.addEventListener('visibilitychange',visibility);
    visibility();
  }
  if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',start,{once:true});else start();
})();""",
                    setOf("*"),
                )
            }

            // Downloads are handled by the tab navigator.
            webViewObj.setDownloadListener(DownloadStartListener(navigator))

            // CookieManager is process-wide, so this setting affects every WebView, not only this
            // one.
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            // Set only on new views; a reused view keeps the clients set when it was created.
            webViewObj.setWebChromeClient(TabChromeClient(navigator))
            webViewObj.setWebViewClient(TabWebViewClient(navigator))

            // Same timeout start as for a reused view that is still loading.
            if (webViewObj.progress < 100) {
                val now = SystemClock.elapsedRealtime()
                if (pendingNav.value == null) pendingNav.value = now
                handler.removeCallbacks(timeoutRunnable)
                handler.postDelayed(timeoutRunnable, 500L)
            }

            // Load the URL — restore existing state if available.
            val pendingUrl = manager.pendingLoads.remove(tabId)
            // A queued URL takes precedence over a saved state bundle.
            if (!pendingUrl.isNullOrBlank()) {
                webViewObj.loadUrl(pendingUrl)
            } else {
                val bundle = pendingReloads.remove(tabId)
                // restoreState gives null when nothing could be restored. Only then is initialUrl
                // loaded, and if it is blank too the view stays empty. Example: a tab evicted
                // earlier gets its bundle back and skips initialUrl.
                val restored = bundle?.let { webViewObj.restoreState(it) }
                // Fall back to the initial URL when no state could be restored.
                if (restored == null && initialUrl.isNotBlank()) {
                    webViewObj.loadUrl(initialUrl)
                }
            }
        }

        // This and everything below run on both paths, so a reused view picks up this call's tag
        // and listeners.
        webViewObj.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )

        val chromePolicy = chromePolicy
        webViewObj.setTag(
            R.id.browser_chrome_scroll_policy,
            chromePolicy,
        )
        webViewObj.setOnTouchListener(timeoutTask)
        // put returns the listener added by the previous call for this view, which is removed so
        // only the latest stays attached. Weak keys let discarded views drop out of the map.
        layoutListeners.put(webViewObj, layoutListener)?.let {
            webViewObj.removeOnLayoutChangeListener(it)
        }
        webViewObj.addOnLayoutChangeListener(layoutListener)

        // Setting replaces the previous scroll listener, so this call's onScroll state and policy
        // take effect.
        webViewObj.setOnScrollChangeListener(
            ScrollTracker(
                manager,
                tabId,
                chromePolicy,
                onScroll,
            )
        )

        return webViewObj
    }
}
