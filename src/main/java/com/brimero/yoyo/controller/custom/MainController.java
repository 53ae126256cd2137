package com.brimero.yoyo.controller.custom;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.DoorEntity;
import com.brimero.yoyo.model.entity.DoorListEntity;
import com.brimero.yoyo.model.entity.OpenDoorDataEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.WifiListEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Doors and lifts. The door list comes from User/getAllow and its JSON is kept in ConfigDao, network
 * doors and lifts go through Lift/callLiftNew, and Wi-Fi doors are opened by sending the open data to
 * the door controller on the door's Wi-Fi over a plain socket: the ssid line, then the data in hex, and
 * the controller answers one line, "OK" or "REFUSED reason". The controller's address is the system
 * property yoyo.door ("host:port"), else the Wi-Fi gateway at DEVICE_PORT. Wi-Fi results go out as the
 * local broadcasts ACTION_OPEN_DOOR_SUCCESS / ACTION_OPEN_DOOR_ERROR (extra msg).
 */
public class MainController extends BaseController {
    public static final String ACTION_OPEN_DOOR_SUCCESS = "ACTION_OPEN_DOOR_SUCCESS";
    public static final String ACTION_OPEN_DOOR_ERROR = "ACTION_OPEN_DOOR_ERROR";
    public static final int DEVICE_PORT = 6688;
    private static final int TIMEOUT = 5000;

    private static MainController controller;
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    public static MainController getInstance() {
        if (controller == null) {
            controller = new MainController();
        }
        return controller;
    }

    /**
     * The callback gets the DoorListEntity (time_out set) and the list's JSON is stored, or the
     * ResultEntity of a failure reply, or null on a request error.
     */
    public void getAllDoors(final SimpleCallback callback) {
        mCoreEngine.getAllDoors(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    onCallback(callback, null);
                    return;
                }
                if (isSuccess(response.toString())) {
                    String json = getJsonData(response.toString());
                    DoorListEntity entity = JsonUtils.jsonToBean(json, DoorListEntity.class);
                    if (entity != null) {
                        ConfigDao.getInstance().setDoorListJson(json);
                        onCallback(callback, checkDoorStatus(entity));
                        return;
                    }
                }
                onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    /**
     * Sets every door's time_out (end_time, in seconds, before now) and returns the same list; null
     * stays null.
     */
    public DoorListEntity checkDoorStatus(DoorListEntity doorList) {
        if (doorList != null) {
            long now = System.currentTimeMillis() / 1000;
            for (DoorEntity door : allDoors(doorList)) {
                door.time_out = door.end_time < now;
            }
        }
        return doorList;
    }

    /**
     * num is the door's id, data the hex of a, b, c, d, endTime and floor (big-endian ints). Without
     * a list the stored one is used. The callback gets the reply's ResultEntity, or null.
     */
    public void callLift(DoorListEntity doorList, DoorEntity door, int floor, int endTime,
            final SimpleCallback callback) {
        if (doorList == null) {
            doorList = getStoredDoorList();
        }
        if (doorList == null || door == null) {
            onCallback(callback, null);
            return;
        }
        byte[] data = ByteBuffer.allocate(24).putInt(doorList.a).putInt(doorList.b)
                .putInt(doorList.c).putInt(doorList.d).putInt(endTime).putInt(floor).array();
        mCoreEngine.callLift(door.id, toHex(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    onCallback(callback, JsonUtils.jsonToBean(response.toString(), ResultEntity.class));
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    public void open(String ssid, int a, int b, int c, int d, int endTime) {
        send(ssid, openData(a, b, c, d, endTime));
    }

    /**
     * Opens from the JSON of getOpenDoorJson, as open does.
     */
    public void openDoor(String json) {
        OpenDoorDataEntity entity = JsonUtils.jsonToBean(json, OpenDoorDataEntity.class);
        if (entity == null || TextUtils.isEmpty(entity.ssid) || entity.data == null) {
            sendResult(false, "开门数据有误");
            return;
        }
        send(entity.ssid, entity.data);
    }

    /**
     * The ssids in range, as WifiListEntity JSON.
     */
    public String getWifiListJson() {
        WifiListEntity entity = new WifiListEntity();
        entity.wifiList = getSsidsInRange();
        return new Gson().toJson(entity);
    }

    /**
     * My permitted Wi-Fi doors (cell, unit, park: status 1, not timed out, join_type 1) whose ssid is
     * in the WifiListEntity JSON; never null.
     */
    public ArrayList<DoorEntity> getDoorList(String wifiListJson) {
        ArrayList<DoorEntity> doors = new ArrayList<DoorEntity>();
        WifiListEntity wifi = JsonUtils.jsonToBean(wifiListJson, WifiListEntity.class);
        DoorListEntity doorList = checkDoorStatus(getStoredDoorList());
        if (wifi == null || wifi.wifiList == null || doorList == null) {
            return doors;
        }
        ArrayList<DoorEntity> candidates = new ArrayList<DoorEntity>();
        addAll(candidates, doorList.cell);
        addAll(candidates, doorList.unit);
        addAll(candidates, doorList.park);
        for (DoorEntity door : candidates) {
            if (door.status == DoorEntity.STATUS_ENABLE && !door.time_out && door.join_type == 1
                    && wifi.wifiList.contains(door.ssid)) {
                doors.add(door);
            }
        }
        return doors;
    }

    /**
     * An OpenDoorDataEntity for the door (the stored list's a..d and the door's end_time) as JSON;
     * "" without a door or a stored list.
     */
    public String getOpenDoorJson(DoorEntity door) {
        DoorListEntity doorList = getStoredDoorList();
        if (door == null || doorList == null) {
            return "";
        }
        OpenDoorDataEntity entity = new OpenDoorDataEntity();
        entity.ssid = door.ssid;
        entity.data = openData(doorList.a, doorList.b, doorList.c, doorList.d, door.end_time);
        return new Gson().toJson(entity);
    }

    public void onDestroy() {
        pool.shutdown();
        if (controller == this) {
            controller = null;
        }
    }

    private static byte[] openData(int a, int b, int c, int d, int endTime) {
        return ByteBuffer.allocate(20).putInt(a).putInt(b).putInt(c).putInt(d).putInt(endTime).array();
    }

    /**
     * A door whose ssid is not among the scan results is an error; otherwise the data goes to the
     * device on the worker thread.
     */
    private void send(final String ssid, final byte[] data) {
        if (TextUtils.isEmpty(ssid) || !getSsidsInRange().contains(ssid)) {
            sendResult(false, "不在门禁信号范围内");
            return;
        }
        final String address = getDeviceAddress();
        if (address == null) {
            sendResult(false, "连接门禁失败");
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                Socket socket = new Socket();
                try {
                    int colon = address.lastIndexOf(':');
                    socket.connect(new InetSocketAddress(address.substring(0, colon),
                            Integer.parseInt(address.substring(colon + 1))), TIMEOUT);
                    socket.setSoTimeout(TIMEOUT);
                    OutputStream out = socket.getOutputStream();
                    out.write((ssid + "\n" + toHex(data) + "\n").getBytes("UTF-8"));
                    out.flush();
                    reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))
                            .readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                }
                if (reply == null) {
                    sendResult(false, "连接门禁失败");
                } else if ("OK".equals(reply.trim())) {
                    sendResult(true, null);
                } else {
                    sendResult(false, "门禁拒绝开门");
                }
            }
        });
    }

