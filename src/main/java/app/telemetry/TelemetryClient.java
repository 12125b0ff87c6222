/*
 * Defines two API handles, one for client notification and one for client telemetry, and sends
 * telemetry records through the ApiClient base. sendTelemetry builds a task call that requires the
 * telemetry feature and carries the record. It then submits the call and returns the resulting
 * Task.
 */
package app.telemetry;

import android.content.Context;

import app.shell.support.TaggedHolder;

import apicall.TaskCallBuilder;

import async.Task;

import clients.ClientFactory;

import decor.DecorViewHelper;

import features.Feature;

import gmsapi.ApiClient;
import gmsapi.ApiOptions;
import gmsapi.ApiSettings;
import gmsapi.ClientKey;

import gmsbase.FeatureSet;

import logging.TelemetryData;
import logging.TelemetryLogger;

public final class TelemetryClient extends ApiClient implements TelemetryLogger {
    public static final TaggedHolder CLIENT_NOTIFICATION_API;
    public static final TaggedHolder CLIENT_TELEMETRY_API;

    static {
        // Each handle gets its own new ClientKey and a ClientFactory built with a distinct code: 3
        // for notification, 4 for telemetry.
        ClientKey notificationKey = new ClientKey();
        ClientFactory notificationFactory = new ClientFactory(3);
        CLIENT_NOTIFICATION_API = new TaggedHolder("ClientNotification.API", notificationFactory, notificationKey);
        ClientKey telemetryKey = new ClientKey();
        ClientFactory telemetryFactory = new ClientFactory(4);
        CLIENT_TELEMETRY_API = new TaggedHolder("ClientTelemetry.API", telemetryFactory, telemetryKey);
    }

    public TelemetryClient(Context context, TaggedHolder taggedHolder, ApiOptions settings, ApiSettings interceptor) {
        super(context, taggedHolder, settings, interceptor);
    }

    public Task sendTelemetry(TelemetryData telemetryData) {
        // The call declares FeatureSet.TELEMETRY_FEATURE and disables autoResolve. The record
        // travels with the call inside a DecorViewHelper action.
        TaskCallBuilder builder = new TaskCallBuilder();
        builder.methodKey = 0;
        builder.features = new Feature[]{FeatureSet.TELEMETRY_FEATURE};
        builder.autoResolve = false;
        builder.action = new DecorViewHelper(telemetryData);
        // Submitted to the ApiClient base with code 2.
        return submit(2, builder.build());
    }
}
