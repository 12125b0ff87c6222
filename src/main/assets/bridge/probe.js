// Loaded from /assets/bridge/ through the app's asset handler: reaching this line shows that
// sub-resources are served.
report('asset script: ok');