    private void sendResult(boolean success, String msg) {
        Intent intent = new Intent(success ? ACTION_OPEN_DOOR_SUCCESS : ACTION_OPEN_DOOR_ERROR);
        if (msg != null) {
            intent.putExtra("msg", msg);
        }
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * yoyo.door ("host:port"), else the Wi-Fi gateway at DEVICE_PORT; null when neither is known.
     */
    private String getDeviceAddress() {
        String setting = System.getProperty("yoyo.door");
        if (!TextUtils.isEmpty(setting)) {
            return setting;
        }
        WifiManager wifi = getWifiManager();
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int g = dhcp.gateway;
        return (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff)
                + ":" + DEVICE_PORT;
    }

    private ArrayList<String> getSsidsInRange() {
        ArrayList<String> ssids = new ArrayList<String>();
        WifiManager wifi = getWifiManager();
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (!TextUtils.isEmpty(result.SSID) && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        return ssids;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) MainApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    private DoorListEntity getStoredDoorList() {
        return JsonUtils.jsonToBean(ConfigDao.getInstance().getDoorListJson(), DoorListEntity.class);
    }

    private static ArrayList<DoorEntity> allDoors(DoorListEntity doorList) {
        ArrayList<DoorEntity> doors = new ArrayList<DoorEntity>();
        addAll(doors, doorList.cell);
        addAll(doors, doorList.unit);
        addAll(doors, doorList.elevator);
        addAll(doors, doorList.park);
        return doors;
    }

    private static void addAll(ArrayList<DoorEntity> to, ArrayList<DoorEntity> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
