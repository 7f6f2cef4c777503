/*
 * fetchCacheDataOnNoNetwork sends a request through excute with two listeners of its own. The
 * service listener saves each successful payload through the dao registered for the adapter's
 * entity type. The screen listener forwards successes and swaps a NETWORK_ERROR for the cached
 * payload. The adapter converts between the reply's payload and the stored entity in both
 * directions. The BaseCacheListener supplies the parameters that choose which stored entity is
 * loaded. The constructor registers the home page and today's ride caches, and registerCache can
 * add more.
 */
package com.valrario.globalapp.service.base;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.persistence.base.cache.ICacheDao;
import com.valrario.globalapp.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.globalapp.persistence.sharedpref.main.MainPageDataDao;
import com.valrario.globalapp.persistence.sharedpref.bike.BikeTodayDataDao;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.home.HomeData;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests whose answer is kept: each success is saved in the cache of the adapter's entity type,
 * and when the network can't be reached the cached answer is handed to the screen instead.
 */
public class HttpCacheService extends HttpCommonService {

    /**
     * Keyed by the adapter's entity class; a type with no dao here is neither saved nor served
     * from cache, and its errors reach the screen unchanged.
     */
    private final Map<Class<?>, ICacheDao> mDaos = new HashMap<Class<?>, ICacheDao>();

    public HttpCacheService(Context context) {
        super(context);
        registerCache(HomeData.class, new MainPageDataDao(context));
        registerCache(BikeDayInfo.class, new BikeTodayDataDao(context));
    }

    /** Names where the answers of one entity type are kept. */
    public void registerCache(Class<?> entityType, ICacheDao dao) {
        // A second registration for the same type replaces the earlier dao.
        mDaos.put(entityType, dao);
    }

    /**
     * Gives the cache parameters (user, device...) that select the kept answer.
     */
    public class BaseCacheListener<T> {

        /**
         * This version returns an empty map, so loadCacheData gets no selection parameters unless
         * a subclass overrides it.
         */
        public HashMap<String, String> getCacheParams() {
            return new HashMap<String, String>();
        }
    }

    @SuppressWarnings("unchecked")
    public <T, E> void fetchCacheDataOnNoNetwork(ARequest request, final ICacheEntityAdapter<T, E> adapter,
                                                 TypeToken<Data<T>> type, final BaseCacheListener<Data<T>> cacheListener,
                                                 final UICallbackListener<Data<T>> uiListener) {
        // Looked up once, before the request is sent, so a dao registered afterwards is not used
        // by this request.
        final ICacheDao<E> dao = mDaos.get(adapter.getEntityType());
        excute(request, type, new HttpCallbackListener<Data<T>>() {
            @Override
            public void onSuccess(Data<T> result) {
                // Only a reply with code 1 gets here, since excute routes other codes to onError;
                // a null payload is skipped, so it never replaces what is stored.
                if (dao != null && result.getData() != null) {
                    dao.saveCahceData(adapter.transformToEntity(result.getData()));
                }
            }

            // Nothing to do on the service side: the fallback to the cache is handled in the
            // screen wrapper below.
            @Override
            public void onError(ErrorCode errorCode) {
            }
        }, new UICallbackListener<Data<T>>((android.app.Activity) null) {
            @Override
            public void handleSuccess(Data<T> result) {
                // The check is made here because this wrapper's own isAlive always answers true.
                if (uiListener.isAlive()) {
                    uiListener.handleSuccess(result);
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // The cache is read only for NETWORK_ERROR; a reply with an error code, a parse
                // failure or another Volley failure is passed on as it is.
                E entity = errorCode == ErrorCode.NETWORK_ERROR && dao != null
                        ? dao.loadCacheData(cacheListener.getCacheParams()) : null;
                if (!uiListener.isAlive()) {
                    return;
                }
                if (entity == null) {
                    uiListener.handleError(errorCode);
                    return;
                }
                // The cached payload is wrapped with code 1 so the screen receives it through
                // handleSuccess, the same way as a fresh reply.
                Data<T> cached = new Data<T>();
                cached.setCode(1);
                cached.setData(adapter.transformFromEntity(entity));
                uiListener.handleSuccess(cached);
            }

            @Override
            public boolean isAlive() {
                // Always true, so HttpCommonService always calls handleSuccess and handleError on
                // this wrapper, and they decide whether the screen's listener is still alive.
                return true;
            }

            @Override
            public Object getTag() {
                // Hands over the screen's fragment or activity as the tag, so this request can be
                // cancelled together with the screen's other requests.
                return uiListener.getTag();
            }
        });
    }
}
