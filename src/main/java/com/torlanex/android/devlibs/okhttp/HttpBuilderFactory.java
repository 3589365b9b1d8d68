/*
 * Singleton that hands out a new PostBuilder or GetBuilder on every call, so url, params and
 * success code never carry over between requests.
 */
package com.torlanex.android.devlibs.okhttp;

public class HttpBuilderFactory {
    private HttpBuilderFactory() {
    }

    //静态内部类机制保证单例
    private static class FactoryHolder{
        private static HttpBuilderFactory INSTANCE = new HttpBuilderFactory();
    }

    public static HttpBuilderFactory getInstance(){
        return FactoryHolder.INSTANCE;
    }

    public PostBuilder newPostBuilder(){
        return new PostBuilder();
    }

    public GetBuilder newGetBuilder(){
        return new GetBuilder();
    }
}
