/*
 * Posts a JSON body to a URL on a background thread and resends it when the post fails.
 * sendToRemote stores the URL and JSON in fields that the shared runnable reads, then starts a
 * thread. The runnable turns any exception into the string "error" and hands the result to the
 * handler in a Bundle under "value". The handler starts the same runnable again while the result
 * is "error" and fewer than two retries were made.
 */
package net.sy599.common.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class NetSender {
	private int _retries = 0;
	private String _url;
	private JSONObject _json;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * handleMessage runs there and not on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String value = b.getString("value");
			// 失败时最多重试两次
			if (value.equals("error") && _retries < 2) {
				_retries = _retries + 1;
				new Thread(runnable).start();
			} else {
				// Resetting here lets the next sendToRemote get its own two retries.
				_retries = 0;
			}
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String value = null;
			try {
				Log.d("appnet", ">>>>>" + _url + "?" + _json.toString());
				value = new NetTool().sendPostJsonRequest(_url, _json, "UTF-8");
			} catch (Exception e) {
				value = "error";
				Log.d("appnet", e.toString());
			}
			// 把线程中取到的结果发送到主线程中处理
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", value);
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};

	// 发送数据到远程服务器
	public void sendToRemote(String url, JSONObject json) {
		// These fields are overwritten on each call and are also read by any retry still in
		// flight.
		this._url = url;
		this._json = json;
		new Thread(runnable).start();
	}
}
