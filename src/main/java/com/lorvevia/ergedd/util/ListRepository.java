/*
 * Loads album videos of a given type through the album service and always hands ListCallback a
 * non-null list. The callback gets the server's list on success and an empty ArrayList when the
 * payload is null or the request fails, so callers cannot tell a failure from an empty result.
 */
package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

public class ListRepository {

    public interface ListCallback {
        void onLoaded(List list);
    }

    public static ListRepository instance;

    /**
     * Lazily created singleton without locking.
     */
    public static ListRepository getInstance() {
        if (instance == null) {
            instance = new ListRepository();
        }
        return instance;
    }

    public void loadList(int type, final ListCallback callback) {
        Api.getAlbumService().getAlbumVideos(type).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object data) {
                handleList((List) data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                callback.onLoaded(new ArrayList<>());
            }

            private void handleList(List data) {
                if (data == null) {
                    callback.onLoaded(new ArrayList<>());
                } else {
                    callback.onLoaded(data);
                }
            }
        });
    }
}
