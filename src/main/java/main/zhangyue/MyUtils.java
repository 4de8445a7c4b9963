/*
 * Static helpers that read device identifiers (IMEI, MAC, IPv4 address), build an order number,
 * load server endpoint URLs into XGameValue, and keep a JSON purchase-count file at
 * XGameValue.fileurl. readFlowers and writeFlowers both check CheckFlowers first, load the file
 * through ReadFile and use the same three product keys. writeFlowers increments one count and
 * rewrites the whole object. readFlowers turns the counts into a weighted total stored in
 * DRemberValue.Flowers. The four URL fields in XGameValue only receive server values after
 * getUrlByServer parses a full response.
 */
package main.zhangyue;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {

	/**
	 * 获取IMEI号，过短或为空时返回空串
	 */
	public static String getIMEI(Context context) {
		// 获取手机的imei号
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = tm.getDeviceId();
		// Any ID of 14 characters or fewer is rejected and yields "", not just null or empty ones.
		if (str != null && !"".equals(str) && str.length() > 14) {
			return str;
		}

		return "";
	}

	/**
	 * 
	 * @Title: getMac
	 * @Description: 获取mac地址
	 * @return String 返回类型
	 */
	public static String getMac() {
		String str = "";
		String macSerial = "";

		InputStreamReader ir = null;
		LineNumberReader input = null;
		Process pp = null;
		try {
			// The wlan0 address is read through a shell process's stdout, and only the first line
			// is kept.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			// The loop stops at the first non-null line, or at end of stream when readLine returns
			// null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeIO(input, ir);
			if (pp != null) pp.destroy();
		}

		// macSerial cannot be null here; the eth0 file is tried only when wlan0 gave nothing.
		// substring(0, 17) keeps the six colon-separated byte pairs, such as "AA:BB:CC:DD:EE:FF",
		// and drops the trailing newline. A shorter file throws, which is caught, so "" is
		// returned.
		if (macSerial == null || "".equals(macSerial)) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return macSerial;
	}

	/**
	 * 
	 * @Title: closeIO
	 * @Description: 关闭流
	 * @param closeables 要关闭的流
	 * @return void 返回类型
	 */
	public static void closeIO(Closeable... closeables) {
		if (null == closeables || closeables.length <= 0)
			return;
		try {
			for (Closeable cb : closeables) {
				if (null == cb)
					continue;

				cb.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String loadFileAsString(String filePath) throws Exception {
		FileReader reader = new FileReader(filePath);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	private static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		// read returns -1 at end of stream; each pass appends up to 4096 characters.
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	/**
	 * 
	 * @Title: getdeviceId
	 * @Description: 获取IP
	 * @return String 返回类型
	 */
	public static String getdeviceId() {

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback IPv4 address found in interface enumeration order is
					// returned. The result is "" when there is none or when any exception occurs.
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 
	 * @Title: getOutTradeNo
	 * @Description: 获取订单号
	 * @return void 返回类型
	 */
	public static void getOutTradeNo() {
		// 第一部分为当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		String str = sdf.format(date);

		// 用于随机生成
		Random rand = new Random();

		// 第二部分
		int x = rand.nextInt(89989) + 10001;
		// The 14-digit timestamp is followed by x (nextInt(89989)+10001, so 10001..99989, always 5
		// digits), y (1001..9989, 4 digits) and z (101..989, 3 digits), giving 26 digits in all.
		String result = str + x;

		// 第三部分
		int y = rand.nextInt(8989) + 1001;
		result = result + y;

		// 第四部分
		int z = rand.nextInt(889) + 101;
		result = result + z;

		System.out.println(result + "orderId");

		// The number is handed back only through this shared field; the method returns nothing.
		XGameValue.mer_order_id = result;

	}

	/**
	 * 
	 * @Title: ReadFile
	 * @Description: 读取文件，文件不存在时返回空串
	 * @param readfilepath 文件路径
	 * @return String 返回类型
	 */
	public static String ReadFile(String readfilepath) {
		File rr = new File(readfilepath);
		String getString = "";
		// A missing file yields "", which JSON parsing in the callers rejects.
		if (rr.exists()) {
			OWRFile wf = new OWRFile(readfilepath, false);
			getString = wf.read_string();
		}
		return getString;
	}

	/**
	 * 
	 * @Title: getUrlByServer
	 * @Description: 获取URL
	 * @return int 0成功，1解析失败，2网络问题
	 */
	public static int getUrlByServer() {
		// The flag stays 2 unless every step below completes.
		int flag = 2;

		try {
			String geturl = "http://api.game.example/m/cfg.php?device=android";
			String result = OWeb.GetUrl(geturl);
			if (result == null || "".equals(result)) {
				// An empty reply is thrown as a NullPointerException so that the catch below maps
				// it to 2.
				throw new NullPointerException("网络问题");
			}
			JSONObject odata = new JSONObject(result);
			// A missing key throws JSONException and gives flag 1, but any fields assigned before
			// it keep their new values.
			XGameValue.urlPathGetCode = odata.getString("get_code");
			XGameValue.urlPathGetUserATs = odata.getString("get_token_and_ts");
			XGameValue.urlForGenerate = odata.getString("create_order");
			XGameValue.urlForNotify = odata.getString("android_google_callback");
			flag = 0;
		} catch (JSONException e) {
			flag = 1;
			System.out.println(e.toString() + ":geturl");
		} catch (NullPointerException e) {
		}
		return flag;
	}

	/**
	 * 
	 * @Title: CheckFlowers
	 * @Description: 检测鲜花文件状态
	 * @return int 返回类型
	 */
	public static int CheckFlowers() {
		// Returns 0 unconditionally, so readFlowers and writeFlowers always take their
		// file-reading branch.
		return 0;
	}

	/**
	 * 
	 * @Title: readFlowers
	 * @Description: 读取鲜花个数
	 * @return void 返回类型
	 */
	public static void readFlowers() {
		int chkint = CheckFlowers();
		if (chkint != -1 && chkint != -2) {
			// 文件可以检测并且存在
			try {

				// An empty or missing file makes the parser throw; the exception is caught and
				// Flowers stays unchanged.
				JSONObject ff = new JSONObject(ReadFile(XGameValue.fileurl));
				// The counts are weighted 30, 15 and 10; for example counts 2, 1 and 0 give 60 +
				// 15 + 0 = 75.
				int nmCar1 = ff.optInt("google_hougong_1", 0) * 30;
				int nmCar2 = ff.optInt("google_hougong_10", 0) * 15;
				int nmCar3 = ff.optInt("google_hougong_30", 0) * 10;

				int nCount = nmCar1 + nmCar2 + nmCar3;
				if (nCount >= 0) {
					DRemberValue.Flowers = nCount;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			} catch (OutOfMemoryError e) {

			}

		}
	}

	/**
	 * 
	 * @Title: writeFlowers
	 * @Description: 写鲜花个数
	 * @param strInput 购买的商品id
	 * @return void 返回类型
	 */
	public static void writeFlowers(String strInput) {

		int chkint = CheckFlowers();
		JSONObject ff;
		if (chkint != -1 && chkint != -2) {
			// 文件可以检测并且存在
			try {

				// Unparsable content starts from an empty object, so the stored counts restart at
				// zero.
				ff = new JSONObject(ReadFile(XGameValue.fileurl));
			} catch (JSONException e) {
				ff = new JSONObject();
			}
		} else {
			ff = new JSONObject();
		}
		int nmCar1 = ff.optInt("google_hougong_1", 0);
		int nmCar2 = ff.optInt("google_hougong_10", 0);
		int nmCar3 = ff.optInt("google_hougong_30", 0);
		// An unrecognized product id changes no count, but all three keys are still written. A
		// null strInput throws here.
		if (strInput.equals("google_hougong_1")) {
			nmCar1++;
		}
		if (strInput.equals("google_hougong_10")) {
			nmCar2++;
		}
		if (strInput.equals("google_hougong_30")) {
			nmCar3++;
		}
		try {
			ff.put("google_hougong_1", nmCar1);
			ff.put("google_hougong_10", nmCar2);
			ff.put("google_hougong_30", nmCar3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The object is serialized into a byte list via OWRFile and then written as the whole
		// file.
		List<Byte> writelist = new ArrayList<Byte>();
		OWRFile.writeString(ff.toString(), writelist);

		OWRFile.writeFile(XGameValue.fileurl, writelist);

	}
}
