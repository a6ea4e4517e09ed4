/*
 * Manages one peer-to-peer session to an AP camera through the DRABETO library, from startup and
 * LAN discovery to sending JSON commands and parsing the replies. initDRABETO must succeed first,
 * because only then is this object registered as the DRABETO delegate that receives every callback
 * below. searchLan and callback_search_lan connect to a newly found device and retry a bounded
 * number of times before giving up. Each command method builds a JSON object with a numeric "cmd"
 * and writes it on channel 0 of mSession. Replies come back through callback_session_data: channel
 * 0 goes to parseCMD, which fills apDevice and apSetting and notifies the two delegate interfaces,
 * and channel 5 streams recording download bytes into the file opened by startDownload.
 */
package com.drabeto;

import android.text.TextUtils;
import android.util.Log;

import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.util.PathGetter;
import com.telberix.agreement.utils.CacheUtil;
import com.prinono.netcam.bean.ApSettingBean;
import com.prinono.netcam.dp.bean.LuBatteryEnter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2PMgt implements DRABETO.Delegate {
	private static final String TAG = "P2PMgt";
	/**
	 * Holds the connected session handle; -1 means no session, and after a failed hl_p2p_connect
	 * it briefly holds that negative error code instead.
	 */
	private int mSession = -1;
	private FileOutputStream fosDnow;
	/**
	 * fileSize comes from the device's 1012 download reply, and filePro counts the bytes written
	 * so far; the download file is closed when they become equal.
	 */
	private long fileSize, filePro;
	private File fileDown;
	/**
	 * Static device record filled from the 1001 reply; its cid also names the download folder used
	 * by startDownload.
	 */
	public static MsgCidData apDevice = new MsgCidData();
	/**
	 * Sent as the "zone" field of the setTime command issued right after each successful connect.
	 */
	public static String time_zone;
	/**
	 * Counts searchLan calls since the last success or give-up; the retry checks compare it
	 * against 3.
	 */
	private int conn_timeout_cnt;
	private String port_str;
	private P2PMgtDelegate delegate;
	private P2PSettingDelegate settingDelegate;
	/**
	 * Local copy of the device settings; parseCMD overwrites it from 1015, 1016 and 1018 replies,
	 * and pirMode and setTime also write into it.
	 */
	public ApSettingBean apSetting = new ApSettingBean();
	private int batcapacity;
	private boolean batcharge;

	private static P2PMgt instance;
	private boolean isInitSucc;

	public void setDelegate(P2PMgtDelegate delegate) {
		this.delegate = delegate;
	}

	public void setSetingDelegate(P2PSettingDelegate delegate) {
		this.settingDelegate = delegate;
	}

	/**
	 * Lazily creates one shared instance with no synchronization; the constructor is public, so
	 * other instances can still be created directly.
	 */
	public static P2PMgt getInstance() {
		if (null == instance) {
			instance = new P2PMgt();
		}
		return instance;
	}

	public P2PMgt() {
	}

	/**
	 * isLanSearch marks a search started by searchLan, so only those searches trigger the
	 * end-of-search retry; isConnect is true only while hl_p2p_connect is running.
	 */
	private boolean isLanSearch, isConnect;
	/**
	 * Id of the device last chosen for connection; search results with the same id are ignored, so
	 * clearing it lets that device be connected again.
	 */
	private String mDid;

	// 判断ap是否在线
	public boolean isApOnlie() {
		return mSession >= 0;
	}

	public int getBatcapacity() {
		return batcapacity;
	}

	public void setBatcapacity(int batcapacity) {
		this.batcapacity = batcapacity;
	}

	public boolean isBatcharge() {
		return batcharge;
	}

	public void setBatcharge(boolean batcharge) {
		this.batcharge = batcharge;
	}

	/**
	 * Resets the connection state and starts the library; later calls require ret == 0 here, since
	 * only then does this object receive callbacks.
	 */
	public void initDRABETO() {
		isInitSucc = false;
		mSession = -1;
		conn_timeout_cnt = 0;
		Log.e(TAG, "qwe...AP..initDRABETO() ver="
				+ DRABETO.hl_p2p_get_version());

		// The callback hook is installed before hl_p2p_init, so it is already in place when init
		// runs.
		DRABETO.getInstance().hl_p2p_set_callback();

		int ret = DRABETO
				.hl_p2p_init(
						"YOUR_DRABETO_INIT_STRING",
						1255, 8, 10, 1);
		Log.e(TAG, "qwe...AP..initDRABETO() 初始化" + DRABETO.getDRABETOError(ret));
		if (ret == 0) {
			isInitSucc = true;
			DRABETO.getInstance().setDelegate(this);
		}
	}

	/**
	 * Shuts the library down and clears isInitSucc; mSession is left as it is.
	 */
	public void releaseDRABETO() {
		isInitSucc = false;
		int ret = DRABETO.hl_p2p_deinit();
		Log.e(TAG, "qwe....releaseDRABETO()...ret=" + ret);
	}

	private static String getHostIP() {
		return getIpAddress("eth0");
	}

	public static String getIpAddress(String macaddress) {
		String hostIp = null;
		try {
			Enumeration nis = NetworkInterface.getNetworkInterfaces();
			InetAddress ia = null;
			while (nis.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					ia = ias.nextElement();
					if (ia instanceof Inet6Address) {
						continue; // skip ipv6
					}
					if (!"127.0.0.1".equals(ia.getHostAddress())) {
						hostIp = ia.getHostAddress();
						// This break leaves only the inner loop, so a later interface with a
						// non-loopback IPv4 address overwrites hostIp. The result is therefore the
						// first such address on the last interface that has one.
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d(macaddress, "get the IpAddress--> " + hostIp);
		return hostIp;
	}

	/**
	 * Asks the device to start audio and video toward this phone's IPv4 address. Both streams use
	 * the same port string, which is also kept in port_str.
	 */
	public void startVideo(int port) {
		try {
			// With port 5000 this gives "5000:8880".
			port_str = String.format("%s:8880", port);
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1013);
			rootObject.put("video", 1);
			rootObject.put("audio", 1);
			rootObject.put("ip", P2PMgt.getIpAddress(""));
			rootObject.put("videoport", port_str);
			rootObject.put("audioport", port_str);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...startVideo() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...startVideo() err=" + e.getMessage());
		}
	}

	public void stopVideo() {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1013);
			rootObject.put("video", 0);
			rootObject.put("audio", 0);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...stopVideo() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests the recording index; the 1010 reply echoes search_way, and parseCMD uses it to
	 * choose between the "recordday" and "recordtime" arrays.
	 */
	public void getRecordVideoSList(int search_way, int recordtime, int zone) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1010);
			rootObject.put("search_way", search_way);
			rootObject.put("recordtime", recordtime);
			rootObject.put("zone", zone);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...getRecordVideoSList() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...getRecordVideoSList() err=" + e.getMessage());
		}
	}

	/**
	 * Starts playback of the recording at recordplaytime; the videoport string is built the same
	 * way as in startVideo.
	 */
	public void recordPlaytime(long recordplaytime, int port) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1011);
			rootObject.put("recordplaytime", recordplaytime);
			rootObject.put("videoport", String.format("%s:8880", port));
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...recordPlaytime() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...recordPlaytime() err=" + e.getMessage());
		}
	}

	public void recordPlaySeekToTime(long time, int port) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1019);
			rootObject.put("recordplaytime", time);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...recordPlaytime() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...recordPlaytime() err=" + e.getMessage());
		}
	}

	/**
	 * Prepares the local target file before asking for the download, so channel 5 data that
	 * arrives afterwards has a stream to land in. The caller's JSON object is changed in place,
	 * because "cmd" is added to it.
	 */
	public void startDownload(JSONObject rootObject) {
		try {
			// Closes a stream left open by an earlier or interrupted download before the same temp
			// file is reused.
			if (null != fosDnow) {
				fosDnow.close();
				fosDnow = null;
			}
			String sddpath = PathGetter.getSDDownloadPath("s"
					+ apDevice.cid);
			fileDown = new File(sddpath,"temp");
			// The old temp file is removed and the stream is opened without append, so a previous
			// download never mixes with this one.
			fileDown.delete();
			filePro = 0;
			fosDnow = new FileOutputStream(fileDown, false);
			rootObject.put("cmd", 1012);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...startDownload() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...recordPlaytime() err=" + e.getMessage());
		}
	}

	public void getSettingInfo() {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1018);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...getSettingInfo() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...getSettingInfo() err=" + e.getMessage());
		}
	}

	public void getSDCardStatus() {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1016);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...getSDCardStatus() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...getSDCardStatus() err=" + e.getMessage());
		}
	}

	public void formatSDCard() {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1014);
			rootObject.put("format", 1);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...formatSDCard() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...formatSDCard() err=" + e.getMessage());
		}
	}

	public void getFormatSDCardStatus() {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1015);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...getFormatSDCardStatus() ret=" + ret + " cmdJson="
					+ cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...getFormatSDCardStatus() err=" + e.getMessage());
		}
	}

	public void setAlias(String alias) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1008);
			rootObject.put("alias", alias);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...changeResolution() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...changeResolution() err=" + e.getMessage());
		}
	}

	public void changeResolution(int res) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1017);
			rootObject.put("res", res);
			String cmdJson = rootObject.toString();
			int ret = DRABETO.hl_p2p_write(mSession, 0, cmdJson
					.getBytes(), cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...changeResolution() ret=" + ret + " cmdJson=" + cmdJson);
		} catch (Exception e) {
			Log.e(TAG, "qwe...changeResolution() err=" + e.getMessage());
		}
	}

	/**
	 * Copies the new PIR values into apSetting before sending, so readers see them without waiting
	 * for a 1018 reply.
	 */
	public void pirMode(int pirenable, int pirlevel) {
		try {
			apSetting.pirenable = pirenable;
			apSetting.pirlevel = pirlevel;
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1002);
			rootObject.put("pirenable", pirenable);
			rootObject.put("pirlevel", pirlevel);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
		} catch (Exception e) {
		}
	}

	public void irMode(int irmode) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1003);
			rootObject.put("irmode", irmode);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...irMode() cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	public void recordMode(int recordmode) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1004);
			rootObject.put("recordmode", recordmode);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...recordMode() cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	public void ledMode(int ledmode) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1005);
			rootObject.put("ledmode", ledmode);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...ledMode() cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	public void videoSet(int mirr, int flip) {
		try {
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1006);
			rootObject.put("mirr", mirr);
			rootObject.put("flip", flip);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...videoSet() cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	/**
	 * time is in seconds; after a connect, callback_search_lan passes System.currentTimeMillis() /
	 * 1000, dst 0 and the default TimeZone ID. zone_id is stored locally before sending.
	 */
	public void setTime(String zone, long time, int dst, String zone_id) {
		try {
			apSetting.zone_id = zone_id;
			JSONObject rootObject = new JSONObject();
			rootObject.put("cmd", 1007);
			rootObject.put("zone", zone);
			rootObject.put("time", time);
			rootObject.put("dst", dst);
			rootObject.put("zone_id", zone_id);
			String cmdJson = rootObject.toString();
			DRABETO.hl_p2p_write(mSession, 0, cmdJson.getBytes(),
					cmdJson.getBytes().length, true);
			Log.e(TAG, "qwe...setTime() cmdJson=" + cmdJson);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the current session and forgets mDid, so the search can reconnect even the same
	 * device. It does not set isLanSearch or count a retry, so a search that finds nothing ends
	 * without a retry.
	 */
	public void apSearchLan() {
		if (mSession >= 0) {
			DRABETO.hl_p2p_close(mSession);
			mSession = -1;
		}
		mDid = null;
		int ret = DRABETO.hl_p2p_search_lan();
		Log.e(TAG, "qwe...apSearchLan() ret=" + ret);
	}

	/**
	 * Each call raises conn_timeout_cnt, so the retry paths in callback_search_lan stop after a
	 * few rounds. mDid is kept while a connect is in progress.
	 */
	public void searchLan() {
		isLanSearch = true;
		if (!isConnect) {
			mDid = null;
		}
		DRABETO.hl_p2p_search_lan();
		conn_timeout_cnt++;
		Log.e(TAG, "qwe...AP..searchLan()");
	}

	private int lanSearchCount = 0;

	@Override
	public void callback_search_lan(String did, int bEnd) {
		Log.e(TAG, "qwe...AP..callback_search_lan() did=" + did + " bEnd="
				+ bEnd);
		// Only a non-empty id that differs from mDid starts a connect, so repeated reports of the
		// chosen device do nothing.
		if (!TextUtils.isEmpty(did) && !did.equals(mDid)) {
			// 去重连本次的设备
			if (!isConnect) {
				Log.e(TAG, "qwe...AP..callback_search_lan() 去连接设备did="
						+ did + " mDid=" + mDid);
				mDid = did;
				if (mSession >= 0) {
					DRABETO.hl_p2p_close(mSession);
					mSession = -1;
				}
				// isConnect stays true only for the duration of the blocking connect call. A
				// search callback that arrives meanwhile skips connecting, and searchLan keeps
				// mDid.
				isConnect = true;
				mSession = DRABETO.hl_p2p_connect(mDid, 0, null);
				isConnect = false;
				// A negative mSession is the error code; it is passed to getDRABETOError and, on
				// giving up, to the delegate.
				if (mSession < 0) {
					Log.e(TAG, "qwe...AP..drabeto 连接设备失败 err="
							+ DRABETO.getDRABETOError(mSession));
					if (null != delegate) {
						// Counting from a fresh initDRABETO: the caller's searchLan makes the
						// count 1, and failures at 1, 2 and 3 each search again. At 4 the count is
						// reset and status 3 is reported, which gives four searches in all. With
						// no delegate set, nothing retries or reports.
						if (conn_timeout_cnt <= 3) {
							searchLan();
						} else {
							conn_timeout_cnt = 0;
							delegate
									.mgtConnectResult(
											mSession,
											3);
						}
					}
				} else {
					conn_timeout_cnt = 0;
					// The time is synced first, then device info is requested with cmd 1001, and
					// the 1001 reply fills apDevice in parseCMD.
					setTime(time_zone, System.currentTimeMillis() / 1000, 0,
							TimeZone.getDefault().getID());
					Log.e(TAG, "qwe...AP..drabeto 连接设备成功");
					try {
						// 读取设备信息
						JSONObject rootObject = new JSONObject();
						rootObject.put("cmd", 1001);
						String cmdJson = rootObject.toString();
						DRABETO.hl_p2p_write(mSession, 0, cmdJson
								.getBytes(), cmdJson.getBytes().length, true);
					} catch (Exception e) {
					}
					if (null != delegate) {
						delegate.mgtConnectResult(mSession,
								1);
					}
					lanSearchCount = 0;
				}
			}
		}

		// bEnd == 1 ends a search. If searchLan started it and no session exists or is being made,
		// the same bounded retry as a failed connect applies.
		if (bEnd == 1 && isLanSearch) {
			isLanSearch = false;
			if (!isConnect && mSession < 0) {
				if (null != delegate) {
					if (conn_timeout_cnt <= 3) {
						searchLan();
					} else {
						conn_timeout_cnt = 0;
						delegate.mgtConnectResult(mSession,
								3);
					}
				}
			}
		}
	}

	@Override
	public void callback_bandwidth(int session, int up_bandwidth,
			int down_bandwidth) {
	}

	@Override
	public void callback_cloud_progress(int session, long contentSize,
			long progressSize) {
	}

	@Override
	public void callback_cloud_result(int session, String result) {
	}

	/**
	 * Any status of 0 or below is treated as a lost link: the flags and mSession are reset, and
	 * the delegate gets session -1 with status 2.
	 */
	@Override
	public void callback_connect_status(int session, int status) {
		Log.e(TAG, "qwe...callback_connect_status()..session=" + session
				+ " status=" + status);
		if (status <= 0) {
			isLanSearch = false;
			isConnect = false;
			mSession = -1;
			if (null != delegate) {
				delegate.mgtConnectResult(-1, 2);
			}
		}
	}

	@Override
	public void callback_session_data(int session, int channel, byte[] data,
			int data_len) {
		// Channel 0 carries JSON command replies and channel 5 carries raw download bytes; other
		// channels are ignored.
		switch (channel) {
		case 0:// 控制信息
			parseCMD(data, data_len);
			break;
		case 5:// 录像下载数据
			try {
				if (null != fosDnow) {
					fosDnow.write(data, 0, data_len);
					fosDnow.flush();
					filePro = filePro + data_len;
					if(null != delegate){
						delegate.mgtSDDownloadPro(fileDown, filePro,
							fileSize);
					}
					// The file closes only when the byte count exactly matches fileSize. For
					// example, with filesize 1000 and packets of 400, 400 and 200 bytes, filePro
					// goes 400, 800, 1000, and the file is closed after the third packet.
					if (fileSize == filePro) {
						fosDnow.close();
						fosDnow = null;
					}
				} else {
					Log.e(TAG, "qwe....channel=" + channel + " data_len="
							+ data_len + " 这包数据丢了====");
				}
			} catch (Exception e) {
				// A write failure closes the stream and is reported as status 1, the same status
				// the device uses for a failed download.
				Log.e(TAG, "qwe...download write err=" + e.getMessage());
				closeDownload();
				if (null != delegate) {
					delegate.mgtSDDownload(1, "");
				}
			}
			break;
		}
	}

	/**
	 * Closing errors are swallowed, and the field is always cleared, so later channel 5 packets
	 * are logged and dropped.
	 */
	private void closeDownload() {
		try {
			if (null != fosDnow) {
				fosDnow.close();
			}
		} catch (Exception e) {
		}
		fosDnow = null;
	}

	/**
	 * Dispatches on the "CmdRespone" key. A missing or mistyped field throws, and the outer catch
	 * only logs it, so fields assigned before the failing key stay updated and that reply's
	 * delegate call is skipped.
	 */
	private void parseCMD(byte[] data, int data_len) {
		try {
			// Bytes are decoded with the platform default charset.
			String str = new String(data, 0, data_len);
			Log.e(TAG, "qwe...AP..parseCMD() 数据信息 str=" + str);
			JSONObject rootObject = new JSONObject(str);
			int cmd = rootObject.getInt("CmdRespone");
			// Device info reply: fills apDevice and records battery level and charging state,
			// where charging is true only when batcharge equals 1.
			if (1001 == cmd) { // ap设备信息
				apDevice.cid = rootObject.getString("did");
				apDevice.os = rootObject.getInt("pid");
				apDevice.net = 0;
				apDevice.ip = rootObject.getString("ip");
				apDevice.port = 0;
				apDevice.version = rootObject.getString("version");
				apDevice.mac = "";

				setBatcapacity(rootObject.getInt("batcapacity"));
				setBatcharge(rootObject.getInt("batcharge") == 1);
				LuBatteryEnter bat=new LuBatteryEnter();
				bat.setBatInfo(rootObject.getInt("batcapacity"));
				bat.setUsbChg(rootObject.getInt("batcharge"));
				// The battery state is also cached as an object under a key built from the device
				// cid.
				CacheUtil.saveObject(bat, apDevice.cid+ "DP20224_1027");
			} else if ( 1009 == cmd) {// wifi回调了
				// The device ends the session after this reply, so mSession is reset and isApOnlie
				// becomes false; the delegate gets status 1 with empty strings.
				DRABETO.hl_p2p_close(mSession);
				mSession = -1;
				if (null != delegate) {
					delegate.mgtWifiResult(1, "", "");
				}
			} else if ( 1010 == cmd) {// 录像返回录像时间结构
				if (null != delegate) {
					int search_way = rootObject.getInt("search_way");
					// search_way 1 delivers "recordday" with daystart 0, and search_way 0 delivers
					// "recordtime" with an optional daystart that defaults to 0. Other values
					// produce no callback, and nothing is parsed when no delegate is set.
					if (search_way == 1) {
						JSONArray recordday = rootObject
								.getJSONArray("recordday");
						delegate.mgtSDVideosResult(search_way, 0, recordday);
					} else if (search_way == 0) {
						int daystart = 0;
						if(rootObject.has("daystart")){
							daystart = rootObject.getInt("daystart");
						}
						Log.e(TAG, "qwe...daystart="+daystart);
						JSONArray recordtime = rootObject
								.getJSONArray("recordtime");
						delegate.mgtSDVideosResult(search_way, daystart, recordtime);
					}
				}
			} else if ( 1012 == cmd) {// 录像下载回调
				// Status 0 stores fileSize before the delegate is told the file name; status 1
				// closes the local stream. Other statuses are ignored.
				int status = rootObject.getInt("status");
				if (status == 0) {
					String filename = rootObject.getString("filename");
					fileSize = rootObject.getInt("filesize");
					if (null != delegate) {
						delegate.mgtSDDownload(status, filename);
					}
				} else if (status == 1) {
					closeDownload();
					if (null != delegate) {
						delegate.mgtSDDownload(status, "");
					}
				}
			} else if ( 1015== cmd) {// 格式化SD卡回调
				apSetting.formatstatus = rootObject.getInt("formatstatus");
				if(null != settingDelegate){
					settingDelegate.mgtSettingSDFormat();
				}
			} else if ( 1016== cmd) {// 获取SD信息
				// The SD status is also copied into apDevice.sdcard, so the device record and the
				// settings agree.
				apSetting.sd_status = rootObject.getInt("sdstatus");
				apSetting.sd_total = rootObject.getInt("total");
				apSetting.sd_free = rootObject.getInt("free");
				apDevice.sdcard = apSetting.sd_status;
				if(null != settingDelegate){
					settingDelegate.mgtSettingSD();
				}
			} else if ( 1018== cmd) {// ap设置返回信息
				// All settings are overwritten from one reply; settingDelegate is called
				// afterwards so it can read apSetting.
				apSetting.pirenable = rootObject.getInt("pirenable");
				apSetting.pirlevel = rootObject.getInt("pirlevel");
				apSetting.irmode = rootObject.getInt("irmode");
				apSetting.recordmode = rootObject.getInt("recordmode");
				apSetting.ledmode = rootObject.getInt("ledmode");
				apSetting.mirrflip = rootObject.getInt("mirrflip");
				apSetting.zone = rootObject.getInt("zone");
				apSetting.time = rootObject.getInt("time");
				apSetting.dst = rootObject.getInt("dst");
				apSetting.zone_id = rootObject.getString("zone_id");
				if(null != settingDelegate){
					settingDelegate.mgtSettingInfo();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "qwe...err=" + e.getMessage());
		}
	}

	/**
	 * Connection status values sent here are 1 after a connect, 2 when the link drops and 3 when
	 * retries run out; the session is -1 or a negative error code in the last two cases.
	 */
	public interface P2PMgtDelegate {
		public void mgtConnectResult(int session, int status);
		// 录像列表信息回调
		public void mgtSDVideosResult(int searchWay,
				int daystart, JSONArray recordList);

		public void mgtWifiResult(int status, String ssid, String pwd);

		public void mgtSDDownload(int status, String filename);

		public void mgtSDDownloadPro(File fileDown, long filePro,
				long fileSize);

	}
	/**
	 * Each method is called after parseCMD has updated apSetting, so implementations read the new
	 * values from it.
	 */
	public interface P2PSettingDelegate {
		public void mgtSettingSD();

		public void mgtSettingInfo();

		public void mgtSettingSDFormat();

	}
}
