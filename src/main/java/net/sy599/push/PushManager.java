package net.sy599.push;

import android.content.Context;

import net.sy599.olupdate.tools.Utils;

/**
 * 本地推送的时间表：启动游戏时安排第 1 次提醒（替换尚未触发的那条），之后每条提醒由 AlarmReceiver
 * 安排下一条，直到第 10 次。第 n 次提醒在前一次之后 n 天发出。
 */
public class PushManager {

	static final int REQUEST_CODE = 754321;

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** 第 index 次提醒的触发时间（系统时间，毫秒），从现在算起 index 天后 */
	public static long getTargetTime(int index) {
		return System.currentTimeMillis() + index * DAY;
	}

	/** 重新开始提醒链，每次启动游戏时调用 */
	public static void start(Context context) {
		AlarmSender.getInstance().send(context, REQUEST_CODE, getTargetTime(1),
				context.getResources().getString(Utils.findResId(context, "string", "app_name")),
				"\u4e3b\u4eba\uff0c\u80cc\u5305\u5feb\u6ee1\u4e86\uff0c\u8d76\u7d27\u4e0a\u7ebf\u5427!", 1);
	}
}
