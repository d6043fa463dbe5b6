/*
 * Callback for loads tagged with a request type: the onLoadFinish overloads carry different
 * payloads, and onLoadFail carries the exception.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import java.util.ArrayList;

public interface OnLoadFinishListener{
    public void onLoadFinish(int request_type);
    public void onLoadFinish(int request_type, ArrayList<EFMRouter> eFMRouterList);
    public void onLoadFinish(int request_type, String data);
    public void onLoadFinish(int request_type, boolean result, String host, int port);
    public void onLoadFail(int request_type, Exception e);
}
