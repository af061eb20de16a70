/*
 * Builds the records the host reads when it registers this extension. One record describes the
 * extension and its settings screen, and a one-element array describes its single notification
 * source. Every label comes from the app's string resources, and every icon comes from
 * ExtensionUtils as a resource URI string, both read through the stored context.
 */
package de.belredor.liveware.extension.imapnotification;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * What the extension registers with the host: the extension with its configuration screen, and
 * its one mail notification source with the three event actions that onViewEvent answers.
 */
public class SampleRegistrationInformation extends RegistrationInformation {

    /**
     * Both getters read strings and icon URIs through this context on every call, so it must be
     * set before either runs.
     */
    private Context mContext;

    public SampleRegistrationInformation(Context context) {
        mContext = context;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        ContentValues values = new ContentValues();
        values.put("name", mContext.getString(R.string.extension_name));
        // The host finds the settings screen by its fully qualified class name, so renaming or
        // moving SamplePreferenceActivity changes what gets registered.
        values.put("configurationActivity", SamplePreferenceActivity.class.getName());
        values.put("configurationText", mContext.getString(R.string.configuration_text));
        values.put("iconLargeUri", ExtensionUtils.getUriString(mContext, R.drawable.icon));
        values.put("extensionIconUri", ExtensionUtils.getUriString(mContext, R.drawable.icon_extension));
        return values;
    }

    @Override
    public ContentValues[] getSourceRegistrationConfigurations() {
        ContentValues values = new ContentValues();
        // The source is tied to this constant, and NotificationUtil.getSourceId looks the
        // registered source up again by the same value.
        values.put("extension_specific_id", SampleExtensionService.EXTENSION_SPECIFIC_ID);
        values.put("name", mContext.getString(R.string.source_name));
        values.put("iconUri1", ExtensionUtils.getUriString(mContext, R.drawable.icn_30x30_message_notification));
        values.put("iconUri2", ExtensionUtils.getUriString(mContext, R.drawable.icn_18x18_message_notification));
        values.put("textToSpeech", mContext.getString(R.string.text_to_speech));
        values.put("action1", mContext.getString(R.string.action_event_1));
        values.put("action2", mContext.getString(R.string.action_event_2));
        values.put("action3", mContext.getString(R.string.action_event_3));
        // Each array entry registers one source, so this extension has exactly one.
        return new ContentValues[] {values};
    }
}
