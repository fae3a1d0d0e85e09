package com.zalmeza.meetandeat.api;

/**
 * Receives the body of a successful ApiManager request, with the method and the url exactly as
 * they were given.
 */
public interface ApiCallBack {
    void fetchDataCallback(String methodType, String url, String response);
}
