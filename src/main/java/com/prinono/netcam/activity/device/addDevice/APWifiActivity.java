/*
 * Walks the user through joining the camera's own access point and then sends the home Wi-Fi
 * credentials to the camera over P2P. The button calls setwifi directly when the phone is already
 * on an SSID with the camera prefix. Otherwise it logs out from the server and opens system Wi-Fi
 * settings, and on return checkWifi runs after 500 ms. setwifi installs a P2PMgt delegate and
 * starts a LAN search; on connect status 1 the delegate writes command 1009, and on the Wi-Fi
 * result it opens BindResultActivity. onDestroy detaches the delegate and logs back in to the
 * server.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.drabeto.DRABETO;
import com.drabeto.P2PMgt;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.WifiUtils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.ys.module.titlebar.TitleBar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class APWifiActivity extends Activity implements OnClickListener {
	public final String									TAG	= getClass().getSimpleName();
	private int											mSession;
	private String										mDid, cdid;
	private boolean										is_commit_sever_over;
	/**
	 * Request code that marks the return from the system Wi-Fi settings screen.
	 */
	private static final int							FROM_WIFI_SETTING	= 0xff;
	private Button										btnGoWifi;
	private int											type;
	private String										ssid;
	private String										pwd;
	private String										random;
	private String										mac					= "";
	private String										iccid;
	private WifiManager									wifiManager;
	private P2PMgt.P2PMgtDelegate						mP2PDelegate;
	/**
	 * Re-checks the connected SSID after the user comes back from settings. If it has the camera
	 * prefix, setwifi runs and any exception is swallowed; otherwise a toast tells the user to
	 * join the camera network.
	 */
	private Runnable									checkWifi			= new Runnable() {
																				@Override
																				public void run() {
																					String connectedSSID = WifiUtils.getSSID(APWifiActivity.this);
																					Log.e(TAG, "qwe...AP..run()...ssid=" + connectedSSID);
																					if (!TextUtils.isEmpty(connectedSSID) && connectedSSID.startsWith(OEMConf.HSL_CAM_AP_PREFIX)) {
																						try {
																							setwifi(connectedSSID);
																						} catch (Exception e) {

																						}
																					} else {
																						ToastUtil.showToast(APWifiActivity.this, getString(R.string.wifi_tips));
																					}
																				}
																			};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_commit_sever_over = false;
		// Detaching the delegate stops P2PMgt from calling back into an activity that is already
		// destroyed.
		if (mP2PDelegate != null) {
			P2PMgt.getInstance().setDelegate(null);
			mP2PDelegate = null;
		}
		// The login runs on every destroy, including when onClick never logged out.
		AppConnector.getInstance().loginToServer();// 重新登录服务器
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_wifi);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Intent getIntent = getIntent();
		// type defaults to 1 when the extra is missing; ssid, pwd and random may be null and are
		// sent to the camera as they are.
		type = getIntent.getIntExtra("type", 1);
		ssid = getIntent.getStringExtra("ssid");
		pwd = getIntent.getStringExtra("pwd");
		random = getIntent.getStringExtra("random");
		Log.e(TAG, "qwe...AP..onCreate()...ssid=" + ssid + " random=" + random);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FROM_WIFI_SETTING:
			// The result code is ignored, so the check also runs when the user backs out of
			// settings. Posting on the button makes checkWifi run on the UI thread.
			btnGoWifi.postDelayed(checkWifi, 500);
			break;
		}
	}

	private void initView() {
		TitleBar tbTitle = (TitleBar) findViewById(R.id.tb_title);
		tbTitle.setTitle(R.string.DEVICES_TITLE_1);
		tbTitle.setTitleTop(false);

		btnGoWifi = (Button) findViewById(R.id.btnGoWifi);
		btnGoWifi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGoWifi:
			if (WifiUtils.isWifiEnabled(APWifiActivity.this)) {
				String connectedSSID = WifiUtils.getSSID(APWifiActivity.this);
				if (!TextUtils.isEmpty(connectedSSID) && connectedSSID.startsWith(OEMConf.HSL_CAM_AP_PREFIX)) {
					setwifi(connectedSSID);
					return;
				}
			}
			// The server session is dropped before the phone leaves the home network for the
			// camera AP; onDestroy restores it.
			AppConnector.getInstance().apNetLogoutFromServer();
			startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), FROM_WIFI_SETTING);
			break;
		}

	}

	/**
	 * Besides the prefix check the callers make, BindUtils.isCylanWifi must also accept the name,
	 * otherwise this returns silently. Each call replaces the previous delegate.
	 */
	public void setwifi(String wifi) {
		Log.i(TAG, "qwe...AP..setwifi()  wifi=" + wifi);
		if (TextUtils.isEmpty(wifi) || !BindUtils.isCylanWifi(wifi)) {
			return;
		}
		ToastUtil.showToast(APWifiActivity.this, getString(R.string.addvideo_searching));
		mP2PDelegate = new P2PMgt.P2PMgtDelegate() {

			@Override
			public void mgtSDVideosResult(int ret, int num, JSONArray array) {
			}

			@Override
			public void mgtSDDownloadPro(File file, long done, long total) {
			}

			@Override
			public void mgtSDDownload(int done, String path) {
			}

			@Override
			public void mgtConnectResult(int handle, int status) {
				try {

					// Only status 1 causes the credentials to be written. For example, with the
					// area code CN the payload is {"cmd":1009,"S":ssid,"P":pwd,"C":random,"Z":0},
					// and any other area gives Z 1. The write result is only logged and is never
					// retried.
					if (status == 1) {

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmd", 1009);
						jsonObject.put("S", ssid);
						jsonObject.put("P", pwd);
						jsonObject.put("C", random);
						jsonObject.put("Z", "CN".equals(PreferenceUtil.getAreaCode()) ? 0 : 1);

						String data = jsonObject.toString();
						int ret = DRABETO.hl_p2p_write(handle, 0, data.getBytes(), data.getBytes().length, true);
						Log.e(TAG, "qwe...drabeto 向设备发数据 1009 ret=" + ret);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void mgtWifiResult(int ret, String ssid, String ip) {
				// The UI work is posted with runOnUiThread. The callback's ret and ip are ignored,
				// and its ssid parameter shadows the field, which is why the stored credentials
				// are read through APWifiActivity.this.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						P2PMgt.getInstance().setDelegate(null);
						mP2PDelegate = null;
						Intent intent = new Intent(APWifiActivity.this, BindResultActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("ssid", APWifiActivity.this.ssid);
						intent.putExtra("pwd", APWifiActivity.this.pwd);
						intent.putExtra("random", APWifiActivity.this.random);
						startActivity(intent);
					}
				});

			}
		};
		// The delegate is registered before the search starts so that results of this search reach
		// it.
		P2PMgt.getInstance().setDelegate(mP2PDelegate);
		P2PMgt.getInstance().apSearchLan();
	}

}
