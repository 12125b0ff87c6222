// Ozon sign-in state (ShoppingWebTracker, run only in the top frame): once the page has loaded, the
// "marketplaceOzonData" listener gets {type: 'login_state', logged_in, account_id}. The account id
// is the __Secure-user-id cookie (0 when signed out); without it, a header with no "Войти" counts.
(function () {
  if (!window.marketplaceOzonData) return;
  window.addEventListener('load', function () {
    var m = document.cookie.match(/(?:^|;\s*)__Secure-user-id=(\d+)/);
    var header = document.querySelector('header');
    var loggedIn = m ? m[1] !== '0' : !!header && !/Войти/.test(header.innerText || '');
    marketplaceOzonData.postMessage(JSON.stringify({
      type: 'login_state',
      logged_in: loggedIn,
      account_id: m && m[1] !== '0' ? m[1] : ''
    }));
  });
})();
