package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat under its ProGuard name (al, builder al.d),
 * members called: hands on to the platform's Notification.Builder, in the app's channel.
 */
public class al {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = NotificationCompat.platformBuilder(context);
        }

        /** setContentText */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setAutoCancel */
        public d b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSound */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setContentTitle */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setSmallIcon */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
