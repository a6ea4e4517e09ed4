// Stand-in for com.lzy.okgo.request.GetRequest (OkGo HTTP library), which no package registry
// this build uses serves. A GET of one URL; OkDownload's tasks run it with okhttp3. Only the
// members the app calls.
package com.lzy.okgo.request;

public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
