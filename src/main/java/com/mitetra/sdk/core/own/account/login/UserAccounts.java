/*
 * Keeps the device's account list as a JSON array string in private SharedPreferences and converts
 * entries to UserRecord values and back. Each change reads the whole list, drops entries with the
 * same username, and writes the whole list again, so save leaves one entry per username and puts
 * the newest at the front. Reads skip entries that do not parse, and an unreadable store reads as
 * empty. Preferences are reached through SDKApplication.getInstance(), so the application's
 * onCreate must have run.
 */
package com.mitetra.sdk.core.own.account.login;

import android.content.SharedPreferences;
import android.content.Context;
import android.text.TextUtils;

import com.mitetra.sdk.core.main.SDKApplication;
import com.mitetra.sdk.core.main.SDKData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The accounts that signed in on this device.
 */
public final class UserAccounts {
    private UserAccounts() {
    }

    public static class UserRecord {
        private final String username;
        private final String password;
        private final String uid;

        public UserRecord(String username, String password, String uid) {
            this.username = username;
            this.password = password;
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getUid() {
            return uid;
        }

        /**
         * A user from the server's data or a stored record; null for data that is no user.
         */
        public static UserRecord parse(String data) {
            // Null or empty data gives null without attempting to parse.
            if (TextUtils.isEmpty(data)) return null;
            try {
                JSONObject json = new JSONObject(data);
                String username = json.optString("username");
                // A record without a username, e.g. {"uid":"7"}, counts as no user. Password and
                // uid fall back to empty strings through optString.
                if (TextUtils.isEmpty(username)) return null;
                return new UserRecord(username, json.optString("password"), json.optString("uid"));
            } catch (JSONException e) {
                return null;
            }
        }

        JSONObject toJson() throws JSONException {
            // Writes the same three keys that parse reads. A null field is left out by put and
            // reads back as an empty string.
            return new JSONObject().put("username", username).put("password", password).put("uid", uid);
        }
    }

    /**
     * Accounts kept in SharedPreferences, most recent first.
     */
    public static final class UserStore {
        private static final String PREFS = "mitetra_accounts";
        private static final String KEY = "accounts";

        private UserStore() {
        }

        private static SharedPreferences prefs() {
            return SDKApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        public static LinkedList<UserRecord> getAll() {
            LinkedList<UserRecord> records = new LinkedList<>();
            try {
                // A missing key falls back to an empty array's text, so a fresh install yields an
                // empty list.
                JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    // Each entry goes through UserRecord.parse, and entries it rejects are dropped
                    // rather than failing the read. A JSON error midway stops the loop, but
                    // records already read are still returned.
                    UserRecord record = UserRecord.parse(array.getString(i));
                    if (record != null) records.add(record);
                }
            } catch (JSONException ignored) {
                // an unreadable store holds no accounts
            }
            return records;
        }

        /**
         * Stores the account first, in place of an older one of the same name.
         */
        public static void save(UserRecord record) {
            // Saving "b" over a store of [a, b, c] yields [b, a, c], with the new record's
            // password and uid replacing the old ones.
            LinkedList<UserRecord> records = without(record.getUsername());
            records.addFirst(record);
            write(records);
        }

        public static void remove(String username) {
            // Removing a name that is not stored rewrites the list unchanged.
            write(without(username));
        }

        /**
         * Stores the account and makes it SDKData's signed-in user.
         */
        public static void signIn(UserRecord record) {
            // The store is written before SDKData changes, so if write throws, the signed-in user
            // stays as it was.
            save(record);
            SDKData.setSdkUser(record);
        }

        private static LinkedList<UserRecord> without(String username) {
            LinkedList<UserRecord> records = getAll();
            // Matching uses exact, case-sensitive equality on the username.
            records.removeIf(stored -> stored.getUsername().equals(username));
            return records;
        }

        private static void write(LinkedList<UserRecord> records) {
            JSONArray array = new JSONArray();
            try {
                for (UserRecord stored : records) array.put(stored.toJson());
            } catch (JSONException e) {
                // A record that cannot be turned into JSON aborts the whole write instead of
                // saving part of the list.
                throw new IllegalStateException(e);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getAll already sees the new list.
            prefs().edit().putString(KEY, array.toString()).apply();
        }
    }
}
