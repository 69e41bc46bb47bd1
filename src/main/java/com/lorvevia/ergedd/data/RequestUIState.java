package com.lorvevia.ergedd.data;

/**
 * Request state of one list or page: whether a request is running and whether data has arrived.
 */
public class RequestUIState {

    private boolean loading;
    private boolean loaded;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
