/*
 * Turns caller arguments into a RequestParams, wraps it in a RequestTask and submits it to the
 * shared ThreadPool, at either the tail or the head of the queue. The GET helpers pass method code
 * 2 and the POST helper passes 1. addPostTask, like addGetTaskToHead, always goes to the head, so
 * a POST overtakes tasks that are already waiting.
 */
package com.altavel.adsdk.http;

import com.altavel.adsdk.utils.SdkLog;

import org.apache.http.entity.StringEntity;

/**
 * Http请求发送工具
 *
 */
public class RequestSender {

    private static int counter = 0;

    /**
     * The taskId is stored as params.priority, and tag is always null from these helpers.
     */
    public static void addGetTask(String url, int taskId, ResultEntity resultEntity, RequestParams.ResultCallback callback) {
        enqueueTask(url, null, taskId, resultEntity, callback, 2, false, null);
    }

    public static void addGetTaskToHead(String url, int taskId, ResultEntity resultEntity, RequestParams.ResultCallback callback) {
        SdkLog.log("HTTP GET AddTaskToQueueHead ", url);
        enqueueTask(url, null, taskId, resultEntity, callback, 2, true, null);
    }

    public static void addPostTask(String url, StringEntity body, int taskId, ResultEntity resultEntity, RequestParams.ResultCallback callback) {
        enqueueTask(url, body, taskId, resultEntity, callback, 1, true, null);
    }

    private static void enqueueTask(String url, StringEntity body, int taskId, ResultEntity resultEntity, RequestParams.ResultCallback callback, int method,
            boolean isHead, Object tag) {
        RequestParams params = new RequestParams();
        params.url = url;
        params.priority = taskId;
        params.body = body;
        params.method = method;
        params.resultEntity = resultEntity;
        params.callback = callback;
        params.tag = tag;
        RequestTask task = new RequestTask(params);

        if (isHead) {
            ThreadPool.getInstance().addTaskToHead(task);
        } else {
            ThreadPool.getInstance().addTask(task);
        }
    }

}
