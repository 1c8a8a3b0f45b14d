package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google+ (Plus API, account and people). The signed-in account is the client's
 * (GoogleApiClient.setAccount); the people in the user's circles are only those a test adds.
 */
public final class Plus {
    public interface Account {
        void clearDefaultAccount(GoogleApiClient client);
    }

    public static final Api API = new Api("plus");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private static final List<Person> visible = new ArrayList<>();

    /** Puts a person in the signed-in user's circles. */
    public static void addVisible(Person person) {
        visible.add(person);
    }

    public static void reset() {
        visible.clear();
    }

    public static final Account AccountApi = client -> GoogleApiClient.setAccount(null);

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.getAccount();
        }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            return result(client, client.isConnected() ? visible : new ArrayList<>());
        }

        @Override
        public PendingResult<LoadPeopleResult> load(GoogleApiClient client, Collection<String> personIds) {
            List<Person> found = new ArrayList<>();
            for (Person p : visible) {
                if (client.isConnected() && personIds.contains(p.getId())) {
                    found.add(p);
                }
            }
            return result(client, found);
        }

        private PendingResult<LoadPeopleResult> result(GoogleApiClient client, List<Person> people) {
            final Status status = Status.of(client);
            final PersonBuffer buffer = new PersonBuffer(new ArrayList<>(people));
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public PersonBuffer getPersonBuffer() {
                    return buffer;
                }
            });
        }
    };
}
