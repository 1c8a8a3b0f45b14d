package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/** Stand-in for Google Drive's API and app-folder scope. */
public final class Drive {
    public static final Api API = new Api("drive");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
