/*
 * Static helpers for geometric hit tests, random numbers, digit counting, hex parsing and
 * stream-to-bytes conversion; the overloads without a Random share one instance.
 */
package com.torvomex.android.xmxx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class Assistant {
	
	private static final Random ran = new Random();
	
	private Assistant() {}
	
	/**
	 * 以坐标3点为顶点的三角形面积
	 */
	public static int getTriangleArea(int a1, int a2, int b1, int b2, int c1, int c2) {
	    // Shoelace formula on the points (a1,a2), (b1,b2), (c1,c2), halved by a right shift;
	    // (0,0), (4,0), (0,3) gives 12, then 6.
	    return Math.abs(a1 * b2 + b1 * c2 + c1 * a2 - b1 * a2 - c1 * b2 - a1 * c2) >> 1;
	}
	
	/**
	 * 两区间是否有交集
	 * @param o1 区间1的起始值
	 * @param len1 区间1的长度
	 * @param o2 区间2的起始值
	 * @param len2 区间2的长度
	 * @return <code>true</code>两区间有交集,<code>false</code>没有交集
	 */
	public static boolean overlap(int o1, int len1, int o2, int len2) {
		// Ranges are closed, so touching ends overlap: start 0 with length 5 and start 5 with
		// length 3 gives true.
		return (o1 <= o2) ? o2 <= o1 + len1 : o1 <= o2 + len2;
	}
	
	/**
	 * 点是否在矩形内
	 */
	public static boolean insideRect(int px, int py, int x, int y, int w, int h) {
		return (px >= x) && (px <= x + w) && (py >= y) && (py <= y + h);
	}
	
	/**
	 * 点是否在圆内
	 */
	public static boolean insideCircle(int px, int py, int x, int y, int radius) {
		px -= x;
		py -= y;
		return px * px + py * py <= radius * radius;
	}
	
	/**
	 * 点是否在三角形内
	 */
	public static boolean insideTriangle(int px, int py, int x1, int y1, int x2, int y2, int x3, int y3) {
        // The point is inside, edges included, when the three triangles it forms with the corners
        // add up to the whole area; a sum of zero is rejected.
        int area = getTriangleArea(px, py, x1, y1, x2, y2) + getTriangleArea(px, py, x1, y1, x3, y3) + getTriangleArea(px, py, x2, y2, x3, y3);
        return area > 0 && getTriangleArea(x1, y1, x2, y2, x3, y3) == area;
	}
	
	/**
	 * 获取指定范围内的随机数
	 * @param min 随机数下限
	 * @param max 随机数上限
	 * @return 一个随机数
	 */
	public static int getRandomInt(int min, int max) throws IllegalArgumentException {
		return getRandomInt(min, max, ran);
	}
	
	/**
	 * 获取指定范围内的随机数
	 * @param min 随机数下限
	 * @param max 随机数上限
	 * @param ran
	 * @return 一个随机数
	 */
	public static int getRandomInt(int min, int max, Random ran) throws IllegalArgumentException {
		if (max < min) {
			throw new IllegalArgumentException();
		}
		// Counts down from max: with min 3 and max 5, remainders 0, 1 and 2 give 5, 4 and 3.
		return max - (Math.abs(ran.nextInt()) % (max - min + 1));
	}
	
	/**
	 * 概率为n/d时返回true
	 */
	public static boolean getRandom(int n, int d) {
		return getRandom(n, d, ran);
	}
	
	/**
	 * 概率为n/d时返回true
	 */
	public static boolean getRandom(int n, int d, Random ran) {
		// Opposite signs give false; otherwise, with n 1 and d 4, one remainder in four is below
		// 1.
		return (n * d < 0) ? false : Math.abs(ran.nextInt()) % d < Math.abs(n);
	}
	
	/**
	 * @return 数字的位数
	 */
	public static int getDigit(long n) {
		long p = 10;
		for (int i = 1; i < 19; i++) {
			// Compares against 10, 100 and so on: 12345 first falls below 100000 at i = 5, so it
			// returns 5.
			if (n < p) {
				return i;
			}
			p *= 10;
		}
		return 19;
	}
	
	/**
	 * 字符串表示的16进制转换成整数
	 * @param hs 如:"0x12"
	 * @return 转换后的整数
	 */
	public static long hexStringToLong(String hs) throws IllegalArgumentException {
		int len = hs.length();
		if ((len < 3) || (len > 18)) {
			throw new IllegalArgumentException();
		}
		if (!hs.startsWith("0x") && !hs.startsWith("0X")) {
			throw new IllegalArgumentException();
		}
		long result = 0;
		for (int i = len - 1, k = 0; i > 1; --i, ++k) {
			// Each digit from the right is shifted four bits further: "0x1F" gives 15 plus 1
			// shifted by 4, which is 31. The length limit of 18 allows the prefix plus 16 digits.
			result += ((long) Character.digit(hs.charAt(i), 16)) << (k << 2);
		}
		return result;
	}
	
	/**
	 * 将输入流转为字节数组并关闭该流
	 * @param is 输入流
	 * @return 字节数组
	 * @throws IOException
	 */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		int k;
		final byte[] data = new byte[1024];
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while (true) {
				k = is.read(data);
				if (k == -1) {
					break;
				}
				baos.write(data, 0, k);
			}
		} finally {
			// The stream is closed even when a read fails.
			if (is != null) {
				is.close();
			}
			baos.close();
		}
		return baos.toByteArray();
	}
	
	public static DataInputStream bytesToDataInputStream(byte[] bytes, int offset, int length) {
		return new DataInputStream(new ByteArrayInputStream(bytes, offset, length));
	}
	
	public static DataInputStream bytesToDataInputStream(byte[] bytes) {
		return bytesToDataInputStream(bytes, 0, bytes.length);
	}
}
