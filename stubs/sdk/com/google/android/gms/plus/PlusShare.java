package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google+'s PlusShare: builds the share Intent (opening GoogleApiActivity) and reads deep links. */
public class PlusShare {
    public static final String EXTRA_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";

    public static Person createPerson(String id, String displayName) {
        return new Person(id, displayName, null);
    }

    public static String getDeepLinkId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_DEEP_LINK_ID);
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Activity activity) {
            intent = new Intent(activity, GoogleApiActivity.class).setAction(Intent.ACTION_SEND);
        }

        public Builder setRecipients(Person from, List<Person> recipients) {
            ArrayList<String> ids = new ArrayList<>();
            for (Person p : recipients) {
                ids.add(p.getId());
            }
            intent.putStringArrayListExtra("recipients", ids);
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            intent.putExtra("call_to_action", label).putExtra("call_to_action_url", uri).putExtra("call_to_action_deep_link", deepLinkId);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra("content_url", uri);
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId) {
            intent.putExtra(EXTRA_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
