// Ozon login check. Evaluated in the page; the value of the last expression goes back to
// LoginCheckCallback as JSON: {"loggedIn": true|false, "accountId": "<id or empty>"}.
(function () {
  function cookie(name) {
    var parts = document.cookie ? document.cookie.split('; ') : [];
    for (var i = 0; i < parts.length; i++) {
      var eq = parts[i].indexOf('=');
      if (eq > 0 && parts[i].substring(0, eq) === name) {
        return decodeURIComponent(parts[i].substring(eq + 1));
      }
    }
    return '';
  }
  var id = cookie('__Secure-user-id') || cookie('abt_data_user_id') || '';
  // Ozon keeps "0" in the user id cookie for guests.
  if (id === '0') id = '';
  var guestLink = document.querySelector('a[href*="/my/main"][data-widget="profileMenuAnonymous"], [data-widget="loginButton"]');
  var loggedIn = id !== '' || (!guestLink && !!document.querySelector('[data-widget="profileMenuAuthorized"], a[href*="/my/orderlist"]'));
  return { loggedIn: loggedIn, accountId: id };
})();
