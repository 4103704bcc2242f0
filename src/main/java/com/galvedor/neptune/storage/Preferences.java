/*
 * Keeps the app's settings and session state in one private SharedPreferences file, exposed as
 * typed getters and setters over fixed keys, with a shared instance from getInstance. Objects such
 * as the account, configuration, polling event and push message list are stored as JSON strings
 * and parsed again on every read, so callers always get fresh objects. The push message list is
 * read, changed and written back inside a static lock, and each save sorts it oldest first by
 * received time. Setting the location type also stamps the current UTC time, which
 * isLocationTypeCheckRequired compares against a stored delay in hours.
 */
package com.galvedor.neptune.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvedor.neptune.App;
import com.galvedor.neptune.model.Account;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.NotificationMessageModel;
import com.galvedor.neptune.model.event.PollingEvent;
import com.galvedor.neptune.network.PushNotifications.JPush.JPushUtilities;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.utils.PollingDateUtils;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class Preferences {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static Preferences preferences;

    /**
     * Shared Gson used for the account, configuration and push messages; the polling event methods
     * build their own plain Gson instead.
     */
    private Gson gson;

    /**
     * Default for text reads, so an unset text key comes back empty rather than null.
     */
    public final String DEFAULT_STRING = "";
    private final String PROP_AUTHORIZATION_TOKEN = "authorization_token";
    private final String PROP_CURRENT_USER = "current_user";
    private final String PROP_CONFIGURATION = "configuration";
    private final String PROP_LAST_EMAIL = "last_email";
    private final String PROP_LAST_PASSWORD = "last_password";
    private final String PROP_LAST_APP_VERSION = "last_app_version";
    private final String PROP_LAST_LATITUDE = "last_latitude";
    private final String PROP_LAST_LONGITUDE = "last_longitude";
    private final String PROP_USE_LOCATION_SERVICES = "use_location_services";
    private final String PROP_LANGUAGE_CODE = "language_code";
    private final String PROP_IS_FIRST_LOGIN = "is_first_login";
    private final String PROP_HAS_SHOWN_SLIDER = "has_shown_slider";
    private final String PROP_LAST_PAYMENT_DETAILS_PROMPT_TIME = "last_payment_details_prompt_time";
    private final String POLLING_EVENT = "polling_event";

    private final String PUSH_MESSAGES = "push_messages";

    private final String LOCATION_TYPE = "location_type";
    private final String LOCATION_LAST_TYPE_CHECK_DATETIME_UTC = "location_last_type_check_datetime_utc";
    private final String LOCATION_TYPE_CHECK_DELAY_HOURS = "location_type_check_delay_hours";

    private final String PAYMENTS_SCREEN_OPTION = "payments_screen_option";
    private final String PAYMENTS_SCREEN_OPTION_VALUE = "payments_screen_option_value";

    private final String USE_UPDATE_PROMPT = "use_update_prompt";

    private final String WAS_FIRST_LAUNCH_PERMISSIONS_EXPLANATION_SHOWN = "was_first_launch_permissions_explanation_shown";

    /**
     * Gson cannot learn the element type from ArrayList.class alone; this token makes stored
     * entries parse back as NotificationMessageModel objects.
     */
    private static final Type pushMessagesListType = new TypeToken<ArrayList<NotificationMessageModel>>() {
    }.getType();
    /**
     * Static lock around every read-modify-write of the push message list, so a concurrent add,
     * update or expiry pass cannot save over another's changes.
     */
    private static final Object pushMessagesLock = new Object();

    private SharedPreferences settings;

    /**
     * Opens the preferences file in mode 0, the private mode, through the application instance, so
     * App.getInstance() must already be set.
     */
    public Preferences() {
        gson = GsonWrapper.getGson();
        settings = App.getInstance().getSharedPreferences("com.galvedor.neptune", 0);
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Preferences getInstance() {
        if (preferences == null) {
            preferences = new Preferences();
        }

        return preferences;
    }

    public boolean getWasFirstLaunchPermissionsExplanationShown() {
        return getBoolean(WAS_FIRST_LAUNCH_PERMISSIONS_EXPLANATION_SHOWN, false);
    }

    public void setWasFirstLaunchPermissionsExplanationShown(boolean wasShown) {
        setBoolean(WAS_FIRST_LAUNCH_PERMISSIONS_EXPLANATION_SHOWN, wasShown);
    }

    public boolean getUseAppUpdatePrompt() {
        // Defaults to true, so the update prompt stays on until it is turned off.
        return getBoolean(USE_UPDATE_PROMPT, true);
    }

    public void setUseAppUpdatePrompt(boolean useUpdatePrompt) {
        setBoolean(USE_UPDATE_PROMPT, useUpdatePrompt);
    }

    public int getPaymentsScreenOption() {
        return getInt(PAYMENTS_SCREEN_OPTION, 0);
    }

    public void setPaymentsScreenOption(int paymentsScreenOption) {
        setInt(PAYMENTS_SCREEN_OPTION, paymentsScreenOption);
    }

    public String getPaymentsScreenOptionValue() {
        return getString(PAYMENTS_SCREEN_OPTION_VALUE, "");
    }

    public void setPaymentsScreenOptionValue(String value) {
        setString(PAYMENTS_SCREEN_OPTION_VALUE, value);
    }

    public int getLocationType() {
        return getInt(LOCATION_TYPE, 0);
    }

    /**
     * Also records the current UTC time in milliseconds, so every call restarts the delay window
     * that isLocationTypeCheckRequired measures.
     */
    public void setLocationType(int locationType) {
        setInt(LOCATION_TYPE, locationType);
        setLong(LOCATION_LAST_TYPE_CHECK_DATETIME_UTC, PollingDateUtils.getUtcNow().getTimeInMillis());
    }

    public int getLocationTypeCheckDelayHours() {
        // Defaults to 24 hours when no delay has been stored.
        return getInt(LOCATION_TYPE_CHECK_DELAY_HOURS, 24);
    }

    public void setLocationTypeCheckDelayHours(int locationTypeCheckDelayHours) {
        setInt(LOCATION_TYPE_CHECK_DELAY_HOURS, locationTypeCheckDelayHours);
    }

    /**
     * True when no check time is stored, or when the last check plus the delay is already past.
     * Example: last check at 10:00 UTC with a 24 hour delay gives a next check at 10:00 the
     * following day; at 09:59 this returns false, just after 10:00 it returns true.
     */
    public boolean isLocationTypeCheckRequired() {
        long lastLocationTypeCheckDateTime = getLong(LOCATION_LAST_TYPE_CHECK_DATETIME_UTC, 0);

        if (lastLocationTypeCheckDateTime == 0) {
            return true;
        }
        else {
            int delay = getLocationTypeCheckDelayHours();

            // Only used as a Calendar to hold the stored time; its own current value is replaced
            // on the next line.
            Calendar nextCheckTime = PollingDateUtils.getUtcNow();
            nextCheckTime.setTimeInMillis(lastLocationTypeCheckDateTime);
            nextCheckTime.add(Calendar.HOUR_OF_DAY, delay);

            return nextCheckTime.before(PollingDateUtils.getUtcNow());
        }
    }

    /**
     * A null account is saved as a null string, which removes the key, so getCurrentAccount then
     * returns null.
     */
    public void setCurrentAccount(Account user) {
        String json = null;

        if (user != null) {
            json = gson.toJson(user);
        }

        Logger.d("Set User = " + json);
        setString(PROP_CURRENT_USER, json);
    }

    /**
     * Returns null when the key is missing or empty; otherwise a new Account parsed from the
     * stored JSON.
     */
    public Account getCurrentAccount() {
        String json = getString(PROP_CURRENT_USER, null);
        Account user = null;

        if (! TextUtils.isEmpty(json)) {
            user = gson.fromJson(json, Account.class);
        }

        return user;
    }

    public String getAuthorizationToken() {
        return getString(PROP_AUTHORIZATION_TOKEN, null);
    }

    public void setAuthorizationToken(String value) {
        setString(PROP_AUTHORIZATION_TOKEN, value);
    }

    /**
     * Logged in needs both a stored account and a non-empty token; either one alone returns false.
     */
    public boolean isUserLogged() {
        return (getCurrentAccount() != null && ! TextUtils.isEmpty(getAuthorizationToken()));
    }

    /**
     * Same scheme as setCurrentAccount: null removes the key, anything else is stored as JSON.
     */
    public void setConfiguration(Configuration configuration) {
        String json = null;

        if (configuration != null) {
            json = gson.toJson(configuration);
        }

        Logger.d("Set configuration = " + json);
        setString(PROP_CONFIGURATION, json);
    }

    public Configuration getConfiguration() {
        String json = getString(PROP_CONFIGURATION, null);
        Configuration configuration = null;

        if (! TextUtils.isEmpty(json)) {
            configuration = gson.fromJson(json, Configuration.class);
        }

        return configuration;
    }

    public String getLastEmail() {
        return getString(PROP_LAST_EMAIL, DEFAULT_STRING);
    }

    public void setLastEmail(String value) {
        setString(PROP_LAST_EMAIL, value);
    }

    public String getLastPassword() {
        return getString(PROP_LAST_PASSWORD, DEFAULT_STRING);
    }

    public void setLastPassword(String value) {
        setString(PROP_LAST_PASSWORD, value);
    }

    public int getLastAppVersion() {
        return getInt(PROP_LAST_APP_VERSION, 0);
    }

    public void setLastAppVersion(int value) {
        setInt(PROP_LAST_APP_VERSION, value);
    }

    public boolean getUseLocationServices() {
        return getBoolean(PROP_USE_LOCATION_SERVICES, true);
    }

    public void setUseLocationServices(boolean value) {
        setBoolean(PROP_USE_LOCATION_SERVICES, value);
    }

    /**
     * Normalizes the stored code to one of two values: any listed Chinese variant becomes zh_CN
     * and any other non-empty code becomes en. Example: zh_TW gives zh_CN, fr gives en. An unset
     * code stays empty.
     */
    public String getLanguageCode() {
        String lang = getString(PROP_LANGUAGE_CODE, DEFAULT_STRING);

        if (! TextUtils.isEmpty(lang)) {
            switch (lang) {
                case "zh":
                case "zh_CN":
                case "zh_TW":
                case "zh_HK":
                    lang = "zh_CN";
                    break;
                default:
                    lang = "en";
                    break;
            }
        }

        return lang;
    }

    public void setLanguageCode(String value) {
        setString(PROP_LANGUAGE_CODE, value);
    }

    public boolean getIsFirstLogin() {
        return getBoolean(PROP_IS_FIRST_LOGIN, true);
    }

    public void setIsFirstLogin(boolean value) {
        setBoolean(PROP_IS_FIRST_LOGIN, value);
    }

    public boolean getHasShownSlider() {
        return getBoolean(PROP_HAS_SHOWN_SLIDER, false);
    }

    public void setHasShownSlider(boolean value) {
        setBoolean(PROP_HAS_SHOWN_SLIDER, value);
    }

    public String getLastLatitude() {
        return getString(PROP_LAST_LATITUDE, DEFAULT_STRING);
    }

    public void setLastLatitude(String value) {
        setString(PROP_LAST_LATITUDE, value);
    }

    public String getLastLongitude() {
        return getString(PROP_LAST_LONGITUDE, DEFAULT_STRING);
    }

    public void setLastLongitude(String value) {
        setString(PROP_LAST_LONGITUDE, value);
    }

    /**
     * Returns 0 when no prompt time was ever stored.
     */
    public long getLastPaymentDetailsPromptTime() {
        return getLong(PROP_LAST_PAYMENT_DETAILS_PROMPT_TIME, 0L);
    }

    public void setLastPaymentDetailsPromptTime(long value) {
        setLong(PROP_LAST_PAYMENT_DETAILS_PROMPT_TIME, value);
    }

    /**
     * Counts entries whose isRead flag is false; the list is read under the lock, but the count
     * runs on that copy.
     */
    public int getNumberOfUnreadMessages() {
        int counter = 0;

        ArrayList<NotificationMessageModel> list = getPushMessages();

        for (NotificationMessageModel messageModel : list) {
            if (!messageModel.isRead) {
                counter++;
            }
        }

        return counter;
    }

    public ArrayList<NotificationMessageModel> getPushMessages() {
        return getPushMessages(true);
    }

    /**
     * Wraps the single message in a list so it goes through the same matching as
     * updatePushMessages.
     */
    public ArrayList<NotificationMessageModel> updatePushMessage(NotificationMessageModel notificationMessageModel) {
        ArrayList<NotificationMessageModel> notificationMessageModels = new ArrayList<>();
        notificationMessageModels.add(notificationMessageModel);

        return updatePushMessages(notificationMessageModels);
    }

    /**
     * For each stored message, tries the incoming messages in order and stops at the first for
     * which update returns true. Incoming messages that match nothing are not added. The stored
     * list is then saved and returned in its new sorted order.
     */
    public ArrayList<NotificationMessageModel> updatePushMessages(ArrayList<NotificationMessageModel> notificationMessageModels) {
        ArrayList<NotificationMessageModel> list;

        synchronized (pushMessagesLock) {
            list = getPushMessages(false);

            for (NotificationMessageModel messageModel : list) {
                Iterator<NotificationMessageModel> iterator = notificationMessageModels.iterator();
                while (iterator.hasNext()) {
                    if (messageModel.update(iterator.next())) {
                        break;
                    }
                }
            }

            setPushMessages(list, false);
        }

        return list;
    }

    /**
     * A null message leaves storage untouched and returns the current list unchanged.
     */
    public ArrayList<NotificationMessageModel> addPushMessage(NotificationMessageModel notificationMessageModel) {
        ArrayList<NotificationMessageModel> list;

        synchronized (pushMessagesLock) {
            list = getPushMessages(false);

            if (notificationMessageModel != null) {
                list.add(notificationMessageModel);
                setPushMessages(list, false);
            }
        }

        return list;
    }

    /**
     * Drops expired messages, then saves copies marked read while returning the unmarked
     * originals, so the caller still sees which messages were unread before this call.
     */
    public ArrayList<NotificationMessageModel> getNotExpiredMessagesThenSetThemRead() {
        ArrayList<NotificationMessageModel> list, listTemp;

        synchronized (pushMessagesLock) {
            // Lock-free variant, since pushMessagesLock is already held here.
            list = removeExpiredMessages(false);

            listTemp = new ArrayList<>(list.size());
            for (NotificationMessageModel messageModel : list) {
                // Copies are changed instead of the originals so the returned list keeps its
                // original isRead values.
                NotificationMessageModel copy = messageModel.copy();
                copy.isRead = true;
                listTemp.add(copy);
            }
            setPushMessages(listTemp, false);
        }

        return list;
    }

    /**
     * Remove expired push notifications.
     */
    public ArrayList<NotificationMessageModel> removeExpiredMessages() {
        return removeExpiredMessages(true);
    }

    /**
     * Pass false only when the caller already holds pushMessagesLock.
     */
    private ArrayList<NotificationMessageModel> removeExpiredMessages(boolean useLock) {
        if (useLock) {
            synchronized (pushMessagesLock) {
                return removeExpiredMessagesCore();
            }
        }
        else {
            return removeExpiredMessagesCore();
        }
    }

    /**
     * Keeps only messages received strictly after the current local time minus 30 days, saves that
     * list and returns it. Example: a message received 29 days ago is kept, and one received 30
     * days and one minute ago is dropped.
     */
    private ArrayList<NotificationMessageModel> removeExpiredMessagesCore() {
        ArrayList<NotificationMessageModel> list = getPushMessages(false);

        final int expirationPeriodDays = 30;
        final ArrayList<NotificationMessageModel> listResult = new ArrayList<>();
        final Calendar minimumDate = Calendar.getInstance();
        minimumDate.add(Calendar.DATE, -expirationPeriodDays);
        Date date = minimumDate.getTime();
        for (NotificationMessageModel messageModel : list) {
            if (messageModel.received.after(date)) {
                listResult.add(messageModel);
            }
        }

        setPushMessages(listResult, false);

        return listResult;
    }

    /**
     * A missing or empty value yields a new empty list; with useLock true the lock covers only the
     * read, not the parse.
     */
    private ArrayList<NotificationMessageModel> getPushMessages(boolean useLock) {
        String json;

        if (useLock) {
            synchronized (pushMessagesLock) {
                json = getString(PUSH_MESSAGES, null);
            }
        }
        else {
            json = getString(PUSH_MESSAGES, null);
        }

        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        return gson.fromJson(json, pushMessagesListType);
    }

    /**
     * A null list is stored as an empty string, which getPushMessages reads back as an empty list.
     */
    private void setPushMessages(ArrayList<NotificationMessageModel> messageModels, boolean useLock) {
        String json = "";

        if (messageModels != null) {
            // Sorts the caller's list in place, oldest first, so lists returned by update, add and
            // expiry come back in that order too.
            Collections.sort(messageModels, (lhs, rhs) -> lhs.received.compareTo(rhs.received));

            json = gson.toJson(messageModels);
        }

        JPushUtilities.log("Saving Push Messages as: " + json);

        if (useLock) {
            synchronized (pushMessagesLock) {
                setString(PUSH_MESSAGES, json);
            }
        }
        else {
            setString(PUSH_MESSAGES, json);
        }
    }

    public int getInt(final String key, final int defValue) {
        return settings.getInt(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, with no
     * result reported to the caller.
     */
    public void setInt(final String key, final int value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public long getLong(final String key, final long defValue) {
        return settings.getLong(key, defValue);
    }

    public void setLong(final String key, final long value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public float getFloat(final String key, final float defValue) {
        return settings.getFloat(key, defValue);
    }

    public void setFloat(final String key, final float value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public String getString(final String key, final String defValue) {
        return settings.getString(key, defValue);
    }

    /**
     * Passing null removes the key, which is how the JSON setters clear stored objects.
     */
    public void setString(final String key, final String value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void setBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Removes every key in this file, including the account, token, configuration and push
     * messages.
     */
    public void clearAll() {
        final SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Uses a plain Gson, as setPollingEvent does, so both sides read and write the same JSON form.
     */
    public PollingEvent getPollingEvent() {
        Gson gson = new Gson();

        String json = getString(POLLING_EVENT, DEFAULT_STRING);
        PollingEvent pollingEvent = null;

        if (! TextUtils.isEmpty(json)) {
            pollingEvent = gson.fromJson(json, PollingEvent.class);
        }

        return pollingEvent;
    }

    public void setPollingEvent(final PollingEvent value) {
        // A null event is stored as the JSON text null, which getPollingEvent parses back to null.
        setString(POLLING_EVENT, new Gson().toJson(value));
    }
}
