/*
 * Stand-in for the host SDK's registration information: what an extension registers with the
 * host, as rows of the host's extension and source tables.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

    /** The extension's row at the host. */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /** One row a notification source, each with its extension_specific_id. */
    public abstract ContentValues[] getSourceRegistrationConfigurations();
}
