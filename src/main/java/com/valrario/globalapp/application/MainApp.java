/*
 * Runs start-up once per process. onCreate initialises the settings, image loader and managers in
 * turn, then puts the last logged-in user id and the stored profile into UserSession, so screens
 * can read them at once. The lifecycle callbacks keep mActivities in step with created and
 * destroyed screens, and exitApp walks that list to finish them all.
 */
package com.valrario.globalapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetail;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.transport.TransportManager;
import com.valrario.globalapp.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts the settings, image loader, services and transports, and knows its
 * open screens so that it can close them all.
 */
public class MainApp extends Application {

    /**
     * Open screens in creation order; only the lifecycle callbacks add or remove entries.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ServiceManager.getInstance().init(this);
        TransportManager.getInstance().init(this);
        PersistenceManager.getInstance().init(this);
        // the user of the last login and the profile kept on the phone, for a start that goes
        // straight to the home screen
        UserSession.getInstance().setUserId(new UserLogInfoPref(this).getUserId());
        restoreProfile();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    private void restoreProfile() {
        try {
            // getUserData throws CacheException when no profile is stored; the catch then leaves
            // every profile field of the session at null or 0.
            ProfileDetail profile = ProfileDetailDao.getInstance(this).getUserData();
            UserSession session = UserSession.getInstance();
            session.setNickname(profile.nickname);
            session.setGender(profile.gender);
            session.setSignature(profile.signature);
            // Height, weight and birthday are stored as text and turned into ints by number().
            session.setHeight(number(profile.height));
            session.setWeight(number(profile.weight));
            session.setBirthday(number(profile.birthday));
        } catch (CacheException e) {
            // nothing kept yet
        }
    }

    private static int number(String text) {
        // Only a string of ASCII digits is parsed; null, empty, signed or decimal text such as
        // "-5" or "1.8" gives 0.
        return text == null || !text.matches("\\d+") ? 0 : Integer.parseInt(text);
    }

    /** Opens the home screen, closing the given screen when asked. */
    public void enterApp(Activity activity, boolean finish) {
        // The home screen is launched from the given activity before that activity is finished.
        activity.startActivity(new Intent(activity, MainActivity.class));
        if (finish) {
            activity.finish();
        }
    }

    /** Closes every open screen. */
    public void exitApp() {
        // Walks a copy, because finishing a screen can lead to onActivityDestroyed removing it
        // from mActivities while the loop runs.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }
}
