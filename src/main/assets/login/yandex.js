// Yandex Market login check: {"loggedIn": true|false, "accountId": "<login or empty>"}.
// Yandex Passport sets the readable yandex_login cookie for a signed-in user.
(function () {
  var login = '';
  var parts = document.cookie ? document.cookie.split('; ') : [];
  for (var i = 0; i < parts.length; i++) {
    if (parts[i].indexOf('yandex_login=') === 0) {
      login = decodeURIComponent(parts[i].substring('yandex_login='.length));
    }
  }
  return { loggedIn: login !== '', accountId: login };
})();
