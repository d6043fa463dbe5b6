/*
 * Callback that receives a discovered device's model description, model name and presentation URL.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

public interface UpnpDeviceAdded {
    public void upnpDeviceAdded(String msg_modelDescription, String msg_modelName, String msg_presentationURL);
}
