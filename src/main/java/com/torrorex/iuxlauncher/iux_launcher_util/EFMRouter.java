package com.torrorex.iuxlauncher.iux_launcher_util;

public class EFMRouter {

    public String ip;
    public String model;
    public String id;
    public String pw;
    public String DB_ID;
    public Double LastVersion;
    public Double CurrentVersion;
    public String name;
    public String Alias;
    public String SessionID;
    public String CaptchaFileName;
    public int AuthType;

    public int port;
    public String desc;
    public boolean SupportApcpSearch;
    public String up_ip;
    public String up_mac;
    public int supportiux = 0;

    public boolean useHttps;
    public long primaryKey;

    int order_key;


    /*
     * 새로운 router item 생성시
     * */
    public EFMRouter(String ip, String model, int port, int supportiux, boolean supportapcpsearch) {
        this.useHttps = false;
        if (ip != null && ip.contains("https://"))
        {
            this.useHttps = true;
            this.ip = ip.replace("https://", "");
        }
        else this.ip = ip;
        this.model = model;
        this.port = port;
        this.supportiux = supportiux;
        this.up_ip = Global.CurrentDHCP_IP;
        this.up_mac = Global.CurrentDHCP_MAC;
        this.SupportApcpSearch = supportapcpsearch;
    }
    /**
     * 저장된 라우터 정보로 생성
     */
    public EFMRouter(long keyIdx, String ip, String model, String username, String port, String up_ip, String up_mac, String routerdesc, String id, String pw, String idx) {
        this.useHttps = false;
        if (ip != null && ip.contains("https://"))
        {
            this.useHttps = true;
            this.ip = ip.replace("https://", "");
        }
        else this.ip = ip;
        this.model = model;
        this.name = username;
        // Integer.valueOf throws NumberFormatException for a null or non-numeric port string, so
        // stored ports must be numeric.
        this.port = Integer.valueOf(port);
        this.up_ip = up_ip;
        this.up_mac = up_mac;
        this.desc = routerdesc;
        this.id = id;
        this.pw = pw;
        this.DB_ID = idx;
        this.primaryKey = keyIdx;
    }

    /**
     * Plain HTTP on port 80 by default; upstream address and MAC are read from Global when the
     * object is built.
     */
    public EFMRouter() {
        this.up_ip = Global.CurrentDHCP_IP;
        this.up_mac = Global.CurrentDHCP_MAC;
        this.port = 80;
        this.useHttps = false;
    }

    /**
     * Equal when both ips match ignoring case; other fields are not compared. A null argument, a
     * non-EFMRouter, or a null ip on this object is caught and gives false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            EFMRouter o1 = (EFMRouter) o;
            if (this.ip.equalsIgnoreCase(o1.ip))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }   

    @Override
    public int hashCode() {
        // Lowercases before hashing, so routers that are equal under equalsIgnoreCase share a
        // hash.
        return ip == null ? 0 : ip.toLowerCase().hashCode();
    }
}
