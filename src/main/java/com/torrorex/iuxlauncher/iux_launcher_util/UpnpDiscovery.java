/*
 * Finds UPnP internet gateway devices on the local network and reports their model details to a
 * UpnpDeviceAdded delegate. startDiscovery launches MainDiscoverThread, which sends an SSDP
 * M-SEARCH over UDP and, for about ten seconds, queues the first reply from each sender address.
 * Up to three ConnectionXML_Detail_Info workers take replies from that queue through the
 * synchronized setGetRouterInfo. Each worker fetches the description XML named in the LOCATION
 * header and passes its model description, name and presentation URL to the delegate when the name
 * contains a fixed marker. stopDiscovery ends the threads by closing the socket and HTTP
 * connections they block on, and the delegate is called on worker threads.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class UpnpDiscovery {
    /**
     * Standard SSDP port, used both in the Host header and as the send destination.
     */
    static final int PORT = 1900;
    private static final String MULTICAST_IP = "239.255.255.250";
    /**
     * The ST line restricts replies to version 1 internet gateway devices, and MX 3 lets devices
     * wait up to three seconds before answering.
     */
    private static final String DiscoverString =
            "M-SEARCH * HTTP/1.1\r\n" +
                    "Host: " + MULTICAST_IP + ":" + PORT + "\r\n" +
                    "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n" +
                    "Man: \"ssdp:discover\"\r\n" +
                    "MX: 3\r\n" +
                    "\r\n";

    private UpnpDeviceAdded mDelegate = null;

    /**
     * First-in first-out queue of raw SSDP replies, shared between the receive thread and the
     * workers; only setGetRouterInfo touches it.
     */
    private ArrayList<String> discovered_router;
    private boolean m_bCancel_Discover = false;
    private MainDiscoverThread mainDiscoverThread = null;
    /**
     * Three worker slots; a null entry is free for the receive thread to fill.
     */
    private ConnectionXML_Detail_Info[] m_thread_array = null;


    public void stopDiscovery() {
        m_bCancel_Discover = true;
        if (mainDiscoverThread != null && mainDiscoverThread.isAlive()) {
            // Closing the socket in setStop makes a blocked receive throw, so the thread ends
            // without waiting out its 2 second timeout.
            mainDiscoverThread.setStop();
            mainDiscoverThread = null;
        }
        if (m_thread_array != null) {
            // Only running workers are stopped and cleared; finished or empty slots are left as
            // they are.
            for (int i = 0; i < m_thread_array.length; i++) {
                if (null != m_thread_array[i] && m_thread_array[i].isAlive()) {
                    m_thread_array[i].setStop();
                    m_thread_array[i] = null;
                }
            }
        }
    }

    public void startDiscovery(UpnpDeviceAdded delegate) {
        m_bCancel_Discover = false;
        mDelegate = delegate;
        discovered_router = new ArrayList<>();
        // New arrays on each start, so slots from an earlier run are not reused.
        m_thread_array = new ConnectionXML_Detail_Info[3];
        mainDiscoverThread = new MainDiscoverThread();
        mainDiscoverThread.start();
    }

    /**
     * Indexer 0 appends arg and returns null; indexer 1 removes and returns the oldest entry, or
     * null when the queue is empty; other values do nothing. It is synchronized on this object
     * because the receive thread and every worker call it concurrently.
     */
    private synchronized String setGetRouterInfo(int indexer, String arg) {
        if (discovered_router == null) {
            discovered_router = new ArrayList<>();
        }
        if (indexer == 0) {
            discovered_router.add(arg);
        } else if (indexer == 1) {
            if (discovered_router.size() > 0) {
                String str = discovered_router.get(0);
                discovered_router.remove(0);
                return str;
            }
        }
        return null;
    }


    private class MainDiscoverThread extends Thread {
        DatagramSocket socket = null;
        private boolean m_bCancel = false;

        public void setStop() {
            m_bCancel = true;
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (Exception error) {
                }
            }
        }

        public void run() {
            // Maps each sender address to its first reply, so repeats from the same device are not
            // queued again.
            HashMap<String, String> discoverdDevicesPayloads = new HashMap<String, String>();
            byte[] sendData = null;
            byte[] receiveData = null;
            try {
                String payload = null;
                sendData = new byte[5001];
                receiveData = new byte[5001];

                // Open a random port to send the package
                socket = new DatagramSocket();
                // Each receive waits at most 2 seconds, which lets the loop recheck the 10 second
                // limit and the cancel flag.
                socket.setSoTimeout(2000);
                byte[] bytes = DiscoverString.getBytes("UTF-8");
                System.arraycopy(bytes, 0, sendData, 0, bytes.length);
                // 검색 보낼 곳: 설정이 없으면 멀티캐스트 주소
                InetAddress host = Inet4Address.getByName(System.getProperty("upnp.discovery.address", MULTICAST_IP));
                // The target is the multicast address unless the upnp.discovery.address system
                // property names another host.
                DatagramPacket packet = new DatagramPacket(sendData, bytes.length, host, PORT);
                socket.send(packet);

                long send_time = System.currentTimeMillis();
                long cur_time;
                // Capacity is one byte less than the buffer, so at most 5000 bytes of each reply
                // are kept.
                DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length - 1);//5000 byte까지 받아봄
                while (true) {
                    cur_time = System.currentTimeMillis();
                    // With no replies, receive times out about every 2 seconds, so the loop ends
                    // after roughly five timeouts.
                    if (cur_time - send_time >= 10000 || m_bCancel)
                        break;
                    try {
                        socket.receive(receivedPacket);
                        String ip = receivedPacket.getAddress().getHostAddress();
                        if (discoverdDevicesPayloads.containsKey(ip) == false) {
                            payload = new String(receivedPacket.getData(), 0, receivedPacket.getLength(), "UTF-8");
                            discoverdDevicesPayloads.put(ip, payload);
                            setGetRouterInfo(0, payload);


                            //m_thread_array 에서 빈자리를 찾아서 새로운 처리를 할수 있도록
                            for (int i = 0; i < m_thread_array.length; i++) {
                                // Fills every empty slot, so the first new reply starts all three
                                // workers, which then keep polling the queue until stopped.
                                if (m_thread_array[i] == null) {
                                    m_thread_array[i] = new ConnectionXML_Detail_Info();
                                    m_thread_array[i].start();
                                }
                            }
                        }
                        // The search is resent only after a packet arrives; a timeout jumps to the
                        // catch and skips this send.
                        socket.send(packet);//한번 더 보냄
                    } catch (Exception e) {//타임아웃
                    }
                }
            } catch (Exception e) {
            } finally {
                // Copied to a local because setStop on another thread may set the field to null
                // between the check and the close.
                DatagramSocket opened = socket;
                if (opened != null)
                    opened.close();
            }
        }
    }

    /**
     * Opening tags searched for in the fetched description XML.
     */
    static final String PRESENTATION_URL = "<presentationURL>";
    static final String MODEL_NAME = "<modelName>";
    static final String MODEL_DESC = "<modelDescription>";

    private class ConnectionXML_Detail_Info extends Thread {
        HttpURLConnection con = null;
        private boolean m_bCancel = false;

        void setStop() {
            m_bCancel = true;
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception ex) {
                }
            }
        }

        public void run() {
            int read = 0;
            char chars[] = new char[10240];
            String strContent = null;
            int index, start_index, end_index;
            StringBuffer sb = new StringBuffer();

            // Workers keep polling until setStop. An empty queue, a reply without
            // InternetGatewayDevice, or one without a LOCATION line leads to a 300 ms sleep and a
            // retry, and that reply is dropped.
            while (m_bCancel != true) {
                String msg = setGetRouterInfo(1, null);
                String locationUrl = null;
                if (null != msg) {
                    if (msg.contains("InternetGatewayDevice")) {
                        String[] routerInfo = msg.split("\\n");
                        if (routerInfo != null && routerInfo.length > 0) {
                            for (int i = 0; i < routerInfo.length; i++) {
                                // The header match is case sensitive and needs the exact prefix
                                // LOCATION:.
                                if (routerInfo[i].startsWith("LOCATION:")) {
                                    //0 : LOCATION:, 1 : http://서버
                                    String location[] = routerInfo[i].split("\\s+");
                                    // Splitting on whitespace makes the URL the second token when
                                    // a space follows the colon. A line with no space after the
                                    // colon yields a single token and is skipped.
                                    if (null != location && location.length >= 2) {
                                        locationUrl = location[1].replace("\r", "");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (null == locationUrl) {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                    continue;
                }
                try {
                    // The buffer is reused across devices, so it is emptied before each fetch.
                    sb.setLength(0);
                    URL url = new URL(locationUrl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    con.setUseCaches(false);
                    con.setDoInput(true);
                    con.setRequestProperty("Connection", "close");
                    con.setRequestMethod("GET");

                    InputStream is_stream;
                    InputStreamReader isr = null;
                    BufferedReader br = null;
                    // Non-200 responses are read from the error stream, so their body goes through
                    // the same parsing.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is_stream = con.getInputStream();
                        isr = new InputStreamReader(is_stream);
                    } else {
                        is_stream = con.getErrorStream();
                        isr = new InputStreamReader(is_stream);
                    }
                    br = new BufferedReader(isr);

                    while (true) {
                        // Appends chunks until read returns -1 at the end of the stream.
                        read = br.read(chars, 0, chars.length - 1);
                        if (read > 0) {
                            sb.append(chars, 0, read);
                            continue;
                        } else {
                            break;
                        }
                    }
                    br.close();

                    if (sb.length() > 0) {
                        strContent = sb.toString();
                        //<modelDescription>, <modelName>, <presentationURL>
                        String modelDescription = null;
                        String modelName = null;
                        String modelUrl = null;

                        // Each field is the text from just after the first matching opening tag up
                        // to the next "</"; for example, "<modelName>X1</modelName>" gives "X1". A
                        // missing tag leaves the field null.
                        index = strContent.indexOf(MODEL_DESC, 0);
                        if (index != -1) {
                            start_index = index;
                            end_index = strContent.indexOf("</", start_index);
                        } else {
                            start_index = -1;
                            end_index = -1;
                        }
                        if (start_index != -1 && end_index != -1 && end_index > start_index) {
                            start_index += MODEL_DESC.length();
                            modelDescription = strContent.substring(start_index, end_index);
                        }

                        index = strContent.indexOf(MODEL_NAME, 0);
                        if (index != -1) {
                            start_index = index;
                            end_index = strContent.indexOf("</", start_index);
                        } else {
                            start_index = -1;
                            end_index = -1;
                        }
                        if (start_index != -1 && end_index != -1 && end_index > start_index) {
                            start_index += MODEL_NAME.length();
                            modelName = strContent.substring(start_index, end_index);
                        }

                        index = strContent.indexOf(PRESENTATION_URL, 0);
                        if (index != -1) {
                            start_index = index;
                            end_index = strContent.indexOf("</", start_index);
                        } else {
                            start_index = -1;
                            end_index = -1;
                        }
                        if (start_index != -1 && end_index != -1 && end_index > start_index) {
                            start_index += PRESENTATION_URL.length();
                            modelUrl = strContent.substring(start_index, end_index);
                        }

                        // A device is reported only when all three fields were found and the
                        // worker was not stopped meanwhile; the call runs on this worker thread.
                        if (modelDescription != null && modelName != null && modelUrl != null) {
                            if (modelName.contains("ipTIME") && m_bCancel != true) {
                                if (mDelegate != null) {
                                    mDelegate.upnpDeviceAdded(modelDescription, modelName, modelUrl);
                                }
                            }
                        }
                    }

                } catch (Exception ex) {
                } finally {
                    // Clearing con after disconnecting keeps setStop from acting on a finished
                    // connection.
                    if (con != null) {
                        try {
                            con.disconnect();
                            con = null;
                        } catch (Exception ex2) {
                        }
                    }

                }
            }
        }
    }
}
