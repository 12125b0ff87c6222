// Wildberries login check: {"loggedIn": true|false, "accountId": "<user id or empty>"}.
// The site keeps its session token in localStorage under wbx__tokenData; the token is a JWT
// whose payload names the user.
(function () {
  var id = '';
  var loggedIn = false;
  try {
    var raw = window.localStorage.getItem('wbx__tokenData');
    if (raw) {
      var data = JSON.parse(raw);
      var token = data && data.token;
      if (token) {
        loggedIn = true;
        var payload = token.split('.')[1];
        if (payload) {
          var json = JSON.parse(atob(payload.replace(/-/g, '+').replace(/_/g, '/')));
          if (json && json.user != null) id = String(json.user);
        }
      }
    }
  } catch (e) {
    // An unreadable token counts as logged out.
  }
  return { loggedIn: loggedIn, accountId: id };
})();
