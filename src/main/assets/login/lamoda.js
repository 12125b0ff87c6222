// Lamoda login check: {"loggedIn": true|false, "accountId": "<customer id or empty>"}.
(function () {
  var id = '';
  try {
    var state = window.__NUXT__ && window.__NUXT__.state;
    var customer = state && (state.customer || (state.user && state.user.customer));
    if (customer && customer.id != null) id = String(customer.id);
  } catch (e) {
    // Page state not available: fall back to the page markup.
  }
  var loggedIn = id !== '' ||
    !!document.querySelector('a[href*="/customer/account/logout"], a[href*="/logout"]');
  return { loggedIn: loggedIn, accountId: id };
})();
