package com.solmedex.omsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.solmedex.common.utils.ShareTempFileProvider;

import java.io.File;

public class IntentUitl {
    /**
     * This app's notification settings.
     */
    public static Intent getNotificationIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        return intent;
    }

    /**
     * Views the file in an app that takes its type (from the extension). The file goes out as a
     * content: uri of ShareTempFileProvider, as a file: uri may not leave the app.
     */
    public static Intent getOpenFileIntent(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ShareTempFileProvider.getUriForFile(context, ShareTempFileProvider.AUTHORITY, file), type == null ? "*/*" : type);
        return intent;
    }
}
