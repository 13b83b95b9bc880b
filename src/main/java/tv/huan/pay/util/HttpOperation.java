/*
 * A thin wrapper over HttpURLConnection. Each request method opens a connection for the URL,
 * applies the shared headers from setHeaderOfUrlConnection, and writes POST bodies as UTF-8. doGet
 * and doPost then decode the response with the charset named in Content-Type, or with UTF-8,
 * through getReadStr. SneakyThrows lets checked exceptions such as IOException escape without a
 * throws clause. doPostReturnStream stops after sending and hands the connection back unread.
 */
package tv.huan.pay.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * 请求封装
 */
public class HttpOperation {
	/**
	 * 编码方式
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * 连接超时时间 1分钟
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	/**
	 * 日志类
	 */
	private static final Logger log = Logger.getLogger("HttpOperation");
	/**
	 * 请求协议
	 */
	private static String contentType = "text/plain;charset=" + ENCODING;

	/**
	 * GET请求
	 * 
	 * @param urlStr
	 *            请求的URL地址
	 * @return 请求返回的内容
	 */
	@SneakyThrows
	public static String doGet(String urlStr) {
		URL url = new URL(urlStr);
		log.info("请求url=" + urlStr);
		HttpURLConnection conn;
		// Both branches yield an HttpURLConnection; the https cast only checks the runtime type.
		if ("https".equals(url.getProtocol())) {
			conn = (HttpsURLConnection)url.openConnection();
		} else {
			conn = (HttpURLConnection)url.openConnection();
		}
		// 设置请求头
		setHeaderOfUrlConnection(conn);
		// getInputStream is what sends the request and waits for the reply. It is called before
		// the try, so a connection failure or error status propagates here unwrapped.
		final InputStream in = conn.getInputStream();
		try {
			// 从响应头中取字符集，取不到时使用默认编码
			String charset = null;
			try {
				// For "text/xml;charset=GBK" this yields "GBK". If the header or its charset is
				// missing, the null map or null entry throws, the catch swallows it, and the
				// finally falls back to UTF-8.
				charset = CommonUtils.stringToMap(conn.getContentType(), ";", "=").get("charset").toString();
			} catch (Exception e) {
				// 解析失败时使用默认编码
			} finally {
				if (CommonUtils.isBlank(charset))
					charset = ENCODING;
			}
			return getReadStr(in, charset);
		} catch (Exception e) {
			log.error("连接出错", e);
			// Read errors inside getReadStr are caught there and yield null; anything else thrown
			// is logged and replaced by a generic IOException.
			throw new IOException("连接出错");
		}
		finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * POST请求
	 * 
	 * @param urlStr
	 *            请求的URL地址
	 * @param body
	 *            请求的参数
	 * @return 请求返回的内容
	 */
	@SneakyThrows
	public static String doPost(String urlStr, String body){
		URL url = new URL(urlStr);
		log.info("请求url=" + urlStr);
		HttpURLConnection conn;
		if ("https".equals(url.getProtocol())) {
			conn = (HttpsURLConnection )url.openConnection();
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}

		// 设置请求头
		setHeaderOfUrlConnection(conn);
		// 设置请求方式
		conn.setRequestMethod("POST");

		// body must be non-null because getBytes is called on it. The output stream is closed
		// before the response is requested.
		final OutputStream out = conn.getOutputStream();
		// 输出请求的参数
		try {
			out.write(body.getBytes(ENCODING));
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		// The response is read with the same charset fallback as in doGet.
		final InputStream in = conn.getInputStream();
		try {
			// 从响应头中取字符集，取不到时使用默认编码
			String charset = null;
			try {
				charset = CommonUtils.stringToMap(conn.getContentType(), ";", "=").get("charset").toString();
			} catch (Exception e) {
				// 解析失败时使用默认编码
			} finally {
				if (CommonUtils.isBlank(charset))
					charset = ENCODING;
			}
			return getReadStr(in, charset);
		} catch (Exception e) {
			log.error("连接出错", e);
			throw new IOException("连接出错");
		}
		
		finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * POST请求
	 * 
	 * @param urlStr
	 *            请求的URL地址
	 * @param body
	 *            请求的参数
	 *            session=dfasdf&loginCode=52355&createTime=2013-05-05 10:23:45
	 * @return 已发送请求参数的连接对象
	 */
	@SneakyThrows
	public static HttpURLConnection doPostReturnStream(String urlStr, String body){
		URL url = new URL(urlStr);
		log.info("请求url=" + urlStr);
		HttpURLConnection conn;
		if ("https".equals(url.getProtocol())) {
			conn = (HttpsURLConnection) url.openConnection();
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}

		// 设置请求头
		setHeaderOfUrlConnection(conn);
		// 设置请求方式
		conn.setRequestMethod("POST");

		// 请求
		final OutputStream out = conn.getOutputStream();
		// 输出请求的参数
		try {
			out.write(body.getBytes(ENCODING));
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		// The body has already been sent; the caller must read the response and close its input
		// stream itself.
		return conn;
	}

	/**
	 * 获得GET请求返回的内容
	 * 
	 * @param in
	 *            返回结果流
	 * @param charset
	 *            返回结果编码
	 * @return 返回字符串内容
	 */
	public static String getReadStr(InputStream in,String charset) {
		// Reads in 4096-char chunks until the end of the stream. It returns null instead of
		// throwing if reading or decoding fails, and closing the reader also closes in.
		Reader reader = null;
		String content = null;
		try{
			// 保存结果
			final StringWriter writer = new StringWriter();
			reader = new InputStreamReader(in, charset);
			// 以字符为单位读入文件内容到writer
			final char[] cbuf = new char[4096];
			while (true) {
				final int len = reader.read(cbuf);
				if (-1 == len) {
					break;
				}
				writer.write(cbuf, 0, len);
			}
			content = writer.toString();
		}catch (IOException e) {
			log.error(e.getMessage(), e);
		}finally{
			try {
				if(reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return content;
	}

	/**
	 * 设置请求头
	 * 
	 * @param urlConnection
	 *            连接对象
	 */
	private static void setHeaderOfUrlConnection(HttpURLConnection urlConnection) {
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		// Redirects are not followed, so a 3xx response reaches the caller as it is.
		urlConnection.setInstanceFollowRedirects(false);// 若为True，则JVM会在Location标头后随每个请求。
		// 设置超时时间
		urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		urlConnection.setRequestProperty("Accept-Language", "en-us,en;q=0.7,zh-cn;q=0.3");
		urlConnection.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		urlConnection.setRequestProperty("Connection", "keep-alive");
		urlConnection.setRequestProperty("Keep-Alive", "300");
		urlConnection.setRequestProperty("Cache-Control", "max-age=0");
		// The Content-Type is always text/plain in UTF-8, for GET and POST alike.
		urlConnection.setRequestProperty("Content-Type", contentType);
	}

}
