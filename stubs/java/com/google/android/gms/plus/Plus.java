/*
 * Stand-in for play-services-plus, which no registry here serves at any version. Google+ is a
 * sign-in service and is not rebuilt: Plus.API is a real Api whose client needs no service, and
 * PeopleApi answers from the Google account that play-services-auth keeps as signed in on this
 * device (null when there is none).
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {
    private static final Api.ClientKey<PlusClient> KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new PlusClient();
                }
            }, KEY);

    public static final PeopleApi PeopleApi = new PeopleApi();

    private Plus() {
    }

    public static final class PeopleApi {
        public Person getCurrentPerson(GoogleApiClient client) {
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
            if (account == null) {
                return null;
            }
            final String photo = account.getPhotoUrl() == null ? "" : account.getPhotoUrl() + "?sz=50";
            return new Person() {
                public String getDisplayName() { return account.getDisplayName(); }
                public String getId() { return account.getId(); }
                // In this stub the gender is always OTHER and the profile URL is empty, whatever
                // the account holds; the Google+ service gave the profile's own values.
                public int getGender() { return Person.Gender.OTHER; }
                public String getUrl() { return ""; }
                public Image getImage() {
                    return new Image() {
                        public String getUrl() { return photo; }
                    };
                }
            };
        }
    }

    /** A client with no service behind it: it is connected as soon as it is asked to connect. */
    static final class PlusClient implements Api.Client {
        private boolean connected;

        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
        }
        public void disconnect() { connected = false; }
        public boolean isConnected() { return connected; }
        public boolean isConnecting() { return false; }
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        public boolean requiresSignIn() { return false; }
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        public boolean requiresAccount() { return false; }
        public boolean requiresGooglePlayServices() { return false; }
        public boolean providesSignIn() { return false; }
        public Intent getSignInIntent() { return null; }
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        public IBinder getServiceBrokerBinder() { return null; }
        public Feature[] getRequiredFeatures() { return new Feature[0]; }
        public String getEndpointPackageName() { return ""; }
        public int getMinApkVersion() { return 0; }
        public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
