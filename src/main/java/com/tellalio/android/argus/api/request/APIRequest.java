package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * One call of the backend's API: method, path below the API's address, the object sent as JSON
 * (or none) and the type the answer is read as.
 */
public abstract class APIRequest<T> {

    private final String mMethod;
    private final String mPath;
    private final Object mBody;
    private final TypeReference<T> mResponseType;

    protected APIRequest(String method, String path, Object body, TypeReference<T> responseType) {
        mMethod = method;
        mPath = path;
        mBody = body;
        mResponseType = responseType;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mPath;
    }

    public Object getBody() {
        return mBody;
    }

    public TypeReference<T> getResponseType() {
        return mResponseType;
    }
}
