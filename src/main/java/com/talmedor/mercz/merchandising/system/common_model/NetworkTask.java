/*
 * Carries what one HTTP request needs: whether it fetches data or a file, the method, the URL,
 * optional request parameters and the handler that receives the response. Nothing here sends the
 * request, and the object only stores these values through its setters. Every field except the
 * retry count and upload flag stays null until it is set.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkTask {

    public enum TASK_TYPE {
        DATA,
        FILE
    }

    public enum TASK_METHOD {
        GET,
        POST,
        PUT,
        DELETE
    }

    //データのリクエストか、ファイルのリクエストか
    private TASK_TYPE mRequestType;
    //HTTP　のメソッドは何か？
    private TASK_METHOD mReqeustMethod;
    //アクセスするサーバのアドレスは何か？
    private String mUrl;
    //POST だったら、何をPOST するか？
    private RequestParams mParameter;
    //どうやってレスポンスを処理するか
    private AsyncHttpResponseHandler mHandler;
    //何回のリトライをしたか
    private int mRetryCount=0;

    /**
     * Starts true and changes only through setUpload.
     */
    private boolean mUpload=true;

    public TASK_TYPE getRequestType() {
        return mRequestType;
    }

    public void setRequestType(TASK_TYPE requestType) {
        this.mRequestType = requestType;
    }

    public TASK_METHOD getReqeustMethod() {
        return mReqeustMethod;
    }

    public void setReqeustMethod(TASK_METHOD reqeustMethod) {
        this.mReqeustMethod = reqeustMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public RequestParams getParameter() {
        return mParameter;
    }

    public void setParameter(RequestParams parameter) {
        this.mParameter = parameter;
    }

    public AsyncHttpResponseHandler getHandler() {
        return mHandler;
    }

    public void setHandler(AsyncHttpResponseHandler handler) {
        this.mHandler = handler;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * The count starts at 0 and rises by one per call. Nothing in this class lowers or resets it.
     */
    public void onRetry() {
        this.mRetryCount++;
    }

    public boolean isUpload() {
        return mUpload;
    }

    public void setUpload(boolean upload) {
        mUpload = upload;
    }
}
